/*
 * Maps an error code to its text: 10004 gives its sentence, and 10018 gives "error 10018".
 */
package com.lanbero.gamesdk.common.utils;

public class StrUtils {
    // The text of an SDK error code.
    public static String getString(int code) {
        switch (code) {
            case 10004:
                return "the log module is not ready";
            default:
                return "error " + code;
        }
    }
}
