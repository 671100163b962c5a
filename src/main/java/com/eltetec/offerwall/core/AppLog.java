/*
 * Logging facade whose methods all have empty bodies, so calls such as the one in parseHistory
 * produce no output.
 */
package com.eltetec.offerwall.core;

public class AppLog {


    public static void debug(String tag, String message) {
    }


    public static void error(String tag, String message) {
    }


    public static void warn(String tag, String message) {
    }


    public static void info(String tag, String message) {
    }


    public static void verbose(String tag, String message) {
    }
}
