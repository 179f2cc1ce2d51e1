/*
 * One shared instance wraps the "app_prefs" SharedPreferences file, fetched on each call through
 * AppContextHolder's context, so that context must be set before any use. Every write goes through
 * apply(), and every read takes a default: either one the caller names or "" for the one-argument
 * getString.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import core.AppContextHolder;

/** The app's key-value settings, kept in one SharedPreferences file. */
public class PreferenceStore {

    private static final PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContextHolder.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // Same as putString, under the same key space.
        putString(key, value);
    }

    public void putString(String key, String value) {
        // apply() returns before the value reaches disk, but a read made right after already sees
        // the new value.
        prefs().edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** "" when the key is not stored. */
    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public void remove(String key) {
        // After removal, the getters return their defaults again.
        prefs().edit().remove(key).apply();
    }
}
