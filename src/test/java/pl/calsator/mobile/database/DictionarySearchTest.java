/*
 * Exercises the dictionary queries on a DBAdapter under Robolectric, opening it and storing two
 * portal words before each test and closing it after. getDictionaryWords with false searches
 * meanings and with true searches words. Lesson and portal entries are merged with no duplicates,
 * at most ten rows come back, and they are ordered by the length of the searched side. The history
 * test adds twenty-two entries and expects only the newest twenty, newest first.
 */
package pl.calsator.mobile.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.calsator.mobile.models.TableItemModel;

/**
 * The rules under the dictionary screen: what a search returns in each direction, over the lesson
 * words and the portal words, and how long the history is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionarySearchTest {

    private DBAdapter db;

    @Before
    public void setUp() {
        db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        // As the portal's word download stores them.
        db.delAllPortalWords();
        // cálice is only a portal word, while café is also a lesson word, so one search can show a
        // portal-only hit and a shared entry returned once.
        db.addPortalDictionaryWord(new TableItemModel("cálice", "kieliszek"));
        db.addPortalDictionaryWord(new TableItemModel("café", "kawa"));
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void searchJoinsBothWordListsOnceEachAtMostTenShortestFirstOnTheSideOfItsDirection() {
        // café – kawa is both a lesson word and a portal word.
        assertEquals(Collections.singletonList("café"), words(db.getDictionaryWords("kaw", false)));
        // The one-letter query must match at least ten entries, so the result stops at the cap.
        List<TableItemModel> many = db.getDictionaryWords("a", false);
        assertEquals(10, many.size());
        // Each neighbouring pair must have a non-decreasing meaning length; entries of equal
        // length may come in either order.
        for (int i = 1; i < many.size(); i++) {
            assertTrue(many.get(i - 1).getMeaning().length() <= many.get(i).getMeaning().length());
        }

        assertEquals(Collections.singletonList("cálice"), words(db.getDictionaryWords("cáli", true)));
        // The word direction ignores meanings: kieliszek is cálice's meaning, yet nothing is
        // found.
        assertEquals(Collections.emptyList(), words(db.getDictionaryWords("kielisz", true)));
        // And the meaning direction ignores words.
        assertEquals(Collections.emptyList(), words(db.getDictionaryWords("cáli", false)));
    }

    @Test
    public void historyKeepsTheTwentyNewestWordsNewestFirst() {
        // Two more than the history keeps, so palavra1 and palavra2 must drop out.
        for (int i = 1; i <= 22; i++) {
            db.addHistoryWord(new TableItemModel("palavra" + i, "słowo" + i));
        }

        List<TableItemModel> history = db.getDictionaryHistoryWords();
        assertEquals(20, history.size());
        assertEquals("palavra22", history.get(0).getWord());
        assertEquals("słowo22", history.get(0).getMeaning());
        // With 22 added and 20 kept, newest first, the last row is number 3.
        assertEquals("palavra3", history.get(19).getWord());
    }

    /**
     * Keeps only each item's word, in order, so results compare as plain string lists.
     */
    private static List<String> words(List<TableItemModel> items) {
        List<String> words = new ArrayList<>();
        for (TableItemModel item : items) {
            words.add(item.getWord());
        }
        return words;
    }
}
