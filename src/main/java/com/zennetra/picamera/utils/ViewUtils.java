/*
 * Small view and screen helpers. They include null-tolerant view setters and dp/px conversion, and
 * use reflection to get a ViewGroup's default layout params. Another reflection helper turns an
 * int constant back into its field name, which checkViewId uses to name a layout in its error
 * message. There is also a tablet test from screen shape, an interleaved index fill, and a check
 * that an activity is still alive.
 */
package com.zennetra.picamera.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Dimension;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ViewUtils {

    public static void setViewEnabled(View view, boolean enabled) {
        // A null view is ignored rather than raising an error.
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static ViewGroup.LayoutParams createDefaultLayoutParams(ViewGroup mine) {
        ViewGroup.LayoutParams defLp = null;
        Method m = null;
        try {
            // generateDefaultLayoutParams is protected, so it is reached by reflection. invoke
            // dispatches to the given group's own override, and any reflection failure leaves the
            // result null.
            m = ViewGroup.class.getDeclaredMethod("generateDefaultLayoutParams");
            m.setAccessible(true);
            defLp = (ViewGroup.LayoutParams) m.invoke(mine);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return defLp;
    }

    public static String findFieldNameByValue(Class<?> aClass, int fieldValue) {
        Field[] fields = aClass.getDeclaredFields();
        if (fields != null) {
            try {
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    Class<?> type = field.getType();
                    int access = field.getModifiers();
                    // Only static final int fields are compared, read from the class with no
                    // instance. The first match wins, and "" means no field matched.
                    if (type == int.class && isPublicStaticFinal(access)) {
                        field.setAccessible(true);
                        Integer constantValue = field.getInt(null);
                        if (constantValue == fieldValue) {
                            return field.getName();
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static final boolean isPublicStaticFinal(int access) {
        // A field passes only when both the STATIC and FINAL bits are set in the modifier mask.
        boolean isStatic = (access & Modifier.STATIC) == Modifier.STATIC;
        boolean isFinal = (access & Modifier.FINAL) == Modifier.FINAL;

        return isStatic && isFinal;
    }

    public static void checkViewId(View view, Class<?> rClass, int layoutId, String id) {
        if (view == null) {
            // The layout id is turned into its field name for the message. For example, a missing
            // view "title" gives "layout: <name>, must be contain view of R.id.title".
            StringBuilder sb = new StringBuilder();
            sb.append("layout: ");
            sb.append(findFieldNameByValue(rClass, layoutId));
            sb.append(", must be contain view of R.id.");
            sb.append(id);
            throw new IllegalArgumentException(sb.toString());
        }
    }

    public static final int dpToPx(Context context, @Dimension(unit = Dimension.DP) float dpSize) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The result is rounded to the nearest pixel. At density 1.5, 10.3 dp gives 15.45, which
        // rounds to 15 px.
        return Math.round(dpSize * scale);
    }

    public static final int pxToDp(Context context, @Dimension float pxSize) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(pxSize / scale);
    }

    public static boolean isTablet(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The short side is divided by the long side, so rotation does not matter. 1200x1920 gives
        // 0.625, which is a tablet, and 1080x2340 gives about 0.46, which is not.
        float ratio = (float) Math.min(dm.widthPixels, dm.heightPixels) / Math.max(dm.widthPixels, dm.heightPixels);
        return ratio > 0.54F;
    }

    /**
     * 将数组依次填充为首尾交错的下标序列.<br> 例如：长度为4的数组填充后为 {0,3,1,2}
     */
    public static void reverseArray(int[] array) {
        int index = 0;
        int value = 0;
        // Each pass writes the next low index, then its mirror from the end. For length 5 this
        // gives {0,4,1,3,2}, where the middle 2 fills the last slot on its own. An empty array is
        // left untouched.
        while (index < array.length) {
            int reverseCount = array.length - 1 - value;
            if (value == reverseCount) {
                array[index] = value;
            } else {
                if (value >= reverseCount) {
                    return;
                }
                array[index] = value;
                index++;
                array[index] = reverseCount;
            }
            index++;
            value++;
        }
    }

    public static boolean isActivityAlive(Context activity) {
        if (activity == null) {
            return false;
        }
        // Any Context that is not an Activity counts as alive. An Activity fails once it is
        // destroyed or finishing.
        if (activity instanceof Activity) {
            if (((Activity) activity).isDestroyed()) {
                return false;
            }
            if (((Activity) activity).isFinishing()) {
                return false;
            }
        }
        return true;
    }
}
