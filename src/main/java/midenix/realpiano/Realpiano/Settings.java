/*
 * Typed accessors for the app's settings, each backed by a key constant and read from the default
 * shared preferences through SharedPreference. A getter returns its default whenever the key has
 * never been written. Booleans are stored natively, while numeric settings are stored as strings,
 * so setters write String.valueOf and getters parse the string back.
 */
package midenix.realpiano.Realpiano;

import android.content.Context;

public class Settings {

    ////////////////////////////////// Getting And Setting preferences Value /////////////////////////

    private static final String VIBRATOR_PREFERENCE = "vibrator_preference";
    /**
     * Returns true when the key is absent.
     */
    public static boolean isVibrate(Context context) {
        return SharedPreference.getBooleanValue(context, VIBRATOR_PREFERENCE, true);
    }
    public static void setVibrate(Context context, boolean flag) {
        SharedPreference.setBooleanValue(context, VIBRATOR_PREFERENCE, flag);
    }

    private static final String NUMBER_OF_PIANO_PREFERENCE = "number_of_piano_preference";
    public static int pianoCounts(Context context) {
        // Stored as a string, so the int helpers in SharedPreference must not be used for this
        // key; the default "1" parses to 1.
        String v = SharedPreference.getValue(context, NUMBER_OF_PIANO_PREFERENCE, "1");
        // A stored value that is not a decimal integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(v);
    }
    public static void setPianoCounts(Context context, int value) {
        SharedPreference.setValue(context, NUMBER_OF_PIANO_PREFERENCE, String.valueOf(value));
    }

    private static final String IS_SHOW_PIANO_OPTIONS = "isShowPianoOptions";
    public static boolean isShowPianoOptions(Context context) {
        return SharedPreference.getBooleanValue(context, IS_SHOW_PIANO_OPTIONS, true);
    }
    public static void setIsShowPianoOptions(Context context, boolean flag) {
        SharedPreference.setBooleanValue(context, IS_SHOW_PIANO_OPTIONS, flag);
    }

    private static final String SIZE_OF_PIANO_PREFERENCE = "size_of_piano_preference";
    public static float sizeOfPiano(Context context) {
        // The setter stores String.valueOf of a float, so 2.5f is written as "2.5" and the default
        // "2" parses to 2.0.
        String v = SharedPreference.getValue(context, SIZE_OF_PIANO_PREFERENCE, "2");
        return Float.parseFloat(v);
    }
    public static void setSizeOfPiano(Context context, float value) {
        SharedPreference.setValue(context, SIZE_OF_PIANO_PREFERENCE, String.valueOf(value));
    }

    private static final String SPEED_PREFERENCE = "speed_preference";
    /**
     * This class has no setter for the key, so the value comes from elsewhere or stays at the
     * default 20.
     */
    public static int speed(Context context) {
        String v = SharedPreference.getValue(context, SPEED_PREFERENCE, "20");
        return Integer.parseInt(v);
    }

    private static final String PLAYING_AFTER_RECORDING_PREFERENCE = "playing_after_recording_preference";
    /**
     * Defaults to true when the key is absent.
     */
    public static boolean playingAfterRecording(Context context) {
        return SharedPreference.getBooleanValue(context, PLAYING_AFTER_RECORDING_PREFERENCE,
                true);
    }


}
