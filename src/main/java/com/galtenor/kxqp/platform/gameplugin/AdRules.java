/*
 * A container for three lists of ad rules that AdRuleHandler fills during parsing. The getters
 * return the live lists rather than copies, and AdViewFilter.parseRules merges them into its own
 * sets. version starts at 0 and is not changed here.
 */
package com.galtenor.kxqp.platform.gameplugin;

import java.util.ArrayList;
import java.util.List;

public final class AdRules {
    final AdViewFilter owner;
    public int version;
    private ArrayList activityNames;
    private ArrayList urlPatterns;
    private ArrayList viewClasses;

    public AdRules(AdViewFilter owner) {
        this.owner = owner;
        this.version = 0;
        this.viewClasses = new ArrayList();
        this.activityNames = new ArrayList();
        this.urlPatterns = new ArrayList();
    }

    public final List getViewClasses() {
        return this.viewClasses;
    }

    public final void addViewClass(String viewClass) {
        this.viewClasses.add(viewClass);
    }

    public final List getActivityNames() {
        return this.activityNames;
    }

    public final void addActivityName(String activityName) {
        this.activityNames.add(activityName);
    }

    public final List getUrlPatterns() {
        return this.urlPatterns;
    }

    public final void addUrlPattern(String urlPattern) {
        this.urlPatterns.add(urlPattern);
    }
}
