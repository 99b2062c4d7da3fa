package pl.calsator.mobile.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

/**
 * Registers the database file and the default shared preferences with the backup service.
 */
public class TheBackupAgent extends BackupAgentHelper {
	  // A key to uniquely identify the set of backup data
	  static final String FILES_BACKUP_KEY = "Angielski_DB";
	  // A key to identify the shared preferences backup data
	  static final String SP_BACKUP_KEY = "Angielski_SP";
	  // The name of your database
	  static final String DB_NAME = "database.db";
	  @Override
	  public void onCreate() {
		  super.onCreate();
		  SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(
		      this, getDefaultSharedPreferencesName(this));
		  DbBackupHelper dbs = new DbBackupHelper(this, DB_NAME);
		  // The keys identify each helper's data in a backup set; renaming them means older
		  // backups no longer map to these helpers on restore.
		  addHelper(FILES_BACKUP_KEY, dbs);
		  addHelper(SP_BACKUP_KEY, prefs);
	  }
	  // Same name as PreferenceManager's default shared preferences file
	  private static String getDefaultSharedPreferencesName(Context context) {
	    // Must match the file name PreferenceManager uses, or the preferences helper backs up a
	    // different file.
	    return context.getPackageName() + "_preferences";
	  }
}
