/*
 * Checks how DatabaseHelper upgrades an existing database.db in the files dir. The first test
 * builds the file at version 1, marks words and adds an extra word, then lets DBAdapter open it at
 * the app's db_version and reads what survived. The second test writes marks and rows through
 * DBAdapter, then reopens one version above db_version through a context whose resources report
 * db_wipe_data as true. Counts use a raw count(*) helper, so they do not depend on the adapter's
 * own queries.
 */
package pl.calsator.mobile.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.LessonsListModel;
import pl.calsator.mobile.models.TableItemModel;

/**
 * Opening the database at a higher version: lessons whose dbver is above the old version are
 * reloaded from the assets, or everything is rebuilt when db_wipe_data is set.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the file these tests expect DBAdapter to open, so helper and adapter work on the
     * same database.
     */
    private final String path = app.getFilesDir().getAbsolutePath() + "/database.db";

    @Test
    public void raisingTheVersionReloadsOnlyTheLessonsOfAHigherDbver() {
        // Built at version 1: a new database gets every lesson, the one of dbver 2 too.
        DatabaseHelper old = new DatabaseHelper(app, path, 1);
        SQLiteDatabase db = old.getWritableDatabase();
        // Six lessons at version 1 show that a newly created database loads every lesson, whatever
        // its dbver.
        assertEquals(6, count(db, "Lessons"));
        ContentValues known = new ContentValues();
        known.put("Know", 1);
        // Lessons 5 and 6 both get known marks, so the upgrade can show which lesson kept them.
        db.update("WordsLessons", known, "LessonId IN (?, ?)", new String[]{"5", "6"});
        // A word that only the old file of lesson 6 had.
        ContentValues word = new ContentValues();
        word.put("Value", "praça velha");
        word.put("Meaning", "stary rynek");
        word.put("Pronunciation", "");
        word.put("Phonetic", "");
        ContentValues link = new ContentValues();
        // insert returns the new word's row id, which links the word to lesson 6.
        link.put("WordId", db.insert("Words", null, word));
        link.put("LessonId", 6);
        db.insert("WordsLessons", null, link);
        old.close();

        // The app opens it at db_version 2: lesson 6 (dbver 2) comes back fresh, lesson 5 keeps its marks.
        DBAdapter adapter = new DBAdapter(app).open();
        List<LessonsListModel> lessons = adapter.getLessonsByLevel("A2B");
        assertEquals("W mieście", lessons.get(1).getName());
        // Lesson 5 keeps its 10 known words, while lesson 6, reloaded from the assets, has 10
        // words and none known. The extra word is gone too, leaving 60 words in total and no
        // dictionary match for its meaning.
        assertEquals(10, lessons.get(0).getKnownWordsNumber());
        assertEquals(0, lessons.get(1).getKnownWordsNumber());
        assertEquals(10, lessons.get(1).getWordsNumber());
        assertEquals("rua", adapter.getLessonWords(6, false).get(0).getWord());
        assertEquals(60, adapter.countWords());
        assertEquals(0, adapter.getDictionaryWords("stary rynek", false).size());
        adapter.close();
        // Reopening at db_version itself means no further upgrade runs while the Words rows are
        // counted.
        db = new DatabaseHelper(app, path, app.getResources().getInteger(R.integer.db_version)).getReadableDatabase();
        assertEquals(60, count(db, "Words"));
        db.close();
    }

    @Test
    public void withTheWipeFlagEverythingIsRebuilt() {
        DBAdapter adapter = new DBAdapter(app).open();
        adapter.setAllWordsKnowledge(1, true);
        adapter.addHistoryWord(new TableItemModel("olá", "cześć"));
        adapter.addPortalDictionaryWord(new TableItemModel("gato", "kot"));
        adapter.close();

        // This Resources answers true for db_wipe_data and defers every other boolean id to the
        // real values. The ContextWrapper below hands it to DatabaseHelper.
        final Resources wipe = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.db_wipe_data || super.getBoolean(id);
            }
        };
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return wipe;
            }
        };
        // One version above db_version forces an upgrade over the file the adapter has just
        // written.
        DatabaseHelper helper = new DatabaseHelper(context, path, app.getResources().getInteger(R.integer.db_version) + 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        // After the rebuild, all 60 word links are back with none known, and the two tables
        // written above are empty.
        assertEquals(60, count(db, "WordsLessons"));
        assertEquals(0, count(db, "WordsLessons WHERE Know = 1"));
        assertEquals(0, count(db, "Dictionary"));
        assertEquals(0, count(db, "PortalWords"));
        helper.close();
    }

    private static int count(SQLiteDatabase db, String from) {
        // The from text is joined into the SQL as given, so a caller can append a WHERE clause, as
        // in "WordsLessons WHERE Know = 1".
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + from, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
