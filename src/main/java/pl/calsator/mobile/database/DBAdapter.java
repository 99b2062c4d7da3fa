/*
 * Wraps an SQLite file kept in the app's files directory and runs the vocabulary-learning queries
 * over it: lessons grouped by category, words linked to lessons with a level tag and a Know flag,
 * portal dictionary words, and a capped search history. Callers must call open before any other
 * method, because every query goes through the db field that open sets, and close releases it
 * through the helper. The lesson and category lists turn summed word and known counts into a
 * completion state through getLessonCopletion. The test builders draw words with getRandomWord and
 * then pick wrong answers from the same lesson with getRandomWordFromLesson.
 */
package pl.calsator.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import pl.calsator.mobile.enums.LevelOfCompletion;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.KnowledgeModel;
import pl.calsator.mobile.models.LessonModel;
import pl.calsator.mobile.models.LessonsListModel;
import pl.calsator.mobile.models.TableItemModel;
import pl.calsator.mobile.models.TestModel;
import pl.calsator.mobile.models.WordModel;

public class DBAdapter {

	/**
	 * Appended to the files directory path in open, so the database is opened at that full path
	 * rather than by bare name.
	 */
	private static final String DB_NAME = "database.db";
	
	/**
	 * Null until open runs; every query method dereferences it.
	 */
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	private Context context;
	
	public DBAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * The helper gets the full file path and the version from the db_version integer resource. If
	 * a writable handle throws SQLException, a readable one is used instead. Returns this so a
	 * call like new DBAdapter(ctx).open() can be chained.
	 */
	public DBAdapter open(){
		Resources res = context.getResources();
		dbHelper = new DatabaseHelper(context, context.getFilesDir().getAbsolutePath()+"/"+DB_NAME, res.getInteger(R.integer.db_version));
		try {
            db = dbHelper.getWritableDatabase();
        }catch(SQLException sqle) {
            db = dbHelper.getReadableDatabase();
        }
		return this;
	}
	
	public void close(){
		// Closes through the helper only; the db field keeps its reference after this.
		dbHelper.close();
	}

	/**
	 * The tag "ALL" drops the WHERE clause and binds no arguments; any other tag is bound to the
	 * placeholder. Because the filter is on the joined WordsLessons side, a lesson with no words
	 * of that tag has no matching row and is left out of the result.
	 */
	public ArrayList<LessonsListModel> getLessonsByLevel(String levelTag){
		ArrayList<LessonsListModel> lessons = new ArrayList<>();
		String query = "SELECT DISTINCT a.LessonId,a.Name,count(WordId) Words, sum(Know) Know FROM Lessons a LEFT JOIN WordsLessons b ON a.LessonId=b.LessonId"+
		(levelTag.equals("ALL")?"":" WHERE b.LevelTag=?")+
		" group by a."+"LessonId";
		Cursor cursor = db.rawQuery(query, levelTag.equals("ALL")?null:new String[]{levelTag});
		if(cursor != null)
		if(cursor.moveToFirst()) 
			do {
				int w = cursor.getInt(cursor.getColumnIndex("Words"));
				int k = cursor.getInt(cursor.getColumnIndex("Know"));
				// Arguments are lesson id, name, completion state, known count, then word count.
				LessonsListModel rowItem = new LessonsListModel(
						cursor.getInt(cursor.getColumnIndex("LessonId")),
						cursor.getString(cursor.getColumnIndex("Name")),
						getLessonCopletion(w, k),
						k,w
						);
				lessons.add(rowItem);
			} while (cursor.moveToNext());	
		if(cursor != null)
			cursor.close();
		return lessons;
	}

	/**
	 * One row per category; the id passed is 0 and the name slot carries the category text.
	 */
	public ArrayList<LessonsListModel> getCategories(){
		ArrayList<LessonsListModel> lessons = new ArrayList<>();
		String query = "SELECT DISTINCT a."+"Category"+",count(WordId) Words, sum(Know) Know FROM Lessons a LEFT JOIN WordsLessons b ON a.LessonId=b.LessonId"+
				" group by a."+"Category";
		Cursor cursor = db.rawQuery(query, null);
		if(cursor != null)
			if(cursor.moveToFirst())
				do {
					int w = cursor.getInt(cursor.getColumnIndex("Words"));
					int k = cursor.getInt(cursor.getColumnIndex("Know"));
					LessonsListModel rowItem = new LessonsListModel(
							0,
							cursor.getString(cursor.getColumnIndex("Category")),
							getLessonCopletion(w, k),
							k,w
					);
					lessons.add(rowItem);
				} while (cursor.moveToNext());
		if(cursor != null)
			cursor.close();
		return lessons;
	}

	/**
	 * A null category lists every lesson, otherwise only the lessons whose Category equals it.
	 */
	public ArrayList<LessonsListModel> getLessonsByCategory(String category){
		ArrayList<LessonsListModel> lessons = new ArrayList<>();
		String query = "SELECT DISTINCT a.LessonId,a.Name,count(WordId) Words, sum(Know) Know FROM Lessons a LEFT JOIN WordsLessons b ON a.LessonId=b.LessonId"+
				(category==null?"":" WHERE a."+"Category"+"=?")+
				" group by a."+"LessonId";
		Cursor cursor = db.rawQuery(query, category==null?null:new String[]{category});
		if(cursor != null)
			if(cursor.moveToFirst())
				do {
					int w = cursor.getInt(cursor.getColumnIndex("Words"));
					int k = cursor.getInt(cursor.getColumnIndex("Know"));
					LessonsListModel rowItem = new LessonsListModel(
							cursor.getInt(cursor.getColumnIndex("LessonId")),
							cursor.getString(cursor.getColumnIndex("Name")),
							getLessonCopletion(w, k),
							k,w
					);
					lessons.add(rowItem);
				} while (cursor.moveToNext());
		if(cursor != null)
			cursor.close();
		return lessons;
	}
	
	/**
	 * Starts from defaults (level "SS", lesson id 1, and a name from the init_lesson_name string
	 * resource, or the fallback literal when getIdentifier returns 0 because no such resource
	 * exists). The query counts known words per level tag ordered by AuditMd descending, and only
	 * the first row replaces those defaults. Percent is known words times 100 divided by all words
	 * of that tag, truncated: 30 known of 120 gives 25.
	 */
	public KnowledgeModel getKnowledgeSum() {
		String initLessonName;
		int resID = context.getResources().getIdentifier("init_lesson_name", "string", context.getPackageName());
		if(resID == 0)
			initLessonName = "Podstawy";
		else
			initLessonName = context.getResources().getString(resID);
		
		KnowledgeModel km = new KnowledgeModel(0, "SS", initLessonName);
		km.setLessonId(1);
		// Name and LessonId are not grouped or aggregated, so each comes from one row of the
		// level's group.
		String query = "select count(LevelTag) SUM,LevelTag, Name, WordsLessons.LessonId from WordsLessons left join Lessons on WordsLessons.LessonId = Lessons.LessonId where Know = 1 group by LevelTag order by AuditMd desc;";
		Cursor cursor = db.rawQuery(query , null);
		if(cursor != null)
			if(cursor.moveToFirst()) {
				km.setKnownLessonsPercent((int)(cursor.getInt(cursor.getColumnIndex("SUM")) * 100.0 / countWordsByTag(cursor.getString(cursor.getColumnIndex("LevelTag")), false)));
				km.setLevel(cursor.getString(cursor.getColumnIndex("LevelTag")));
				km.setLessonName(cursor.getString(cursor.getColumnIndex("Name")));
				km.setLessonId(cursor.getInt(cursor.getColumnIndex("LessonId")));
			}
		if(cursor != null)
			cursor.close();
		
		return km;
	}
	
	/**
	 * Yields one pair per level tag that has at least one known word; levels with nothing known
	 * are absent. Progress uses the same truncated percent: 7 known of 40 gives 17.
	 */
	public ArrayList<Pair<String, Integer>> getKnowledgeSumByLevel() {
		ArrayList<Pair<String, Integer>> list = new ArrayList<>();
		String query = "select count(LevelTag) SUM,LevelTag, Name, WordsLessons.LessonId from WordsLessons left join Lessons on WordsLessons.LessonId = Lessons.LessonId where Know = 1 group by LevelTag;";
		Cursor cursor = db.rawQuery(query , null);
		if(cursor != null)
			if(cursor.moveToFirst())
				do {
					String levelTag = cursor.getString(cursor.getColumnIndex("LevelTag"));
					Integer levelProgress = (int) (cursor.getInt(cursor.getColumnIndex("SUM")) * 100.0 / countWordsByTag(cursor.getString(cursor.getColumnIndex("LevelTag")), false));
					list.add(new Pair<>(levelTag, levelProgress));
				} while (cursor.moveToNext());
		if(cursor != null)
			cursor.close();
		return list;
	}
	
	public int countLevels(){
		// count(distinct ...) skips NULL tags, so words without a level are not counted as a
		// level.
		String query = "select count(distinct LevelTag) from WordsLessons";
		Cursor cursor = db.rawQuery(query , null);
		int count = 0;
		if(cursor != null) {
			if(cursor.moveToFirst()) 
				count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}

	/**
	 * "ALL" counts every row with a non-null tag, otherwise only rows with that tag; only_unknown
	 * further restricts to Know=0.
	 */
	public int countWordsByTag(String levelTag, Boolean only_unknown){
		String query = "select count(*) from WordsLessons where "+(levelTag.equals("ALL")?"LevelTag is not null":"LevelTag=?")+
						(only_unknown ? " AND Know=0" : "");
		Cursor cursor = db.rawQuery(query ,
				levelTag.equals("ALL")?null:new String[]{levelTag});
		int count = 0;
		if(cursor != null) {
			if(cursor.moveToFirst()) 
				count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Counts rows with a NULL tag too, so the result can exceed countWordsByTag("ALL", false).
	 */
	public int countWords(){
		String query = "select count(*) from WordsLessons";
		Cursor cursor = db.rawQuery(query , null);
		int count = 0;
		if(cursor != null) {
			if(cursor.moveToFirst()) 
				count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}
	
	/**
	 * i is the number of unknown words. Zero gives COMPLETED, which also covers an empty lesson (0
	 * words, 0 known). 10 words with 4 known gives i=6, inside (0, words), so IN_PROGRESS. None
	 * known makes i equal to words, and any negative i, both fall to NOT_STARTED.
	 */
	public LevelOfCompletion getLessonCopletion(int words, int knew){
		int i = words - knew;
		if(i == 0)
			return LevelOfCompletion.COMPLETED;
		else if(i>0 && i<words)
			return LevelOfCompletion.IN_PROGRESS;
		else
			return LevelOfCompletion.NOT_STARTED;
	}
	
	/**
	 * Joins each lesson row to its Words row for the text fields; a Know value of 1 becomes true,
	 * anything else false.
	 */
	public ArrayList<WordModel> getLessonWords(Integer lessonId, Boolean only_unknown){
		ArrayList<WordModel> list = new ArrayList<>();
		String query = "SELECT * FROM WordsLessons a left join Words b on a.WordId = b.WordId where LessonId=?" +
				(only_unknown ? "AND a.Know=0" : "");
		Cursor cursor = db.rawQuery(query , new String[]{String.valueOf(lessonId)});
		if(cursor != null)
			if(cursor.moveToFirst()) 
				do {
					WordModel ww = new WordModel(
								cursor.getInt(cursor.getColumnIndex("WordId")),
								cursor.getInt(cursor.getColumnIndex("LessonId")),
								cursor.getString(cursor.getColumnIndex("Value")),
								cursor.getString(cursor.getColumnIndex("Pronunciation")),
								cursor.getString(cursor.getColumnIndex("Phonetic")),
								cursor.getString(cursor.getColumnIndex("Meaning")),
								cursor.getString(cursor.getColumnIndex("LevelTag")),
								cursor.getInt(cursor.getColumnIndex("Know"))==1
							);
					list.add(ww);				
				} while (cursor.moveToNext());
		if(cursor != null)
			cursor.close();
		return list;
	}
	
	/**
	 * Returns null when no lesson has this id; the second constructor argument is always 0.
	 */
	public LessonModel getLessonById(int id){
		LessonModel l = null;
		String q = "SELECT * FROM Lessons WHERE LessonId=?";
		Cursor cur = db.rawQuery(q, new String[]{String.valueOf(id)});
		if(cur != null)
			if(cur.moveToFirst())
				l = new LessonModel(
						cur.getInt(cur.getColumnIndex("LessonId")),
						0,
						cur.getString(cur.getColumnIndex("Name")),
						cur.getString(cur.getColumnIndex("Category"))
						);
		if(cur != null)
			cur.close();
		return l;
	}
	
	public void setWordKnowledge(int wordId, Boolean known){
		ContentValues cv = new ContentValues();
		cv.put("Know", known?1:0);
		// Matches on WordId alone, so a word linked to several lessons changes its Know flag in
		// all of them.
		db.update("WordsLessons", cv, "WordId"+"=?", new String[]{String.valueOf(wordId)});
	}
	
	public void setAllWordsKnowledge(int lessonId, Boolean known){
		ContentValues cv = new ContentValues();
		cv.put("Know", known?1:0);
		// Sets the flag on every word row of the lesson in one update.
		db.update("WordsLessons", cv, "LessonId"+"=?", new String[]{String.valueOf(lessonId)});
	}
	
	/**
	 * Returns one random matching row, or null when none matches, for example when only_unknown is
	 * set and every word of the tag is known.
	 */
	public WordModel getRandomWord(String levelTag, Boolean only_unknown){
		WordModel word = null;
		String query = "SELECT * FROM WordsLessons a left join Words b on a.WordId = b.WordId WHERE "+
						(levelTag.equals("ALL")?"LevelTag is not null":"LevelTag=?")+
						(only_unknown ? " AND a.Know=0" : "")+
						" ORDER BY RANDOM() LIMIT 1";
		Cursor cursor = db.rawQuery(query , 
				levelTag.equals("ALL")?null:new String[]{levelTag});
		if(cursor != null)
			if(cursor.moveToFirst()) 
					word = new WordModel(
								cursor.getInt(cursor.getColumnIndex("WordId")),
								cursor.getInt(cursor.getColumnIndex("LessonId")),
								cursor.getString(cursor.getColumnIndex("Value")),
								cursor.getString(cursor.getColumnIndex("Pronunciation")),
								cursor.getString(cursor.getColumnIndex("Phonetic")),
								cursor.getString(cursor.getColumnIndex("Meaning")),
								cursor.getString(cursor.getColumnIndex("LevelTag")),
								cursor.getInt(cursor.getColumnIndex("Know"))==1
							);
		if(cursor != null)
			cursor.close();
		return word;
	}
	
	/**
	 * Picks a random word of the lesson whose Value is not in vocabulary, or null if the lesson
	 * has no other word. For vocabulary {"cat","dog"} the loop builds "?,?," which substring trims
	 * to "?,?", with args [lessonId, "cat", "dog"].
	 */
	public WordModel getRandomWordFromLesson(int lessonId, String[] vocabulary){
		WordModel word = null;
		// one placeholder per excluded word, bound after the lesson id
		String[] args = new String[vocabulary.length + 1];
		args[0] = String.valueOf(lessonId);
		String list = "";
		for(int i = 0; i < vocabulary.length; i++) {
			list += "?,";
			args[i + 1] = String.valueOf(vocabulary[i]);
		}
			
		String query = "SELECT * FROM WordsLessons a left join Words b on a.WordId = b.WordId where LessonId=? " +
				" AND b.Value NOT IN ("+list.substring(0, list.length()-1)+") ORDER BY RANDOM() LIMIT 1";
		Cursor cursor = db.rawQuery(query , args);
		if(cursor != null)
			if(cursor.moveToFirst()) 
					word = new WordModel(
								cursor.getInt(cursor.getColumnIndex("WordId")),
								cursor.getInt(cursor.getColumnIndex("LessonId")),
								cursor.getString(cursor.getColumnIndex("Value")),
								cursor.getString(cursor.getColumnIndex("Pronunciation")),
								cursor.getString(cursor.getColumnIndex("Phonetic")),
								cursor.getString(cursor.getColumnIndex("Meaning")),
								cursor.getString(cursor.getColumnIndex("LevelTag")),
								cursor.getInt(cursor.getColumnIndex("Know"))==1
							);
		if(cursor != null)
			cursor.close();
		return word;
	}
	
	public ArrayList<TableItemModel> getDictionaryWords(String word, boolean byOriginal){
		ArrayList<TableItemModel> list = new ArrayList<>();
		// Wrapping the input in % makes LIKE a substring match; the same pattern is bound to both
		// placeholders.
		String pattern = "%"+word+"%";
		// UNION merges both tables and drops duplicate Value/Meaning pairs; sorting by length of
		// the searched column puts the closest matches first, and at most 10 come back.
		String query = 	"SELECT * from ("+
				"SELECT "+"Value"+","+"Meaning"+" FROM "+"Words"+" WHERE "+(byOriginal?"Value":"Meaning")+
				" LIKE ?"+
				" UNION "+
				"SELECT "+"Value"+","+"Meaning"+" FROM "+"PortalWords"+" WHERE "+(byOriginal?"Value":"Meaning")+
				" LIKE ? ) ORDER BY LENGTH("+(byOriginal?"Value":"Meaning")+") ASC LIMIT 10";
		Cursor cursor = db.rawQuery(query , new String[]{pattern, pattern});
		if(cursor != null)
			if(cursor.moveToFirst()) 
				do {
					list.add(new TableItemModel(
								cursor.getString(cursor.getColumnIndex("Value")),
								cursor.getString(cursor.getColumnIndex("Meaning"))
							));
				} while (cursor.moveToNext());
		if(cursor != null)
			cursor.close();
		return list;
	}
	
	public ArrayList<TableItemModel> getDictionaryHistoryWords(){
		ArrayList<TableItemModel> list = new ArrayList<>();
		// Highest Id first, so the newest entry leads the list.
		String query = 	"SELECT Value, Meaning FROM Dictionary ORDER BY Id DESC";
		Cursor cursor = db.rawQuery(query , null);
		if(cursor != null)
			if(cursor.moveToFirst()) 
				do {
					// The third argument repeats Value.
					list.add(new TableItemModel(
								cursor.getString(cursor.getColumnIndex("Value")),
								cursor.getString(cursor.getColumnIndex("Meaning")),
								cursor.getString(cursor.getColumnIndex("Value"))
							));
				} while (cursor.moveToNext());
		if(cursor != null)
			cursor.close();
		return list;
	}
	
	public void addPortalDictionaryWord(TableItemModel word){
		ContentValues cv = new ContentValues();
		cv.put("Value", word.getWord());
		cv.put("Meaning", word.getMeaning());
		// Inserts without checking for an existing row with the same Value.
		db.insert("PortalWords", null, cv);
	}
	
	public void delPortalDictionaryWord(String word){
		// Removes every portal row whose Value equals the word, not just one.
		db.delete("PortalWords", "Value"+" = ?", new String[]{word});
	}
	
	public void delAllPortalWords(){
		db.delete("PortalWords", null, null);
	}
	
	public void addHistoryWord(TableItemModel word){
		ContentValues cv = new ContentValues();
		cv.put("Value", word.getWord());
		cv.put("Meaning", word.getMeaning());
		db.insert("Dictionary", null, cv);

		// keep the history limited to the 20 newest entries
		if(countDictionaryHistoryWords() > 20){
			removeDictionaryHistoryLastWord();
		}
	}
	
	public int countDictionaryHistoryWords(){
		String query = "SELECT COUNT(*) FROM "+"Dictionary";
		Cursor cursor = db.rawQuery(query , null);
		int count = 0;
		if(cursor != null){
			if(cursor.moveToFirst()) 
				count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Builds "lessonId_position", each zero-padded to two digits: lesson 3, twelfth word gives
	 * "03_12". Uses the first joined row for the word; returns the empty string when the word is
	 * not found, and a position of -1 formats as "-1".
	 */
	public String getSoundTagByWord(String word){
		String soundTag = "";
		String query = "SELECT * FROM WordsLessons a left join Words b on a.WordId = b.WordId WHERE b.Value=? LIMIT 1";
		Cursor cursor = db.rawQuery(query , new String[]{word});
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				int wordId = cursor.getInt(cursor.getColumnIndex("WordId"));
				int lessonId = cursor.getInt(cursor.getColumnIndex("LessonId"));
				int wordPos = countWordPositionInLesson(lessonId, wordId);
				soundTag = String.format("%s_%s", String.format("%02d", lessonId), String.format("%02d", wordPos));
			}
			cursor.close();
		}
		return soundTag;
	}
	
	/**
	 * Position follows the order the rows come back in, as no ORDER BY is given; returns -1 when
	 * the word is not in the lesson.
	 */
	private int countWordPositionInLesson(int lessonId, int wordId){
		String query = "SELECT * FROM WordsLessons WHERE LessonId=?";
		Cursor cursor = db.rawQuery(query , new String[]{String.valueOf(lessonId)});
		if(cursor != null)
			if(cursor.moveToFirst()) 
				do {
					if((cursor.getInt(cursor.getColumnIndex("WordId"))==wordId)) {
						// getPosition is zero-based, so the first row is position 1; the cursor is
						// closed here because the early return skips the close below.
						int position = cursor.getPosition()+1;
						cursor.close();
						return position;
					}
				} while (cursor.moveToNext());	
		if(cursor != null)
			cursor.close();
		return -1;
	}
	
	public void removeDictionaryHistoryLastWord(){
		// Removes the single row with the smallest Id, which is the last one in
		// getDictionaryHistoryWords' Id-descending order.
		String q = "DELETE FROM Dictionary WHERE Id = (SELECT MIN(Id) FROM Dictionary)";
		db.execSQL(q);
	}

	/**
	 * Each question shows the translation and offers the word plus two others from the same
	 * lesson. The second wrong answer excludes both the word and a1, so the three word values
	 * differ. Output order follows HashSet iteration, and randomizeAnswers shuffles the answers
	 * within each question.
	 */
	public List<TestModel> getTestWords(int ammount, String levelTag, Boolean only_unknown){
		List<TestModel> list = new ArrayList<>();
		HashSet<WordModel> words = new HashSet<>();
		// The loop ends only once the set holds ammount elements; a word the set considers equal
		// to one already added does not raise its size.
		while(words.size() < ammount)
			words.add(getRandomWord(levelTag,only_unknown));

		for(WordModel w : words) {
			TestModel model = new TestModel(w.getTranslation());
			String a1 = getRandomWordFromLesson(w.getLessonId(), new String[]{w.getWord()}).getWord();
			String a2 = getRandomWordFromLesson(w.getLessonId(), new String[]{w.getWord(), a1}).getWord();
			model.addAnswer(w.getWord(),true);
			model.addAnswer(a1,false);
			model.addAnswer(a2,false);
			model.randomizeAnswers();
			list.add(model);
		}

		return list;
	}

	/**
	 * Reverse of getTestWords: the prompt is the word and the answers are translations. Exclusion
	 * works on word values, so the two wrong answers come from different words.
	 */
	public List<TestModel> getForeignTestWords(int ammount, String levelTag, Boolean only_unknown){
		List<TestModel> list = new ArrayList<>();
		HashSet<WordModel> words = new HashSet<>();
		while(words.size() < ammount)
			words.add(getRandomWord(levelTag,only_unknown));

		for(WordModel w : words) {
			TestModel model = new TestModel(w.getWord());
			WordModel first = getRandomWordFromLesson(w.getLessonId(), new String[]{w.getWord()});
			String a1 = first.getTranslation();
			String a2 = getRandomWordFromLesson(w.getLessonId(), new String[]{w.getWord(), first.getWord()}).getTranslation();
			model.addAnswer(w.getTranslation(),true);
			model.addAnswer(a1,false);
			model.addAnswer(a2,false);
			model.randomizeAnswers();
			list.add(model);
		}

		return list;
	}
	
	/**
	 * Rejects words whose value or translation contains '(' or ','. With ammount 5 the loop stops
	 * once invalid reaches 51, so the returned list can hold fewer than ammount words.
	 */
	public List<WordModel> getRandomWordsList(int ammount, String levelTag, Boolean only_unknown){
		HashSet<WordModel> words = new HashSet<>();
		List<WordModel> w = new ArrayList<>();
		
		// skip words containing parentheses or commas; give up after too many rejections
		int invalid=0;
		while(words.size() < ammount){
			WordModel word = getRandomWord(levelTag,only_unknown);
			if (word.getWord().indexOf('(') == -1 && word.getTranslation().indexOf('(') == -1 &&
				word.getWord().indexOf(',') == -1 && word.getTranslation().indexOf(',') == -1)
			words.add(word);
			else
				invalid++;
			if(invalid > ammount*10)
				break;
		}
		
		// Copies the set into a list; order follows HashSet iteration, not draw order.
		for(WordModel m : words)
			w.add(m);
		return w;
	}
}
