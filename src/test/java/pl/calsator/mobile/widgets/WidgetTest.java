/*
 * Drives the dictionary widget and the open-dictionary widget through Robolectric's shadow
 * AppWidgetManager. Each widget is created with the initial layout read from its
 * appwidget-provider XML, and buttons are clicked on the rendered views. Creating dictionary
 * widgets, or pressing their ok button, queues a start of DictionaryWidgetService. runService must
 * consume that start before the word can be read from a widget. Drawn words are checked against
 * the shipped lesson words.
 */
package pl.calsator.mobile.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.calsator.mobile.AppScreens.shippedWords;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import pl.calsator.mobile.AppScreens;
import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.fragments.DictionaryFragment;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.WordModel;
import pl.calsator.mobile.services.DictionaryWidgetService;

/**
 * The two home-screen widgets, set up from the provider XMLs the manifest names and clicked as a
 * user would.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Both fields are shared by the helpers; widgets is the manager whose shadow creates, renders
     * and clicks the widgets.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);

    @Test
    public void showsARandomWordItsTranslationANewWordAndOpensTheMenu() throws Exception {
        // Two widgets are created so the test can check that one service run updates both with the
        // same word.
        int[] ids = shadowOf(widgets).createWidgets(DictionaryWidgetProvider.class,
                initialLayoutOf(DictionaryWidgetProvider.class), 2);
        runService();

        Map<String, String> translations = allWords();
        String word = text(ids[0], R.id.wordOfTheDay);
        assertNotNull("not a word of the lessons: " + word, translations.get(word));
        assertEquals(word, text(ids[1], R.id.wordOfTheDay));

        // The no button swaps the word for its translation on both widgets at once, with no
        // service run in between.
        click(ids[0], R.id.noButton);
        assertEquals(translations.get(word), text(ids[0], R.id.wordOfTheDay));
        assertEquals(translations.get(word), text(ids[1], R.id.wordOfTheDay));

        // The ok button queues another service start; the new word only has to be a lesson word,
        // since it may repeat the old one.
        click(ids[1], R.id.okButton);
        runService();
        assertNotNull(translations.get(text(ids[1], R.id.wordOfTheDay)));

        // This button leads to MainMenuActivity, while the open-dictionary widget's button goes to
        // BaseActivity on the dictionary entry.
        click(ids[0], R.id.openDictionaryButton);
        assertEquals(MainMenuActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withOnlyUnknownWordsSetTheWidgetDrawsAWordNotYetKnown() throws Exception {
        // Lessons are numbered from 1 with no gap, so the loop marks each lesson known until
        // getLessonById returns null.
        DBAdapter db = new DBAdapter(app).open();
        for (int lesson = 1; db.getLessonById(lesson) != null; lesson++) {
            db.setAllWordsKnowledge(lesson, true);
        }
        // After that, the word at index 3 of lesson 2's getLessonWords(2, false) list is the only
        // one set back to unknown.
        WordModel unknown = db.getLessonWords(2, false).get(3);
        db.setWordKnowledge(unknown.getWordId(), false);
        db.close();
        // commit writes the preference at once, so the service sees test_only_unknown when it
        // runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("test_only_unknown", true).commit();

        int id = shadowOf(widgets).createWidget(DictionaryWidgetProvider.class,
                initialLayoutOf(DictionaryWidgetProvider.class));
        runService();

        // Only one word is left unknown, so the draw always gives that exact word.
        assertEquals(unknown.getWord(), text(id, R.id.wordOfTheDay));

        // Once that word is known too, no word is left: the widget keeps the one it shows.
        db.open().setWordKnowledge(unknown.getWordId(), true);
        db.close();
        click(id, R.id.okButton);
        runService();
        assertEquals(unknown.getWord(), text(id, R.id.wordOfTheDay));
    }

    @Test
    public void theOpenDictionaryWidgetOpensTheDictionary() throws Exception {
        // This provider needs no service run: its layout is ready to click as soon as the widget
        // is created.
        int id = shadowOf(widgets).createWidget(OpenDictionaryWidgetProvider.class,
                initialLayoutOf(OpenDictionaryWidgetProvider.class));

        click(id, R.id.openDictionaryButton);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), started.getComponent().getClassName());
        // The -1 default makes a missing MENU_INDEX extra fail the comparison instead of passing
        // by chance.
        assertEquals(MainMenu.DICTIONARY.getIndex(), started.getIntExtra("MENU_INDEX", -1));
        // The started intent is shown so the test can check the fragment placed in the container.
        BaseActivity activity = AppScreens.show(started);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof DictionaryFragment);
    }

    /** The layout the system puts up first: the provider XML named in the manifest. */
    private int initialLayoutOf(Class<?> provider) throws Exception {
        // The receiver's meta-data under META_DATA_APPWIDGET_PROVIDER holds the resource id of the
        // provider XML.
        int xml = app.getPackageManager().getReceiverInfo(new ComponentName(app, provider),
                PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        XmlResourceParser parser = app.getResources().getXml(xml);
        // Skips START_DOCUMENT and anything before the root, so getName reads the root element.
        while (parser.getEventType() != XmlResourceParser.START_TAG) {
            parser.next();
        }
        assertEquals("appwidget-provider", parser.getName());
        // Returns the android:initialLayout resource id, or 0 if the attribute is missing.
        return parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
    }

    /** Runs the service the provider asked for, as the system would. */
    private void runService() {
        // Consumes the queued service start and checks that it targets DictionaryWidgetService and
        // carries the ids of every dictionary widget now present.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DictionaryWidgetService.class.getName(), started.getComponent().getClassName());
        assertArrayEquals(widgets.getAppWidgetIds(new ComponentName(app, DictionaryWidgetProvider.class)),
                started.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        // The service is created and given one start command with flags 0 and start id 1, then
        // read back for the foreground and stop checks.
        DictionaryWidgetService service = Robolectric.buildService(DictionaryWidgetService.class, started)
                .create().startCommand(0, 1).get();
        // Started with startForegroundService, it must enter the foreground; it stops once done.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void click(int widgetId, int viewId) {
        // Idling the main looper runs the work the click posted, such as broadcasts and activity
        // starts, before the test reads the result.
        shadowOf(widgets).getViewFor(widgetId).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int widgetId, int viewId) {
        View view = shadowOf(widgets).getViewFor(widgetId);
        // Reads the rendered view's current text, so it reflects the most recent update.
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    /**
     * Maps each shipped word to its translation; when two words share the same text, the later
     * translation wins.
     */
    private static Map<String, String> allWords() {
        Map<String, String> words = new HashMap<String, String>();
        for (WordModel word : shippedWords()) {
            words.put(word.getWord(), word.getTranslation());
        }
        return words;
    }
}
