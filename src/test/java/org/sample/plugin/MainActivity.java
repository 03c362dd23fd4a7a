package org.sample.plugin;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The test plugin's launcher activity; each plugin activity notes its creation.
 */
public class MainActivity extends Activity {
    public static final List<String> CREATED = new ArrayList<>();

    public MainActivity() {
        CREATED.add(getClass().getName());
    }
}
