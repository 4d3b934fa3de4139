/*
 * Wraps one SharedPreferences file behind a static instance that is rebound when a different
 * application context arrives. Writes go through edit and apply. Most single-value reads fetch the
 * whole map with getAll and convert whatever type was stored. List reads parse a JSON array with
 * Gson and fall back to an empty list. The field-list keys and the zero-quantity flag have
 * dedicated accessors on the same storage.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences 封装（应用内唯一实例，文件名 ql_preferences）
 * <p>
 * 取值时容忍存入时的类型：以 put 存入的数字或布尔值也能以字符串取出，以字符串存入的数字也能以
 * getInt 取出。列表（地址列表、T型报价字段等）以 JSON 数组保存。
 */
public class PreferenceHelper {

    private static final String PREFS_NAME = "ql_preferences";
    /** T型报价显示字段 */
    private static final String KEY_TXBJ_FIELDS = "txbj_fields";
    /** 合约比价显示字段 */
    private static final String KEY_HYBJ_FIELDS = "hybj_fields";
    /** 持仓列表是否显示可用数量为 0 的持仓 */
    private static final String KEY_SHOW_ZERO_QUANTITY = "show_zero_quantity";

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static PreferenceHelper instance;

    private final Context appContext;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private PreferenceHelper(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 同一个应用内始终返回同一实例（应用对象换了时重新绑定）
     */
    public static synchronized PreferenceHelper getInstance(Context context) {
        // Using the application context keeps the instance from holding an activity. The fallback
        // covers contexts whose getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Comparison is by identity, so a different application context object replaces the
        // instance instead of reusing one tied to the old context.
        if (instance == null || instance.appContext != appContext) {
            instance = new PreferenceHelper(appContext);
        }
        return instance;
    }

    // ========== 通用存取 ==========

    /**
     * 按值的类型保存：String、Integer、Boolean、Long、Float 各自保存，其它对象保存其 toString
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // A null value deletes the key, so a later get returns its default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            // Short and Byte are stored as int, so they read back through getInt.
            editor.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            // Double is narrowed to float because SharedPreferences has no double type. A stored
            // 0.1 reads back as 0.1f, not the exact double.
            editor.putFloat(key, ((Number) value).floatValue());
        } else {
            // Any other object is stored as its toString text and can only come back as a string.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public void putString(String key, String value) {
        // Per SharedPreferences, a null value removes the key, so getString then returns the
        // default.
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * 未保存过时返回 ""
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        // Reading through getAll avoids the ClassCastException that prefs.getString throws for a
        // key stored as int or boolean. The value is converted to text instead, so putInt 5 reads
        // back as "5".
        Object value = prefs.getAll().get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Any text other than "true", in any case, reads as false rather than the default.
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    /**
     * 未保存过时返回 0
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Number) {
            // Stored longs and floats are narrowed: a float 3.7 reads back as 3.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // "12" parses; "12.5" fails here and returns the default.
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public int getIntValue(String key) {
        return getInt(key);
    }

    public int getIntWithDefault(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    // ========== 字符串列表 ==========

    /**
     * 未保存过或内容无法解析时返回空列表
     */
    public List<String> getStringList(String key) {
        // The anonymous TypeToken subclass keeps List<String> available at runtime, so Gson knows
        // the element type despite erasure.
        List<String> list = readList(key, new TypeToken<List<String>>() {
        }.getType());
        return list;
    }

    public List<String> getList(String key) {
        return getStringList(key);
    }

    /**
     * 注意参数顺序：列表在前，键在后
     */
    public void putStringList(List<String> list, String key) {
        // A null list is saved as "[]", so reading it back gives an empty list, just as an unset
        // key does.
        prefs.edit().putString(key, gson.toJson(list == null ? new ArrayList<String>() : list)).apply();
    }

    public void putList(List<String> list, String key) {
        putStringList(list, key);
    }

    // ========== 行情显示字段 ==========

    /**
     * 保存 T型报价的显示字段（行情字段 id，按显示顺序）
     */
    public void saveTxbjFields(List<Integer> fields) {
        // A null list is saved as the text "null", which Gson parses back to null and readList
        // turns into an empty list.
        prefs.edit().putString(KEY_TXBJ_FIELDS, gson.toJson(fields)).apply();
    }

    /**
     * 保存合约比价的显示字段
     */
    public void saveHybjFields(List<Integer> fields) {
        prefs.edit().putString(KEY_HYBJ_FIELDS, gson.toJson(fields)).apply();
    }

    /**
     * T型报价的显示字段
     */
    public List<Integer> getTFields() {
        return readList(KEY_TXBJ_FIELDS, new TypeToken<List<Integer>>() {
        }.getType());
    }

    public List<Integer> getShowTags() {
        return getTFields();
    }

    /**
     * 合约比价请求与显示的字段
     */
    public List<Integer> getHqTypes() {
        return readList(KEY_HYBJ_FIELDS, new TypeToken<List<Integer>>() {
        }.getType());
    }

    // ========== 持仓显示 ==========

    /**
     * 持仓列表是否也列出可用数量为 0 的持仓，默认否
     */
    public boolean isShowZeroQuantity() {
        return getBoolean(KEY_SHOW_ZERO_QUANTITY, false);
    }

    public boolean isEnabled() {
        return isShowZeroQuantity();
    }

    private <T> List<T> readList(String key, Type type) {
        // List keys must hold strings, since getString throws ClassCastException for any other
        // stored type.
        String json = prefs.getString(key, null);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            // Gson returns null for whitespace-only or "null" text, and that is replaced by a
            // fresh list. Malformed JSON is caught as JsonParseException with the same result, so
            // callers never get null.
            List<T> list = gson.fromJson(json, type);
            return list == null ? new ArrayList<T>() : list;
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }
}
