/*
 * Holds only FocusSource, which names where the focus left the VOD page.
 */
package org.bitspark.android;

public class Navigation {
    /** Where the focus left the VOD page for the menu. */
    public enum FocusSource {
        SEARCH_BUTTON, GROUPS, KEYBOARD
    }
}
