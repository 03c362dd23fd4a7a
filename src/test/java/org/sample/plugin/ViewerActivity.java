/*
 * Inherits MainActivity's constructor, so its own class name lands in CREATED.
 */
package org.sample.plugin;

public class ViewerActivity extends MainActivity {
}
