/*
 * Prints caught exceptions' stack traces and, with a tag, also logs the message through CustomLog.
 */
package com.belmeno.lcrcom.custom;

public class PrintException {


    public static void printException(Exception exception){
        exception.printStackTrace();
    }

    public static void printException(Exception exception, String tag){
        exception.printStackTrace();
        // getMessage can be null, which logs "exception null".
        CustomLog.e(tag, "exception " + exception.getMessage());
    }
}
