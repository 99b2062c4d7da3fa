/*
 * Checks that the backup agent writes exactly two entities: the whole database file under the
 * Angielski_DB key, and the default preferences XML under an Angielski_SP key. The test runs
 * onBackup into a Robolectric BackupDataOutput and reads the entities back. The nested shadow,
 * registered through @Config, copies each existing file into that output. The database and one
 * preference are created first, so both files are on disk when the helpers run.
 */
package pl.calsator.mobile.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import pl.calsator.mobile.database.DBAdapter;

/**
 * TheBackupAgent writing a backup set of the database file and the preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackupAgentTest.ShadowFileBackupHelperBase.class)
public class BackupAgentTest {

    @Test
    public void backsUpTheDatabaseFileAndThePreferences() throws Exception {
        TheBackupAgent agent = Robolectric.setupBackupAgent(TheBackupAgent.class);
        assertEquals(TheBackupAgent.class.getName(), agent.getApplicationInfo().backupAgentName);
        // Opening and closing the adapter creates database.db in the files dir, giving the file
        // helper something to copy.
        new DBAdapter(agent).open().close();
        // commit writes synchronously, so the preferences XML exists before onBackup reads it.
        PreferenceManager.getDefaultSharedPreferences(agent).edit().putString("wotd_hour", "7:30").commit();

        BackupDataOutput data = BackupDataOutputFactory.newInstance();
        // A null old state marks this as a first backup. The new state descriptor must be
        // readable, writable and created if missing.
        File state = new File(agent.getCacheDir(), "backup_state");
        agent.onBackup(null, data, ParcelFileDescriptor.open(state,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE));

        Map<String, byte[]> entities = new HashMap<String, byte[]>();
        for (BackupDataEntity entity : shadowOf(data).getEntities()) {
            entities.put(entity.key(), entity.data());
        }
        assertEquals(2, entities.size());
        assertArrayEquals(Files.readAllBytes(new File(agent.getFilesDir(), "database.db").toPath()),
                entities.get("Angielski_DB:database.db"));
        // The default preferences file is named after the package plus "_preferences". Its XML
        // stores a string as a named element whose text is the value, which is what the contains
        // check matches.
        String prefs = new String(entities.get("Angielski_SP:" + agent.getPackageName() + "_preferences"), "UTF-8");
        assertTrue(prefs, prefs.contains("name=\"wotd_hour\">7:30<"));
    }

    /**
     * Takes the place of the platform's native file backup, which Robolectric leaves empty: each
     * named file that exists is written whole as one entity under its key.
     */
    @Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
    public static class ShadowFileBackupHelperBase {

        /**
         * For each file it writes a header holding the key and length, then the bytes, through
         * BackupDataOutput's native writers, called reflectively with the caller's data handle.
         * Files that do not exist are skipped instead of failing, and the method returns 0 on
         * every path.
         */
        @Implementation
        protected static int performBackup_native(FileDescriptor oldState, long data,
                FileDescriptor newState, String[] files, String[] keys) throws Exception {
            for (int i = 0; i < files.length; i++) {
                File file = new File(files[i]);
                if (!file.exists()) {
                    continue;
                }
                byte[] bytes = Files.readAllBytes(file.toPath());
                ReflectionHelpers.callStaticMethod(BackupDataOutput.class, "writeEntityHeader_native",
                        ClassParameter.from(long.class, data), ClassParameter.from(String.class, keys[i]),
                        ClassParameter.from(int.class, bytes.length));
                ReflectionHelpers.callStaticMethod(BackupDataOutput.class, "writeEntityData_native",
                        ClassParameter.from(long.class, data), ClassParameter.from(byte[].class, bytes),
                        ClassParameter.from(int.class, bytes.length));
            }
            return 0;
        }
    }
}
