package pl.calsator.mobile.backup;

import android.app.backup.FileBackupHelper;
import android.content.Context;

/**
 * Backs up the named database file, which lives in the app's files directory.
 */
public class DbBackupHelper extends FileBackupHelper  {
	
	public DbBackupHelper(Context context, String dbName) {
		super(context, dbName);
	}
}
