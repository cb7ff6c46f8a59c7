/*
 * Renders an exception's complete stack trace, including its causes, into a String.
 */
package com.af.v4.system.common.logic.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHelper {
    public static String stackToString(Exception ex) {
        StringWriter sw = new StringWriter();
        try (PrintWriter w = new PrintWriter(sw)){
            ex.printStackTrace(w);
            return sw.toString();
        }
    }
}
