/*
 * Stores and reads single values in the application's shared preferences, choosing the typed call
 * from the value's runtime type. save and get cover String, Integer, Byte, Float, Boolean and
 * Long; any other type throws a RuntimeException.
 */
package com.pelrerex.hrbrid.util;

import android.content.SharedPreferences;

import com.pelrerex.hrbrid.BinatoneApplication;

public class SPUtils {
    public static final String TAG = "SPUtils";

    /**
     * Byte values are stored as int, and get with a Byte default reads them back as Byte; commit
     * writes synchronously.
     */
    public static void save(String key, Object value) {
        SharedPreferences.Editor edit = BinatoneApplication.getInstance().mSp.edit();
        if (value instanceof String) {
            edit.putString(key, value.toString());
        } else if (value instanceof Integer || value instanceof Byte) {
            // Example: (byte) 5 is saved as int 5 and read back with a Byte default as (byte) 5.
            edit.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        }else if(value instanceof  Boolean){
            edit.putBoolean(key,(Boolean)value);
        }else if(value instanceof Long){
            edit.putLong(key,(Long) value);
        }
         else {
            // The throw comes before commit, so nothing is written for an unsupported type.
            throw new RuntimeException("还没有添加这个类型数据的保存，请在代码里面添加");
        }
        edit.commit();
    }

    /**
     * The type of defaultValue selects the getter, so a null default throws and a Byte default
     * yields a Byte.
     */
    public static <T> T get(String key, T defaultValue) {
        SharedPreferences sp = BinatoneApplication.getInstance().mSp;
        if (defaultValue instanceof String) {
            // A key stored under a different type than the default's makes SharedPreferences throw
            // ClassCastException.
            return (T) sp.getString(key, defaultValue.toString());
        } else if (defaultValue instanceof Integer) {
            return (T) (Integer) sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Byte) {
            // The stored int is narrowed, so an int 300 saved under the key comes back as 44.
            return (T) (Byte) (byte) sp.getInt(key, (Byte) defaultValue);
        } else if (defaultValue instanceof Float) {
            return (T) (Float) sp.getFloat(key, (Float) defaultValue);
        }else if(defaultValue instanceof Boolean ){
            return (T) (Boolean) sp.getBoolean(key,(Boolean) defaultValue);
        }else if(defaultValue instanceof Long){
            return (T) (Long) sp.getLong(key,(Long) defaultValue);
        }
        else {
            throw new RuntimeException("还没有添加这个类型数据的获取，请在代码里面添加");
        }
    }

}
