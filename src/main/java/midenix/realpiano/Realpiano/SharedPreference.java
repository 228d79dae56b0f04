/*
 * Static helpers that read and write single values in the default SharedPreferences of a context.
 * Each getter passes its default through, and the default is returned when the key is absent. Each
 * setter opens a fresh editor, puts one value and commits it before returning. A key must always
 * be read with the getter matching the type it was stored as, because SharedPreferences throws
 * ClassCastException otherwise.
 */
package midenix.realpiano.Realpiano;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreference {

    public static String getValue(Context context, String key, String valueDefault) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, valueDefault);
    }

    /**
     * The primitive result is autoboxed, so this never returns null.
     */
    public static Boolean getBooleanValue(Context context, String key, boolean valueDefault) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, valueDefault);
    }

    /**
     * Keys that Settings stores as strings throw ClassCastException here.
     */
    public static int getIntValue(Context context, String key, int valueDefault) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, valueDefault);
    }

    ////////////////////////////////// Setting preference Value /////////////////////////////

    public static void setValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = getDefaultEditor(context);
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, so the value is persisted when the
        // method returns.
        editor.commit();
    }

    public static void setIntValue(Context context, String key, int value) {
        SharedPreferences.Editor editor = getDefaultEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setBooleanValue(Context context, String key, boolean flag) {
        SharedPreferences.Editor editor = getDefaultEditor(context);
        editor.putBoolean(key, flag);
        editor.commit();
    }

    /////////////////////////// Default Editor ///////////////////////////

    private static SharedPreferences.Editor getDefaultEditor(Context context) {
        // A new editor per call keeps each write independent of the others.
        return getDefaultSharedPreferences(context).edit();
    }

    private static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
