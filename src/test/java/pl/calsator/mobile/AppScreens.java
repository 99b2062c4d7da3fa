package pl.calsator.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.learning.app.SettingsActivity;
import pl.calsator.mobile.models.LessonsListModel;
import pl.calsator.mobile.models.WordModel;

/**
 * Test helper: opens the app's screens as a user reaches them (a main-menu button, then the
 * screen that LoadIntent starts from its background thread) and reads what they show.
 */
public final class AppScreens {

    private AppScreens() {
    }

    /** Starts the main menu, taps the button and shows the section it opens. */
    public static BaseActivity fromMainMenu(int button) {
        return sectionController(button).get();
    }

    /** As fromMainMenu, keeping the section's controller to drive its life cycle. */
    public static ActivityController<BaseActivity> sectionController(int button) {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(button).performClick();
        Intent intent = started(menu, BaseActivity.class, 400);
        assertNotNull("no section started", intent);
        ActivityController<BaseActivity> section = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        idle();
        return section;
    }

    /** Opens a section directly, as a widget or the drawer names it. */
    public static BaseActivity section(MainMenu section) {
        return show(new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class)
                .putExtra(MainMenuActivity.MAIN_MENU_INDEX, section.getIndex()));
    }

    /** Shows the next BaseActivity that the activity starts. */
    public static BaseActivity next(Activity from) {
        return next(from, BaseActivity.class);
    }

    /** Shows the next activity of the class that the activity starts. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = started(from, cls, 400);
        assertNotNull("no " + cls.getSimpleName() + " started", intent);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    public static BaseActivity show(Intent intent) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The intent for the class started last, waiting up to tries × 25 ms for it; other started
     * intents (such as the speech engine check) are passed over. Null if none comes.
     */
    public static Intent started(Activity from, Class<?> cls, int tries) {
        for (int i = 0; i < tries; i++) {
            idle();
            for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && cls.getName().equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
            sleep();
        }
        return null;
    }

    /**
     * Answers the voice-data check the screen started with a pass and lets the engine report it
     * is ready; returns the engine.
     */
    public static TextToSpeech voiceReady(Activity screen) {
        ShadowActivity.IntentForResult check;
        do {
            check = shadowOf(screen).getNextStartedActivityForResult();
        } while (!TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(check.intent.getAction()));
        shadowOf(screen).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** Picks the item with the given title from the menu dialog shown last. */
    public static void pickMenuItem(String title) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                shadowOf(items).performItemClick(i);
                idle();
                return;
            }
        }
        fail("no menu item " + title);
    }

    /** Taps the row of the preference with the key in the settings list. */
    public static void clickPreference(SettingsActivity settings, String key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        fail("no row for " + key);
    }

    /** Runs the main looper until the condition holds, letting background work go on between. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        fail("timed out");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every lesson word in the database as the screens read it, with its known mark. */
    public static List<WordModel> shippedWords() {
        List<WordModel> words = new ArrayList<>();
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        for (LessonsListModel lesson : db.getLessonsByLevel("ALL")) {
            words.addAll(db.getLessonWords(lesson.getId(), false));
        }
        db.close();
        return words;
    }

    /** The drawable resource the view shows (an ImageView's image, else its background). */
    public static int drawn(View view) {
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground())
                .getCreatedFromResId();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the view with the id in the list's row at the position. */
    public static String rowText(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
