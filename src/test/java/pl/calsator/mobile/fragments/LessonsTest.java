/*
 * Each test first writes word knowledge straight into the app database through DBAdapter, with
 * markKnown or setAllWordsKnowledge. It then checks the screens reached from the main menu:
 * progress percentages, level rings, lesson and category lists, action bar titles and the first
 * word of an opened lesson. A screen already on display only shows database changes after a pause
 * and resume, which is why two tests keep its ActivityController. Native graphics mode lets ring()
 * draw a level's progress drawable into a real bitmap so that single pixels can be checked. The
 * list helpers read rows by child index, so they see only rows that have been laid out.
 */
package pl.calsator.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.calsator.mobile.AppScreens.drawn;
import static pl.calsator.mobile.AppScreens.fromMainMenu;
import static pl.calsator.mobile.AppScreens.idle;
import static pl.calsator.mobile.AppScreens.next;
import static pl.calsator.mobile.AppScreens.pickMenuItem;
import static pl.calsator.mobile.AppScreens.sectionController;
import static pl.calsator.mobile.AppScreens.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.WordModel;
import pl.calsator.mobile.view.CircularProgressDrawable;

/**
 * Lessons on the shipped data: progress and Continue on the main menu, lessons by level and by
 * category, and marking a whole lesson from the lesson list's context menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonsTest {

    @Test
    public void mainMenuShowsTheLevelLastWorkedOnAndContinueOpensItsLesson() throws Exception {
        // setup() runs the menu through create, start and resume. With no word known yet, Continue
        // names the first quick start lesson.
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        View menu = controller.get().getWindow().getDecorView();
        assertEquals("Poziom Szybki start, lekcja: Powitania i zwroty", text(menu, R.id.continueLearningSub));

        // Lesson 1 is marked first and lesson 3 after the pause, so lesson 3 (Rodzina) is the
        // lesson last worked on, and both the level line and Continue must point at it.
        markKnown(1, 1);
        Thread.sleep(1100); // the audit stamp counts whole seconds
        markKnown(3, 3);
        // The menu only rereads progress when it resumes, so without this cycle the assertions
        // below would still see the first state.
        controller.pause().resume();
        assertEquals("15%", text(menu, R.id.learningProgressText));
        assertEquals("Twój poziom: A1 – początkujący", text(menu, R.id.progressInfoText));
        assertEquals("Poziom A1 – początkujący, lekcja: Rodzina", text(menu, R.id.continueLearningSub));

        menu.findViewById(R.id.ContinueButton).performClick();
        BaseActivity lesson = next(controller.get());
        assertEquals("Rodzina", lesson.getSupportActionBar().getTitle());
        assertEquals("mãe", text(lesson, R.id.word));
    }

    @Test
    public void levelsShowEachLevelsProgressRingAndOpenItsLessonsAndWordCards() {
        markKnown(1, 10);
        markKnown(3, 5);
        BaseActivity levels = fromMainMenu(R.id.LessonsButton);
        View screen = shown(levels).getView();
        // Worked numbers: 10 known words in quick start's 20 give 50%, and 5 in A1B's 20 give 25%
        // (the lesson list title later shows 5/20). The 15 known words together come to 25% for
        // ALL.
        assertEquals("50%", text(screen.findViewById(R.id.item_SS), R.id.percent));
        assertEquals("25%", text(screen.findViewById(R.id.item_A1B), R.id.percent));
        assertEquals("0%", text(screen.findViewById(R.id.item_A2B), R.id.percent));
        assertEquals("25%", text(screen.findViewById(R.id.item_ALL), R.id.percent));
        // On this data the B1B row is expected to stay hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.B1B).getVisibility());
        // The ring fills clockwise from the top: its right half for SS, nothing for A2B.
        int green = levels.getResources().getColor(R.color.green);
        int gray = levels.getResources().getColor(R.color.light_gray);
        Bitmap ss = ring(screen.findViewById(R.id.item_SS));
        // In the 100 by 100 bitmap, x 98 at mid-height lies near the right edge and x 1 near the
        // left edge, so the two points test opposite halves of the ring.
        assertEquals(green, ss.getPixel(98, 50));
        assertEquals(gray, ss.getPixel(1, 50));
        assertEquals(gray, ring(screen.findViewById(R.id.item_A2B)).getPixel(98, 50));

        screen.findViewById(R.id.A1B).performClick();
        BaseActivity list = next(levels);
        ListView lessons = list.findViewById(R.id.listView);
        // A1B holds two lessons. Rodzina has 5 of its 10 words known, so it shows 50 with an
        // orange dot, while the untouched Jedzenie i picie gets a blue dot.
        assertEquals(Arrays.asList("Rodzina", "Jedzenie i picie"), names(lessons));
        assertEquals("Lekcje (5/20)", list.getSupportActionBar().getTitle());
        assertEquals(50, progress(lessons, 0));
        assertEquals(R.drawable.button_round_orange, dot(lessons, 0));
        assertEquals(R.drawable.button_round_blue, dot(lessons, 1));

        lessons.getChildAt(1).performClick();
        BaseActivity lesson = next(list);
        assertEquals("Jedzenie i picie", lesson.getSupportActionBar().getTitle());
        assertEquals("pão", text(lesson, R.id.word));
    }

    @Test
    public void optionsItemSwitchesToCategoriesWhichOpenTheirLessons() {
        markKnown(3, 10);
        BaseActivity levels = fromMainMenu(R.id.LessonsButton);
        // The options item is fired by its raw id. The fragment swap only lands after idle(), so
        // shown() must not be called before it.
        levels.getToolbar().getMenu().performIdentifierAction(102, 0);
        idle();
        assertTrue(shown(levels) instanceof LessonsCategoriesFragment);
        ListView categories = levels.findViewById(R.id.listView);
        // The third category holds lessons 3 and 4 (see the list opened below), so 10 known words
        // out of its 20 give 50.
        assertEquals(Arrays.asList("Dom i miasto", "Podstawy", "Życie codzienne"), names(categories));
        assertEquals(50, progress(categories, 2));

        categories.getChildAt(2).performClick();
        BaseActivity list = next(levels);
        assertEquals(Arrays.asList("Rodzina", "Jedzenie i picie"), names(list.findViewById(R.id.listView)));
        assertEquals("Lekcje (10/20)", list.getSupportActionBar().getTitle());

        // The choice is kept: Lessons opens on the categories now, whose item switches back.
        BaseActivity again = fromMainMenu(R.id.LessonsButton);
        // This screen is a fresh activity, so finding the categories fragment here shows that the
        // choice outlived the earlier screen.
        assertTrue(shown(again) instanceof LessonsCategoriesFragment);
        again.getToolbar().getMenu().performIdentifierAction(102, 0);
        idle();
        assertTrue(shown(again) instanceof LessonsLevelsFragment);
    }

    @Test
    public void contextMenuMarksAWholeLessonKnownOrUnknownAndOpensIt() {
        // The controller is kept so that the levels screen can be paused and resumed later, after
        // the lesson list has changed the database.
        ActivityController<BaseActivity> levels = sectionController(R.id.LessonsButton);
        levels.get().findViewById(R.id.FastStart).performClick();
        BaseActivity list = next(levels.get());
        ListView lessons = list.findViewById(R.id.listView);
        assertEquals(Arrays.asList("Powitania i zwroty", "Liczby"), names(lessons));

        // Marking all of lesson 1 raises the title to 10/20 and the row to 100 with a green dot.
        // After a resume, the levels screen shows quick start at 50%.
        pick(lessons, 0, "Znam wszystkie słowa");
        assertEquals("Lekcje (10/20)", list.getSupportActionBar().getTitle());
        assertEquals(100, progress(lessons, 0));
        assertEquals(R.drawable.button_round_green, dot(lessons, 0));
        levels.pause().resume();
        assertEquals("50%", text(levels.get().findViewById(R.id.item_SS), R.id.percent));

        // Marking none takes the whole lesson back to 0, undoing the step above.
        pick(lessons, 0, "Nie znam żadnego słowa");
        assertEquals("Lekcje (0/20)", list.getSupportActionBar().getTitle());
        assertEquals(0, progress(lessons, 0));

        pick(lessons, 1, "Otwórz");
        BaseActivity lesson = next(list);
        assertEquals("Liczby", lesson.getSupportActionBar().getTitle());
        assertEquals("um", text(lesson, R.id.word));
    }

    /** Opens the row's menu with its button and picks the item of that title. */
    private static void pick(ListView list, int row, String title) {
        // The row's own menu button opens the context menu. pickMenuItem then chooses an entry by
        // its visible Polish title, so a changed title string breaks this lookup.
        list.getChildAt(row).findViewById(R.id.rowMenu).performClick();
        pickMenuItem(title);
    }

    private static void markKnown(int lessonId, int count) {
        // The adapter is opened on the application context, so it does not depend on any activity.
        // It is closed before returning so that later screens open the database on their own.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        // The first count words, in the order getLessonWords returns them, are marked known. A
        // count above the lesson's size makes get throw IndexOutOfBoundsException.
        List<WordModel> words = db.getLessonWords(lessonId, false);
        for (int i = 0; i < count; i++) {
            db.setWordKnowledge(words.get(i).getWordId(), true);
        }
        db.close();
    }

    private static Fragment shown(BaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // getChildCount covers only the rows laid out, which is enough for the two or three row
        // lists checked here.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.lessonName));
        }
        return names;
    }

    private static int progress(ListView list, int row) {
        return ((ProgressBar) list.getChildAt(row).findViewById(R.id.progressBar)).getProgress();
    }

    /** The drawable resource of the row's completion dot. */
    private static int dot(ListView list, int row) {
        return drawn(list.getChildAt(row).findViewById(R.id.level));
    }

    private static Bitmap ring(View levelItem) {
        Drawable drawable = ((ImageView) levelItem.findViewById(R.id.progress)).getDrawable();
        assertTrue(drawable instanceof CircularProgressDrawable);
        // The drawable is drawn off screen at a fixed 100 by 100 size, so the pixel coordinates
        // used in the tests match whatever the layout size is.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
