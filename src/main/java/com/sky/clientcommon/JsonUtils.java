package com.sky.clientcommon;

import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import java.util.Collection;

/**
 * Text forms of objects for log lines.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    /** The object as JSON; "null" for null, and its toString when Gson can't write it. */
    public static String toJson(Object o) {
        if (o == null) {
            return "null";
        }
        try {
            return GSON.toJson(o);
        } catch (RuntimeException e) {
            return String.valueOf(o);
        }
    }

    /** The size of a collection, -1 for null. */
    public static int sizeOf(Collection<?> items) {
        return items == null ? -1 : items.size();
    }

    /** A measure spec as "MODE size". */
    public static String toDisplayString(int measureSpec) {
        return View.MeasureSpec.toString(measureSpec);
    }

    /** Logs the caller's stack, up to depth frames. */
    public static void printCallStack(String tag, int depth) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder("call stack:");
        for (int i = 3; i < stack.length && i < 3 + depth; i++) {
            sb.append("\n    at ").append(stack[i]);
        }
        Log.d(tag, sb.toString());
    }
}
