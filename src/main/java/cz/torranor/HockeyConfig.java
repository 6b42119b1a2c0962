/*
 * Holds an app identifier string and an auto-send flag as static constants.
 */
package cz.torranor;

public class HockeyConfig {

    public static final String HOCKEYAPP_ID = "HOCKEYAPP_APP_ID_PLACEHOLDER";
    public static final boolean HOCKEYAPP_AUTOSEND = true;

}
