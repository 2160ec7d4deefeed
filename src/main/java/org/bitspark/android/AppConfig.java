/*
 * Static settings read across the app: layout, grid width, service period and hint limits. They
 * are plain mutable fields, so a change applies wherever they are next read.
 */
package org.bitspark.android;

/** How this build of the app looks and behaves. */
public class AppConfig {
    public static boolean showServicePeriod = true;
    public static String expiryDate = "";
    /** Added to usernames that have none; taken off again where a username is shown. */
    public static String usernameSuffix = "";
    /** Wide (TV) layout: menus in rows above the channel grid; else the vertical menu at the left. */
    public static boolean wideLayout = true;
    /**
     * BaseChannelAdapter copies this into spanCount when an adapter is built, so a later change
     * does not reach existing adapters.
     */
    public static int columnCount = 6;
    /** How often the hint for a restricted group is shown at most. */
    public static int restrictedHintLimit = 3;
}
