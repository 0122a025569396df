package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A persistent key-value store in one SharedPreferences file. Objects are kept serialized, and a
 * string can be given a lifetime after which it reads as never stored.
 */
public class KeyValueStore {
    private static final String EXPIRY_SUFFIX = "#expiry";
    private final SharedPreferences preferences;

    private KeyValueStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("key_value_store", Context.MODE_PRIVATE);
    }

    public static KeyValueStore getInstance(Context context) {
        return new KeyValueStore(context);
    }

    /** Writes a Serializable value whole; null removes the key. */
    public void putObject(String key, Object value) {
        if (value == null) {
            preferences.edit().remove(key).commit();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject((Serializable) value);
            out.close();
            preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            Logger.log(Logger.TAG, "can't store " + key + ": " + e);
        }
    }

    /** The value putObject stored, or null for a missing key. */
    public Object getObject(String key) {
        String text = preferences.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.log(Logger.TAG, "can't read " + key + ": " + e);
            return null;
        }
    }

    /** Stores a string that reads as null once saveTime seconds have passed. */
    public void putString(String key, String value, int saveTime) {
        preferences.edit().putString(key, value)
                .putLong(key + EXPIRY_SUFFIX, System.currentTimeMillis() + saveTime * 1000L).commit();
    }

    public String getString(String key) {
        long expiry = preferences.getLong(key + EXPIRY_SUFFIX, Long.MAX_VALUE);
        return System.currentTimeMillis() > expiry ? null : preferences.getString(key, null);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
