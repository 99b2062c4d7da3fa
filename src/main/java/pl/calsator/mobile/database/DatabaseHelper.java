/*
 * Builds and maintains the app's SQLite store of lessons and words, seeding it from XML assets. On
 * first creation it creates the tables and an audit trigger, then loads the lessons from
 * lessons.xml whose declared version is above 0. On upgrade it either drops and recreates
 * everything or reloads only lessons whose declared version is newer than the old schema version.
 * Loading a lesson removes any existing copy, inserts its Lessons row, then inserts each word from
 * its lang file into Words and links it through WordsLessons. Parse and I/O failures are printed
 * and skipped, so one bad asset does not abort creation.
 */
package pl.calsator.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.LessonModel;
import pl.calsator.mobile.models.WordModel;
import pl.calsator.mobile.tools.Tools;
import pl.calsator.mobile.tools.XMLParser;

/**
 * Helper class for database operations.
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_LESSONS_TABLE = "Lessons"; // Lessons table name
    public static final String DB_WORDS_TABLE = "Words"; // Words table name
    public static final String DB_PORTAL_WORDS_TABLE = "PortalWords"; // Portal Words table name
    public static final String DB_TABLES_DICTIONARY_HISTORY = "DictionaryHistory"; //Dictionary History
    public static final String DB_WORD_LESSON_TABLE = "WordsLessons"; //Words lessons table
    public static final String DB_DICTIONARY_TABLE = "Dictionary"; //Dictionary table
    public static final String DB_PROGRESS = "Levels"; //Progress levels

    public static final String KEY_LESSON_ID = "LessonId";
    public static final String KEY_LESSON_NAME = "Name";
    public static final String KEY_MEANING = "Meaning";
    public static final String KEY_TAG = "Tag";
    public static final String KEY_VALUE = "Value";

    public static final String KEY_WORD_ID = "WordId";

    public static final String KEY_PRONUNCIATION = "Pronunciation";
    public static final String KEY_PHONETIC = "Phonetic";

    public static final String KEY_LESSON_GROUP = "Category";

    /**
     * Surrogate key of DictionaryHistory and Dictionary, as opposed to WordId, which keys Words
     * and the join table.
     */
    public static final String KEY_ID = "Id";
    public static final String KEY_LEVEL_NAME = "Name";

    /**
     * Nullable level tag stored on each word-lesson link, copied from the parsed word's level tag.
     */
    public static final String KEY_LEVEL_TAG = "LevelTag";

    /**
     * Integer column on WordsLessons, 0 by default; no method in this class writes it.
     */
    public static final String KEY_KNOW = "Know";
    /**
     * Timestamp column on WordsLessons, filled by its default on insert and refreshed by
     * audit_trigger on update.
     */
    public static final String KEY_MODIFICATION_DATE = "AuditMd";
    public static final String KEY_UPDATE = "DoUpdate";

    /**
     * Set only by onCreate; initDictionary and initLessons write through it, so they need onCreate
     * to have run on this instance first.
     */
    private SQLiteDatabase db;
    /**
     * Used to open XML assets and read the wipe flag resource during creation and upgrade.
     */
    private Context context;

    /**
     * Database constructor
     *
     * @param context
     * @param name
     * @param version
     */
    public DatabaseHelper(Context context, String name, int version) {
        // A null factory makes SQLite use its default cursors; name and version decide which file
        // opens and whether onCreate or onUpgrade fires.
        super(context, name, null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Stored so the init helpers can reach the database outside this callback.
        this.db = db;

        // LessonId has no AUTOINCREMENT because ids come from lessons.xml and also name each
        // lesson's word file.
        String lessonsQuery = "CREATE TABLE " + DB_LESSONS_TABLE + "( " +
                KEY_LESSON_ID + " INTEGER PRIMARY KEY, " +
                KEY_LESSON_NAME + " TEXT NOT NULL, " +
                KEY_LESSON_GROUP + " TEXT )";
        db.execSQL(lessonsQuery);

        // Word ids are generated on insert and returned by db.insert, which addLessonsWords then
        // writes into the join table.
        String wordsQuery = "CREATE TABLE " + DB_WORDS_TABLE + "( " +
                KEY_WORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_VALUE + " TEXT NOT NULL, " +
                KEY_MEANING + " TEXT NOT NULL," +
                KEY_PRONUNCIATION + " TEXT NOT NULL," +
                KEY_PHONETIC + " TEXT NOT NULL )";
        db.execSQL(wordsQuery);

        String wordPortalQuery = "CREATE TABLE " + DB_PORTAL_WORDS_TABLE + "( " +
                KEY_WORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_VALUE + " TEXT NOT NULL, " +
                KEY_MEANING + " TEXT NOT NULL )";
        db.execSQL(wordPortalQuery);

        String dictionaryHistoryTable = "CREATE TABLE " + DB_TABLES_DICTIONARY_HISTORY + "( " +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_WORD_ID + " INTEGER NOT NULL )";
        db.execSQL(dictionaryHistoryTable);

        // Join table whose composite key lets one word belong to several lessons, but only once
        // per lesson.
        String wordsLessonsQuery = "CREATE TABLE " + DB_WORD_LESSON_TABLE + "( " +
                KEY_WORD_ID + " INTEGER NOT NULL, " +
                KEY_LESSON_ID + " INTEGER NOT NULL, " +
                KEY_LEVEL_TAG + " TEXT NULL, " +
                KEY_KNOW + " INTEGER DEFAULT 0, " +
                KEY_MODIFICATION_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                "PRIMARY KEY (" + KEY_WORD_ID + "," + KEY_LESSON_ID + "), " +
                "FOREIGN KEY(" + KEY_WORD_ID + ") REFERENCES " + DB_WORDS_TABLE + "(" + KEY_WORD_ID + ")," +
                " FOREIGN KEY(" + KEY_LESSON_ID + ") REFERENCES " + DB_LESSONS_TABLE + "(" + KEY_LESSON_ID + "))";

        db.execSQL(wordsLessonsQuery);

        // After any update to a link row, stamps AuditMd on every row sharing the old WordId,
        // across all lessons. The trigger's own UPDATE does not fire it again because SQLite
        // leaves recursive triggers off by default.
        String wordsLessonTrigger = "CREATE TRIGGER audit_trigger " +
                "AFTER UPDATE ON " + DB_WORD_LESSON_TABLE +
                " FOR EACH ROW BEGIN " +
                " " +
                "UPDATE " + DB_WORD_LESSON_TABLE +
                "  SET " + KEY_MODIFICATION_DATE + " = current_timestamp " +
                " WHERE " + KEY_WORD_ID + " = old." + KEY_WORD_ID + ";" +
                "END;";

        db.execSQL(wordsLessonTrigger);

        String dictionaryTable = "CREATE TABLE " + DB_DICTIONARY_TABLE + "( " +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_VALUE + " TEXT NOT NULL, " +
                KEY_MEANING + " TEXT NOT NULL )";
        db.execSQL(dictionaryTable);

        // Old version 0 makes every lesson with a positive dbVersion count as new, so a fresh
        // database gets them all.
        addLessons(db, 0); //add lessons
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A boolean resource picks the strategy: a full drop and rebuild, or an incremental reload
        // keyed on the old version. The new version is not consulted.
        if (context.getResources().getBoolean(R.bool.db_wipe_data)) {
            wipeData(db);
        } else {
            addLessons(db, oldVersion);
        }
    }

    /**
     * Remove existing data and recreate database structure.
     *
     * @param db database
     */
    private void wipeData(SQLiteDatabase db) {
        // Every table onCreate makes is dropped before it is recreated, because its CREATE TABLE
        // statements have no IF NOT EXISTS and would fail on a table still present.
        db.execSQL("DROP TABLE IF EXISTS " + DB_LESSONS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DB_WORDS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DB_TABLES_DICTIONARY_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + DB_WORD_LESSON_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DB_DICTIONARY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DB_PORTAL_WORDS_TABLE);
        onCreate(db);
    }

    /**
     * Add lessons to a database.
     *
     * @param db
     * @param version
     */
    private void addLessons(SQLiteDatabase db, int version) {

        // Only lessons with a dbVersion above the old version are returned. For example, when
        // upgrading from 3, lessons tagged 4 or 5 are reloaded and those tagged 1 to 3 are left
        // untouched.
        List<LessonModel> lessonsToUpdate = getLesonsToUpdate(version);
        for (LessonModel lesson : lessonsToUpdate) {

            // A prior copy is removed first so the reinsert neither collides with the LessonId
            // primary key nor duplicates its words.
            if (countLesson(db, lesson.getId()) > 0) {
                deleteLesson(db, lesson.getId());
            }

            try {
                // The asset path comes from the lesson id; for example, id 7 reads
                // lessons/lang7.xml.
                XmlPullParser parser = Tools.getXmlPullParserFromAsset(context, "lessons/lang" +
                        lesson.getId() + ".xml");
                // Runs only after the parser was obtained, so if opening the asset throws, neither
                // the lesson row nor its words are added, while any earlier copy has already been
                // deleted.
                addLesson(db, lesson);
                addLessonsWords(db, parser);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get lessons to update
     *
     * @param dbVer
     * @return
     */
    private List<LessonModel> getLesonsToUpdate(int dbVer) {

        // Stays empty when lessons.xml cannot be read or parsed, which turns addLessons into a
        // no-op.
        List<LessonModel> lessonsToUpdate = new ArrayList<>();

        try {
            XmlPullParser parser = Tools.getXmlPullParserFromAsset(context, "lessons.xml");
            List<LessonModel> lessonsFromResources = XMLParser.getLessonsFromResources(parser);
            for (LessonModel lesson : lessonsFromResources) {
                // The test is strictly greater: a lesson tagged with exactly the old version was
                // loaded before and is skipped.
                if (lesson.getDbVersion() > dbVer) {
                    lessonsToUpdate.add(lesson);
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return lessonsToUpdate;
    }

    /**
     * Check if records for lesson id exists in database.
     *
     * @param db
     * @param lessonId
     * @return
     */
    private int countLesson(SQLiteDatabase db, int lessonId) {

        Cursor c;
        int count = 0;

        // Returns 0 or 1 since LessonId is the primary key; addLessons treats any positive count
        // as already present.
        String query = "SELECT count(*) FROM " + DB_LESSONS_TABLE + " WHERE " + KEY_LESSON_ID + "=?";
        c = db.rawQuery(query, new String[]{String.valueOf(lessonId)});

        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
        }
        return count;
    }

    /**
     * Update lessons using data from lessons.xml file
     */
    private void updateLessons(SQLiteDatabase db) {

        // Renames and regroups existing Lessons rows from lessons.xml by id without touching
        // words; ids not in the table match no row and are not inserted.
        try {
            XmlPullParser parser = Tools.getXmlPullParserFromAsset(context, "lessons.xml");
            List<LessonModel> lessons = XMLParser.getLessonsFromResources(parser);
            for (LessonModel lesson : lessons) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(KEY_LESSON_NAME, lesson.getName());
                contentValues.put(KEY_LESSON_GROUP, lesson.getCategory());
                db.update(DB_LESSONS_TABLE, contentValues, KEY_LESSON_ID + "=?",
                        new String[]{String.valueOf(lesson.getId())});
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get keys, delete records for lesson id.
     *
     * @param db
     * @param lessonId
     */
    private void deleteLesson(SQLiteDatabase db, int lessonId) {

        Cursor c;
        // GROUP_CONCAT gathers the lesson's word ids into one comma-separated string, for example
        // 12,13,15, which is spliced into the IN lists below.
        String query = "SELECT GROUP_CONCAT(" + KEY_WORD_ID + ") keys FROM " + DB_WORD_LESSON_TABLE +
                " where " + KEY_LESSON_ID + "=?" + "GROUP BY " + KEY_LESSON_ID;
        c = db.rawQuery(query, new String[]{String.valueOf(lessonId)});
        if (c != null) {
            if (c.moveToFirst()) {
                //get keys
                String keys = c.getString(c.getColumnIndex("keys"));
                // Removes the Words rows themselves by id, whether or not another lesson also
                // links to them.
                db.execSQL("DELETE FROM " + DB_WORDS_TABLE + " WHERE " + KEY_WORD_ID + " IN (" + keys + ")");
                db.execSQL("DELETE FROM " + DB_TABLES_DICTIONARY_HISTORY + " WHERE " + KEY_WORD_ID + " IN (" + keys + ")");
            }
            c.close();
        }
        db.execSQL("DELETE FROM " + DB_WORD_LESSON_TABLE + " WHERE " + KEY_LESSON_ID + "=" + lessonId);
        db.execSQL("DELETE FROM " + DB_LESSONS_TABLE + " WHERE " + KEY_LESSON_ID + "=" + lessonId);
    }

    /**
     * Add lesson into database
     *
     * @param db
     * @param lesson
     */
    private void addLesson(SQLiteDatabase db, LessonModel lesson) {
        // Uses the XML id as the row key, the same id that names the lesson's word file.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_LESSON_ID, lesson.getId());
        contentValues.put(KEY_LESSON_NAME, lesson.getName());
        contentValues.put(KEY_LESSON_GROUP, lesson.getCategory());
        db.insert(DB_LESSONS_TABLE, null, contentValues);
    }

    /**
     * Add lessons words into database
     *
     * @param db
     * @param parser
     */
    private void addLessonsWords(SQLiteDatabase db, XmlPullParser parser) {

        try {

            // Parsing finishes before any insert, so a parse failure adds no words from this file.
            List<WordModel> words = XMLParser.getWordsFromResources(parser);
            for (WordModel word : words) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(KEY_VALUE, word.getWord());
                contentValues.put(KEY_MEANING, word.getTranslation());
                contentValues.put(KEY_PHONETIC, word.getPhonetic());
                contentValues.put(KEY_PRONUNCIATION, word.getPronunciation());
                // The generated WordId returned here becomes the link key; the lesson id comes
                // from each parsed word, not from the lesson passed to addLessons.
                long id = db.insert(DB_WORDS_TABLE, null, contentValues);

                ContentValues contentWordLesson = new ContentValues();
                contentWordLesson.put(KEY_WORD_ID, id);
                contentWordLesson.put(KEY_LESSON_ID, word.getLessonId());
                // The level tag may be null, which the column allows.
                contentWordLesson.put(KEY_LEVEL_TAG, word.getLevelTag());
                db.insert(DB_WORD_LESSON_TABLE, null, contentWordLesson);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrite selected words.
     *
     * @param db
     * @param assetPath
     * @param wordId
     * @param value
     */
    private void updateWord(SQLiteDatabase db, String assetPath, int wordId, String value) {
        // The word is found by its id in the asset file, then
        // written to every Words row whose Value equals value, so rows are matched by text rather
        // than by WordId.
        try {
            List<WordModel> words = XMLParser.getWordsFromResources(Tools.getXmlPullParserFromAsset(context, assetPath));
            for (WordModel word : words) {
                if (word.getWordId() == wordId) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(KEY_VALUE, word.getWord());
                    contentValues.put(KEY_MEANING, word.getTranslation());
                    contentValues.put(KEY_PHONETIC, word.getPhonetic());
                    contentValues.put(KEY_PRONUNCIATION, word.getPronunciation());
                    db.update(DB_WORDS_TABLE, contentValues, KEY_VALUE + "=?", new String[]{value});
                    // Stops at the first id match; later words in the file with the same id are
                    // ignored.
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert the words of all lesson files from the assets directory into the database.
     */
    private void initDictionary() {

        // Loads every lesson file regardless of version, with the same insert-and-link steps as
        // addLessonsWords, through the db field set by onCreate.
        List<String> file = java.util.Arrays.asList(Tools.getLessonsFiles(context));

        for (String fileName : file) {
            try {
                // File names are relative to the lessons asset folder.
                XmlPullParser parser = Tools.getXmlPullParserFromAsset(context, "lessons/" + fileName);
                List<WordModel> words = XMLParser.getWordsFromResources(parser);
                for (WordModel word : words) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(KEY_VALUE, word.getWord());
                    contentValues.put(KEY_MEANING, word.getTranslation());
                    contentValues.put(KEY_PHONETIC, word.getPhonetic());
                    contentValues.put(KEY_PRONUNCIATION, word.getPronunciation());
                    long id = db.insert(DB_WORDS_TABLE, null, contentValues);

                    ContentValues contentWordLesson = new ContentValues();
                    contentWordLesson.put(KEY_WORD_ID, id);
                    contentWordLesson.put(KEY_LESSON_ID, word.getLessonId());
                    contentWordLesson.put(KEY_LEVEL_TAG, word.getLevelTag());
                    db.insert(DB_WORD_LESSON_TABLE, null, contentWordLesson);
                }

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts every lesson from lessons.xml with no version filter and no existence check;
     * db.insert returns -1 rather than throwing when an id is already present.
     */
    private void initLessons() {
        try {

            XmlPullParser xrp = Tools.getXmlPullParserFromAsset(context, "lessons.xml");
            List<LessonModel> lessons = XMLParser.getLessonsFromResources(xrp);
            for (LessonModel lesson : lessons) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(KEY_LESSON_ID, lesson.getId());
                contentValues.put(KEY_LESSON_NAME, lesson.getName());
                contentValues.put(KEY_LESSON_GROUP, lesson.getCategory());
                db.insert(DB_LESSONS_TABLE, null, contentValues);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
