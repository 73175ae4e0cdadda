/*
 * Reads and writes the time unit (an int) and an email address (a string) in the private
 * shared-preferences file that the backup agent copies. One editor is created in the constructor
 * and reused by both save methods. Each save applies asynchronously, so a read straight after a
 * save sees the new value in memory.
 */
package com.dallerio.trial.taktiming;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PreferencesHelper {

    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * The preferences file that MyBackupAgent backs up.
     */
    private static final String APP_SHARED_PREFS = MyBackupAgent.PREFS_TRIAL;
    private static final String KEY_PREFS_TIME_UNIT = "timeUnit";
    private static final String KEY_PREFS_EMAIL = "eMail";

    public PreferencesHelper(Context context){
        sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        prefsEditor = sharedPrefs.edit();
    }


    /**
     * Returns defaultValue when no unit has been saved. The stored value is read twice: once for
     * the log and once for the return.
     */
    public int getTimeUnit(int defaultValue){
        Log.e("test save",String.valueOf(sharedPrefs.getInt(KEY_PREFS_TIME_UNIT, defaultValue)));
        return sharedPrefs.getInt(KEY_PREFS_TIME_UNIT, defaultValue);
    }

    public void saveTimeUnit(int timeUnit){
        prefsEditor.putInt(KEY_PREFS_TIME_UNIT, timeUnit);
        prefsEditor.apply();
    }

    public String getEmail(String defaultValue){
        return sharedPrefs.getString(KEY_PREFS_EMAIL, defaultValue);
    }

    public void saveEmail(String eMail){
        prefsEditor.putString(KEY_PREFS_EMAIL, eMail);
        prefsEditor.apply();
    }
}
