/*
 * Thin wrappers over android.util.Log that write every message under the tag "app_log"; the
 * varargs overloads follow each argument with " *** ", so d("a", 1) logs "a *** 1 *** ".
 */
package com.syvovan.utils;

import android.util.Log;

public class LogHelper {
    public static void d(String msg) {
        Log.d("app_log", msg);
    }

    public static void d(Object... m) {
        String str = "";
        for (Object obj : m) {
            str += obj + " *** ";
        }
        Log.d("app_log", str);
    }

    public static void e(String msg) {
        Log.e("app_log", msg);
    }

    public static void e(Object... m) {
        String str = "";
        for (Object obj : m) {
            str += obj + " *** ";
        }
        Log.e("app_log", str);
    }
}
