package com.dallerio.trial.taktiming;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backs up the shared preferences file named PREFS_TRIAL through the platform backup service.
 */
public class MyBackupAgent extends BackupAgentHelper{
    /** Name of the shared preferences file to back up */
    static final String PREFS_TRIAL = "prefs_trial";

    /** A key to uniquely identify the set of backup data */
    static final String MY_PREFS_BACKUP_KEY = "myprefs";

    @Override
    public void onCreate() {
        /** Allocate a helper and add it to the backup agent */
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS_TRIAL);
        // Restore matches stored data to helpers by this key.
        addHelper(MY_PREFS_BACKUP_KEY, helper);
    }
}
