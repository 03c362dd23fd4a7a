/*
 * A SAX handler that collects ad rules into one AdRules object. It tracks the most recently opened
 * element. Inside an adviewcls or adactivity section, it adds the value attribute of each nested
 * name element; inside an adurl section, it adds the value of each url element. Call getRules once
 * parsing has finished.
 */
package com.galtenor.kxqp.platform.gameplugin;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class AdRuleHandler extends DefaultHandler {
    final AdViewFilter owner;
    public final String viewTag;
    public final String activityTag;
    public final String urlTag;
    /**
     * The section being read, one of the three section tags; it is cleared when the matching end
     * tag arrives.
     */
    private String currentTag;
    /**
     * Holds the name of the most recently opened element, not only the document root.
     */
    private String rootTag;
    private AdRules rules;

    public AdRuleHandler(AdViewFilter owner) {
        this.owner = owner;
        this.viewTag = "adviewcls";
        this.activityTag = "adactivity";
        this.urlTag = "adurl";
        this.currentTag = null;
        this.rootTag = null;
        this.rules = new AdRules(owner);
    }

    private void readActivityName(String element, Attributes attrs) {
        if (element.equals("name")) {
            String activityName = attrs.getValue("value");
            this.rules.addActivityName(activityName);
        }
    }

    private void readViewClass(String element, Attributes attrs) {
        if (element.equals("name")) {
            String viewClass = attrs.getValue("value");
            this.rules.addViewClass(viewClass);
        }
    }

    private void readUrl(String element, Attributes attrs) {
        if (element.equals("url")) {
            String url = attrs.getValue("value");
            this.rules.addUrlPattern(url);
        }
    }

    public final AdRules getRules() {
        return this.rules;
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (this.currentTag != null && this.currentTag.equals(qName)) {
            this.currentTag = null;
        }
    }

    @Override
    public final void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // The first element only records its name, so a section tag used as the document root
        // reads nothing. For example, in rules, adviewcls, name value x.Y, the adviewcls element
        // opens the section and the name element adds x.Y.
        if (this.rootTag == null && this.currentTag == null) {
            this.rootTag = qName;
        } else if (this.rootTag != null) {
            if (!this.rootTag.equals(qName)) {
                this.rootTag = qName;
            }
            // A section is entered only when none is open; nested elements leave currentTag
            // unchanged until the section's own end tag.
            if (this.currentTag == null && (this.rootTag.equals(this.viewTag) || this.rootTag.equals(this.activityTag) || this.rootTag.equals(this.urlTag))) {
                this.currentTag = this.rootTag;
            }
            if (this.currentTag != null) {
                if (this.currentTag.equals(this.viewTag)) {
                    readViewClass(qName, attributes);
                } else if (this.currentTag.equals(this.activityTag)) {
                    readActivityName(qName, attributes);
                } else if (this.currentTag.endsWith(this.urlTag)) {
                    readUrl(qName, attributes);
                }
            }
        }
    }
}
