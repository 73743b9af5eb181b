// Stand-in for the development-mode library's DevConfig: the build flags the app sets and reads.
package com.gogolook.developmode;

public class DevConfig {
    public static boolean IS_RC;
    public static String[] RECIEVERS;
}
