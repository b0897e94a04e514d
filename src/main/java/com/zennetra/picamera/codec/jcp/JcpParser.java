package com.zennetra.picamera.codec.jcp;

import android.text.TextUtils;

import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.codec.setting.SettingResponse;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the text replies of JCP commands ("[Success]" or "[Error]message", then "key=value"
 * parameters, or "-key value" pairs) and fills beans from the parameters by their
 * {@link JCPSerializedName} keys (or field names).
 */
public final class JcpParser {
    /** A line break in the reply, as CR/LF or as the escaped text "\r\n". */
    private static final String BREAKS = "(\\\\r\\\\n|\\\\n|[\\r\\n]+)";

    private JcpParser() {
    }

    public static SettingResponse parse(String text) {
        return new SettingResponse(text);
    }

    public static SettingResponse parseResponse(String text) {
        return parse(text);
    }

    public static SettingResponse parseResult(String text) {
        return parse(text);
    }

    /** Splits the status line from the body and stores both into response. */
    public static void read(SettingResponse response, String text) {
        String body = text;
        String message = null;
        boolean success = false;
        boolean status = false;
        if (text.startsWith(SettingResponse.SUCCESS)) {
            status = true;
            success = true;
            body = text.substring(SettingResponse.SUCCESS.length());
        } else if (text.startsWith(SettingResponse.ERROR)) {
            status = true;
            String rest = text.substring(SettingResponse.ERROR.length());
            String[] parts = rest.split(BREAKS, 2);
            message = parts[0];
            body = rest;
        }
        body = body.replaceFirst("^" + BREAKS, "");
        response.setSuccess(success);
        response.setHasStatus(status);
        response.setMessage(success ? "success" : message);
        response.setRaw(body);
    }

    /** Parameters of one body: "key=value" per line, or "-key value" pairs. */
    public static Map<String, String> parseParams(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(body)) {
            return map;
        }
        for (String line : body.split(BREAKS)) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("-")) {
                String[] tokens = line.split("\\s+");
                for (int i = 0; i < tokens.length; i++) {
                    if (tokens[i].startsWith("-") && tokens[i].length() > 1) {
                        String key = tokens[i].substring(1);
                        String value = (i + 1 < tokens.length && !tokens[i + 1].startsWith("-")) ? tokens[++i] : "";
                        map.put(key, value);
                    }
                }
            } else {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }

    /** "key=value" (or "key: value") entries separated by separator. */
    public static Map<String, String> parseToMap(String text, String separator) {
        Map<String, String> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(text)) {
            return map;
        }
        for (String line : text.split(java.util.regex.Pattern.quote(separator))) {
            int eq = line.indexOf('=');
            if (eq < 0) {
                eq = line.indexOf(':');
            }
            if (eq > 0) {
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return map;
    }

    /**
     * Sets each field of clazz (and its superclasses) whose key is in params, converting the text
     * to the field's type. Returns false when params is empty, no field was set, or a key that must
     * exist (see JCPSerializedName) is missing.
     */
    public static boolean fillFields(Object target, Class<?> clazz, Map<String, String> params) {
        if (target == null || params == null || params.isEmpty()) {
            return false;
        }
        boolean any = false;
        boolean missing = false;
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                JCPSerializedName name = field.getAnnotation(JCPSerializedName.class);
                String key = name != null ? name.value() : field.getName();
                String value = params.get(key);
                if (value == null) {
                    if (name != null && name.isMustExists()) {
                        missing = true;
                    }
                    continue;
                }
                try {
                    Object converted = convert(value, field.getType());
                    if (converted != null) {
                        field.setAccessible(true);
                        field.set(target, converted);
                        any = true;
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // A value that doesn't fit the field leaves the field as it was.
                }
            }
        }
        return any && !missing;
    }

    public static boolean fillObject(Object target, Class<?> clazz, Map<String, String> params) {
        return fillFields(target, clazz, params);
    }

    /** A new clazz filled from params, or null when nothing could be filled. */
    public static <T> T parseObject(Class<T> clazz, Map<String, String> params) {
        try {
            T target = clazz.getDeclaredConstructor().newInstance();
            return fillFields(target, clazz, params) ? target : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static <T> T fromMap(Class<T> clazz, Map<String, String> params) {
        return parseObject(clazz, params);
    }

    private static Object convert(String value, Class<?> type) {
        String v = value.trim();
        if (type == String.class) return value;
        if (type == int.class || type == Integer.class) return (int) Double.parseDouble(v);
        if (type == long.class || type == Long.class) return (long) Double.parseDouble(v);
        if (type == short.class || type == Short.class) return (short) Double.parseDouble(v);
        if (type == float.class || type == Float.class) return Float.parseFloat(v);
        if (type == double.class || type == Double.class) return Double.parseDouble(v);
        if (type == boolean.class || type == Boolean.class) return "1".equals(v) || "true".equalsIgnoreCase(v);
        return null;
    }

    /**
     * A weekly time strategy, Sunday first, in the form the schedule grid shows (an int per day,
     * bit h set when hour h is on): per day its 24 hours as '0'/'1' (hour 0 first), days joined by
     * ','. A day given as one character ("1111100") is on ('1') or off for all its hours. Days
     * missing from the text read as off.
     */
    public static int[] parseWeekDays(String timeStrategy) {
        int[] days = new int[7];
        if (timeStrategy == null) {
            return days;
        }
        String[] parts = timeStrategy.contains(",") ? timeStrategy.split(",") : timeStrategy.replaceAll("[^01]", "").split("");
        for (int i = 0; i < days.length && i < parts.length; i++) {
            String hours = parts[i].replaceAll("[^01]", "");
            if (hours.length() == 1) {
                days[i] = hours.equals("1") ? 0xFFFFFF : 0;
            }
            for (int h = 0; hours.length() > 1 && h < 24 && h < hours.length(); h++) {
                days[i] |= hours.charAt(h) == '1' ? 1 << h : 0;
            }
        }
        return days;
    }

    public static String formatWeekDays(int[] weekDays) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            int day = weekDays != null && i < weekDays.length ? weekDays[i] : 0;
            sb.append(i > 0 ? "," : "");
            for (int h = 0; h < 24; h++) {
                sb.append((day & (1 << h)) != 0 ? '1' : '0');
            }
        }
        return sb.toString();
    }

    public static int[] parseTimeStrategy(String timeStrategy) {
        return parseWeekDays(timeStrategy);
    }

    public static String buildTimeStrategy(int[] weekDays) {
        return formatWeekDays(weekDays);
    }
}
