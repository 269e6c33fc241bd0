/*
 * Constants shared across the app: the version, release and contact strings that the about dialog
 * prints, the release and test flags, and the logging switches.
 */
package com.jk.game;

/**
 * Configurations
 *
 */

public interface Config {
    // Version
    public static final String VERSION = "v1.3.9";
    public static final String RELEASE = "2010-12-16";

    // Author
    public static final String AUTHOR = "Game Developer";
    public static final String EMAIL = "developer@mail.example";

    // Flag
    public static final boolean RELEASED_VERSION = true;
    public static final boolean TEST_MODE = false;
    
    // Android Logcat config
    public static final boolean LOGV = RELEASED_VERSION ? false : true;
    public static final boolean LOGD = RELEASED_VERSION ? false : true;
    public static final boolean LOGI = RELEASED_VERSION ? false : true;
    public static final boolean LOGW = true;
    public static final boolean LOGE = true;

}
