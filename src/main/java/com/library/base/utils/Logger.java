/*
 * Logs messages tagged with the calling file and prefixed with the calling method and line, and
 * pretty-prints JSON in framed blocks split to fit a per-entry length limit. Every logging method
 * checks isDebuggable, which returns false, so each returns before logging. recordCaller stores
 * the caller position in shared static fields that buildMessage reads back, so the two must run in
 * that order within one call.
 */
package com.library.base.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * { Description : Log工具类 }
 */
public class Logger {

    static String     fileName;
    static String     methodName;
    static int        lineNumber;
    private static final int MAX_LOG_LENGTH = 4000;

    public static boolean isDebuggable() {
        return false;
    }

    private static String buildMessage(String message) {
        StringBuilder builder = new StringBuilder();
        builder.append("[")
               .append(methodName)
               .append(":")
               .append(lineNumber)
               .append("]\n")
               .append(message);
        return builder.toString();
    }

    private static void recordCaller(StackTraceElement[] stackTrace) {
        // Index 0 is the logging method that created the Throwable, so index 1 is its caller;
        // calling recordCaller through another helper would shift this by one frame.
        fileName = stackTrace[1].getFileName();
        methodName = stackTrace[1].getMethodName();
        lineNumber = stackTrace[1].getLineNumber();
    }


    public static void debug(String message) {
        if (!isDebuggable()) {
            return;
        }
        recordCaller(new Throwable().getStackTrace());
        Log.d(fileName, buildMessage(message));
    }

    public static void info(String message) {
        if (!isDebuggable()) {
            return;
        }
        recordCaller(new Throwable().getStackTrace());
        Log.i(fileName, buildMessage(message));
    }

    public static void error(String message) {
        if (!isDebuggable()) {
            return;
        }
        recordCaller(new Throwable().getStackTrace());
        Log.e(fileName, buildMessage(message));
    }

    public static void json(String tag, Object arg) {
        if (arg == null) {
            return;
        }
        if (!isDebuggable()) return;

        recordCaller(new Throwable().getStackTrace());
        // Strings that parse as an object or array are re-indented with 2 spaces; anything else,
        // or a failure in toString, is printed raw through its toString.
        Object jsonObject = toJsonObject(arg);
        if (jsonObject != null) {
            try {
                if (jsonObject instanceof JSONObject) {
                    String message = ((JSONObject) jsonObject).toString(2);
                    printLogBlock(tag, message);
                } else if (jsonObject instanceof JSONArray) {
                    String message = ((JSONArray) jsonObject).toString(2);
                    printLogBlock(tag, message);
                } else {
                    printLogBlock(tag, arg);
                }
            } catch (JSONException e) {
                printLogBlock(tag, arg);
            }
        } else {
            printLogBlock(tag, arg);
        }
    }

    /**
     * First tries arg's string form as a JSON object. On API 19+ it then tries that string as an
     * array. Returns null if neither parses.
     */
    private static Object toJsonObject(Object object) {
        JSONObject jsonObject;
        JSONArray jsonArray;
        try {
            jsonObject = new JSONObject(object.toString());
            return jsonObject;
        } catch (JSONException e) {

            try {
                if (Build.VERSION.SDK_INT >= 19) {
                    jsonArray = new JSONArray(object.toString());
                    return jsonArray;
                }
            } catch (JSONException e1) {

            }
        }
        return null;
    }

    private static void printLogBlock(String tag, Object message) {
        String title = " " + tag + " ";
        printChunked(" ", " ");
        // The bottom rule is 60 plus the title length, so it matches the header line's width of 30
        // + title + 30.
        printChunked(" ", buildLine(30) + title + buildLine(30));
        printChunked(" ", message + "");
        printChunked(" ", buildLine(60 + title.length()));
        printChunked(" ", " ");
    }

    private static String buildLine(int len) {
        StringBuilder lineBuild = new StringBuilder();
        for (int i = 0; i < len; i++) {
            lineBuild.append('═');
        }
        return lineBuild.toString();
    }


    public static void printException(Exception e) {
        if (!isDebuggable()) return;
        e.printStackTrace();
    }

    /**
     * Every call from printLogBlock passes a blank tag, which becomes "Logger".
     */
    private static void printChunked(String tag, String msg) {
        if (msg.length() <= MAX_LOG_LENGTH) {
            if (TextUtils.isEmpty(tag.trim()))
                tag = "Logger";
            Log.d(tag, msg);
        } else {
            // Splits the message into 4000-character pieces: a 9000-character message logs 0–4000,
            // 4000–8000 and 8000–9000, with Math.min sizing the last piece.
            for (int i = 0; i < msg.length(); i += MAX_LOG_LENGTH) {
                int subLen = Math.min(msg.length() - i, MAX_LOG_LENGTH);
                if (TextUtils.isEmpty(tag.trim()))
                    tag = "Logger";
                Log.d(tag, msg.substring(i, subLen + i));
            }
        }
    }

}
