package pl.calsator.mobile.backup;

import android.app.backup.FileBackupHelper;
import android.content.Context;

/**
 * Backs up the named database file by its absolute path under the app's database directory.
 */
public class DbBackupHelper extends FileBackupHelper  {
	
	public DbBackupHelper(Context context, String dbName) {
		super(context, context.getDatabasePath(dbName).getAbsolutePath());
	}
}
