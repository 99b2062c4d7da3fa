/*
 * Robolectric tests for the word of the day: WordOfTheDay.set schedules a repeating alarm, and its
 * PendingIntent and the notification's PendingIntents are fired through fire, which sends them and
 * idles the main looper so AlarmReceiver runs. postWordOfTheDay combines these steps and returns
 * the notification posted under AlarmReceiver.NOTIFID. The word shown is then read back from the
 * intents' lesson and word ids and checked against the shipped data, the known mark and the lesson
 * screen that is started. All tests use the default shared preferences of the application.
 */
package pl.calsator.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.calsator.mobile.AppScreens.shippedWords;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

import pl.calsator.mobile.AppScreens;
import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.fragments.WordPagerFragment;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.WordModel;

/**
 * The word of the day: the daily alarm, the notification it posts and that notification's actions,
 * each delivered to AlarmReceiver as the system delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class WordOfTheDayTest {

    /**
     * One day in milliseconds, 86,400,000, the interval the alarm must repeat at.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void theDailyAlarmPostsAWordOfTheCategoryWithKnowAndDontKnowActions() throws Exception {
        // With the category set to "A1B", the posted word must carry that level tag.
        prefs().edit().putString("wotd_category", "A1B").commit();

        Notification notification = postWordOfTheDay();
        assertNotNull(notification);
        assertEquals("notif_id", notification.getChannelId());
        // The notification is posted on the "notif_id" channel, and that channel is created with
        // high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                notifications.getNotificationChannel("notif_id").getImportance());
        assertEquals("Słowo dnia", notification.extras.getString(Notification.EXTRA_TITLE));

        assertEquals(2, notification.actions.length);
        assertEquals("Znam", notification.actions[0].title.toString());
        assertEquals("Nie znam", notification.actions[1].title.toString());
        // getSavedIntent exposes the intent each PendingIntent wraps, so the extras can be read
        // without sending it.
        Intent know = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Intent dontKnow = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();

        // Every action carries the shown word and the lesson it belongs to.
        WordModel word = wordOf(know);
        assertNotNull(word);
        assertEquals("A1B", word.getLevelTag());
        assertEquals(word.getWord() + " - " + word.getTranslation(),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        for (Intent action : new Intent[] {dontKnow, open}) {
            assertEquals(word.getWordId(), action.getIntExtra(AlarmReceiver.WORD_ID, 0));
            assertEquals(word.getLessonId(), action.getIntExtra(AlarmReceiver.LESSON_ID, 0));
        }
    }

    @Test
    public void theAlarmIsSetForTheNextWotdHourAndRepeatsDaily() {
        long now = System.currentTimeMillis();
        // Two hours ahead is still to come today; two hours ago has passed and moves to tomorrow.
        assertAlarmAfter(now + 2 * 60 * 60 * 1000, now, 2 * 60 * 60 * 1000);
        assertAlarmAfter(now - 2 * 60 * 60 * 1000, now, 22 * 60 * 60 * 1000);
    }

    /**
     * Stores the hour and minute of at as "H:M", schedules, and checks the alarm type, the daily
     * interval, the hour and minute, zero seconds and the delay from now.
     */
    private void assertAlarmAfter(long at, long now, long expectedDelay) {
        Calendar hour = Calendar.getInstance();
        hour.setTimeInMillis(at);
        prefs().edit().putString("wotd_hour",
                hour.get(Calendar.HOUR_OF_DAY) + ":" + hour.get(Calendar.MINUTE)).commit();

        new WordOfTheDay(app).set();

        ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(DAY, alarm.getIntervalMs());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour.get(Calendar.HOUR_OF_DAY), trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(hour.get(Calendar.MINUTE), trigger.get(Calendar.MINUTE));
        assertEquals(0, trigger.get(Calendar.SECOND));
        long delay = alarm.getTriggerAtMs() - now;
        // The seconds of at are dropped, so the trigger can come up to a minute before at; hence
        // the two-minute lower slack, with two seconds allowed above the expected delay.
        assertTrue("delay " + delay, delay > expectedDelay - 2 * 60 * 1000 && delay <= expectedDelay + 2000);
    }

    @Test
    public void noNotificationWhenTheWordOfTheDayIsSwitchedOff() throws Exception {
        prefs().edit().putBoolean("wotd_show", false).commit();
        // set still schedules the alarm when wotd_show is off; the firing below is what must post
        // nothing.
        new WordOfTheDay(app).set();

        fire(shadowOf(alarms()).getNextScheduledAlarm().operation);

        assertNull(shadowOf(notifications).getNotification(AlarmReceiver.NOTIFID));
    }

    @Test
    public void knowAndDontKnowStoreTheMarkCloseTheNotificationAndOpenTheLesson() throws Exception {
        Notification notification = postWordOfTheDay();
        WordModel word = wordOf(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        assertFalse(word.getKnow());

        // The know action stores the mark, cancels the notification and starts the word's lesson.
        fire(notification.actions[0].actionIntent);
        assertTrue(reload(word).getKnow());
        assertNull(shadowOf(notifications).getNotification(AlarmReceiver.NOTIFID));
        assertOpensLessonAt(word, shadowOf(app).getNextStartedActivity());

        // The notification is already cancelled, but the PendingIntent is still held and can be
        // sent, storing the unknown mark again.
        fire(notification.actions[1].actionIntent);
        assertFalse(reload(word).getKnow());
        assertOpensLessonAt(word, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tappingTheNotificationShowsTheWordInItsLesson() throws Exception {
        Notification notification;
        WordModel word;
        // Each post picks a word anew, so it is reposted until the word is not first in its lesson
        // and the pager has to move away from page 0.
        do {
            // A word that is not first in its lesson, so the pager must move to it.
            notification = postWordOfTheDay();
            word = wordOf(shadowOf(notification.contentIntent).getSavedIntent());
        } while (isFirstInItsLesson(word));

        fire(notification.contentIntent);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertOpensLessonAt(word, started);
        // show starts the activity from the recorded intent, so the fragment and pager can be
        // inspected.
        BaseActivity activity = AppScreens.show(started);
        WordPagerFragment pager = (WordPagerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        ViewPager viewPager = pager.getView().findViewById(R.id.pager);
        // instantiateItem for the current item hands back the page the pager is showing, whose
        // views hold the word.
        android.support.v4.app.Fragment page = (android.support.v4.app.Fragment)
                viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        assertEquals(word.getWord(), AppScreens.text(page.getView(), R.id.word));
        assertEquals(word.getTranslation(), AppScreens.text(page.getView(), R.id.translation));
        assertEquals(lessonName(word), activity.getSupportActionBar().getTitle().toString());
    }

    private Notification postWordOfTheDay() throws Exception {
        new WordOfTheDay(app).set();
        fire(shadowOf(alarms()).getNextScheduledAlarm().operation);
        return shadowOf(notifications).getNotification(AlarmReceiver.NOTIFID);
    }

    /**
     * The lesson screen is a BaseActivity told by extras which fragment to show, which lesson and
     * word to open and which title to use.
     */
    private void assertOpensLessonAt(WordModel word, Intent started) {
        assertEquals(BaseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(WordPagerFragment.class.getName(), started.getStringExtra(BaseActivity.FragmentObjectTag));
        assertEquals(word.getLessonId(), started.getIntExtra(WordPagerFragment.LESSON_ID, 0));
        assertEquals(word.getWordId(), started.getIntExtra(WordPagerFragment.WORD_ID, 0));
        assertEquals(lessonName(word), started.getStringExtra(WordPagerFragment.PAGE_TITLE));
    }

    /** Sends the pending intent as the system does and lets the receiver run. */
    private static void fire(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A missing extra reads as 0, and no word is found for it, so the result is null.
     */
    private WordModel wordOf(Intent action) {
        return find(action.getIntExtra(AlarmReceiver.LESSON_ID, 0), action.getIntExtra(AlarmReceiver.WORD_ID, 0));
    }

    private static boolean isFirstInItsLesson(WordModel word) {
        // The first shipped word with the same lesson id is taken as the lesson's first word; the
        // word itself is in the list, so get always finds one.
        return shippedWords().stream().filter(w -> w.getLessonId() == word.getLessonId())
                .findFirst().get().getWordId() == word.getWordId();
    }

    private static WordModel reload(WordModel word) {
        return find(word.getLessonId(), word.getWordId());
    }

    /**
     * Both the lesson id and the word id must match; null is returned when nothing does.
     */
    private static WordModel find(int lessonId, int wordId) {
        for (WordModel word : shippedWords()) {
            if (word.getLessonId() == lessonId && word.getWordId() == wordId) {
                return word;
            }
        }
        return null;
    }

    private String lessonName(WordModel word) {
        // The adapter is opened for one lookup and closed in finally even when the lookup throws.
        DBAdapter db = new DBAdapter(app).open();
        try {
            return db.getLessonById(word.getLessonId()).getName();
        } finally {
            db.close();
        }
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }
}
