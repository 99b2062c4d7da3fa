/*
 * Handles the broadcasts behind the word-of-the-day notification. The daily SHOW_WORD alarm set by
 * WordOfTheDay draws a random word from the chosen category and posts a notification. That
 * notification's buttons and body send KNOW_ACTION, DONTKNOW_ACTION or OPEN_APP back to this same
 * receiver, carrying the word and lesson ids as extras. The two answer actions store whether the
 * word is known and dismiss the notification, and all three open the word pager on that lesson.
 * onReceive opens one DBAdapter per broadcast and shares it with openApplication, while
 * getRandomWord opens its own.
 */
package pl.calsator.mobile.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.fragments.WordPagerFragment;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.LessonModel;
import pl.calsator.mobile.models.WordModel;
import pl.calsator.mobile.tools.Tools;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Fetched lazily in showNotification and used there only to look up or create the channel; the
	 * notification itself is posted through NotificationManagerCompat.
	 */
	private NotificationManager notifManager;
	/**
	 * Shared by all three button PendingIntents with FLAG_CANCEL_CURRENT. They still coexist
	 * because pending intents are matched on request code plus intent identity (action,
	 * component), and each one has a different action; extras do not count toward that match.
	 */
	public static final int REQUEST_CODE = 10000;
	/**
	 * The notification is posted and cancelled under this id, so a later word replaces the earlier
	 * notification instead of stacking beside it.
	 */
	public static final int NOTIFID = 1;
	public static final String WORD_ID = "word_id";
	public static final String LESSON_ID = "lesson_id";
	public static final String KNOW_ACTION = "know_word";
	public static final String DONTKNOW_ACTION = "dont_know_word";
	public static final String OPEN_APP = "open_app";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action;
		action = intent.getAction();
		// Both ids stay 0 when the broadcast carries no extras, as with the SHOW_WORD alarm, whose
		// branch does not use them.
		int wordId = 0;
		int lessonId = 0;

		if (intent.hasExtra(WORD_ID))
			wordId = intent.getExtras().getInt(WORD_ID);
			
		if (intent.hasExtra(WORD_ID))
		    lessonId = intent.getExtras().getInt(LESSON_ID);
		
		// Opened before dispatch and closed only after whichever branch ran, because
		// openApplication reads the lesson through this same adapter.
		DBAdapter db = new DBAdapter(context);
		db.open();


		Log.d("WOD", "action " + action);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The alarm fires every day regardless; the notification appears only when
		// Tools.showWordOfTheDay allows it for this context.
		if (WordOfTheDay.SHOW_WORD.equals(action))
			if (Tools.showWordOfTheDay(context)) {
				showNotification(
						context,
						Tools.getWordOfTheDayCategory(context));
			}

		if (KNOW_ACTION.equals(action)) {
			db.setWordKnowledge(wordId, true);
			// The answer came from the notification, so it is removed before the app opens.
			nm.cancel(NOTIFID);
			openApplication(context, db, wordId, lessonId);
		}
		if (DONTKNOW_ACTION.equals(action)) {
			db.setWordKnowledge(wordId, false);
			nm.cancel(NOTIFID);
			openApplication(context, db, wordId, lessonId);
		}

		if (OPEN_APP.equals(action)) {			
			openApplication(context, db, wordId, lessonId);
		}		

		db.close();

	}

	private void openApplication(Context context, DBAdapter db, int wordId, int lessonId) {
		// The lesson id and name read here are what the pager receives, rather than the raw id
		// from the extras.
		LessonModel lesson = db.getLessonById(lessonId);		
		
		Intent beginOfApp = new Intent(context, BaseActivity.class);
		// A receiver context is not an activity, so starting an activity from it requires
		// FLAG_ACTIVITY_NEW_TASK.
		beginOfApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		beginOfApp.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
		// BaseActivity is told by class name which fragment to host; the lesson id, word id and
		// lesson name follow under WordPagerFragment's own keys.
		beginOfApp.putExtra(BaseActivity.FragmentObjectTag, WordPagerFragment.class.getName());
		beginOfApp.putExtra(WordPagerFragment.LESSON_ID, lesson.getId());
		beginOfApp.putExtra(WordPagerFragment.WORD_ID, wordId);
		beginOfApp.putExtra(WordPagerFragment.PAGE_TITLE, lesson.getName());
		context.startActivity(beginOfApp);

		// Close notification window
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.sendBroadcast(it);
	}

	private void showNotification(final Context context,
			final String wordOfTheDayCategory) {
		// Uses a fresh adapter, not the one onReceive opened; with no matching word nothing is
		// posted.
		final WordModel word = getRandomWord(context, wordOfTheDayCategory);

		if(word == null)
			return;
		

		
		PendingIntent knowIntent, dontknowIntent;
	    
		// Each button's intent targets this receiver with the word and lesson ids, so the answer
		// comes back through onReceive.
		Intent know = new Intent(context, AlarmReceiver.class);
		know.setAction(KNOW_ACTION);
		know.putExtra(WORD_ID, word.getWordId());
		know.putExtra(LESSON_ID, word.getLessonId());
		knowIntent = PendingIntent.getBroadcast(context, REQUEST_CODE,
				know, PendingIntent.FLAG_CANCEL_CURRENT);
		
		Intent dontKnow = new Intent(context, AlarmReceiver.class);
		dontKnow.setAction(DONTKNOW_ACTION);
		dontKnow.putExtra(WORD_ID, word.getWordId());
		dontKnow.putExtra(LESSON_ID, word.getLessonId());
		dontknowIntent = PendingIntent.getBroadcast(context, REQUEST_CODE,
				dontKnow, PendingIntent.FLAG_CANCEL_CURRENT);
			
		
		Intent openDictionary = new Intent(context, AlarmReceiver.class);
		openDictionary.setAction(OPEN_APP);
		openDictionary.putExtra(WORD_ID, word.getWordId());
		openDictionary.putExtra(LESSON_ID, word.getLessonId());
		PendingIntent openDictionaryIntent = PendingIntent.getBroadcast(
				context, REQUEST_CODE, openDictionary, PendingIntent.FLAG_CANCEL_CURRENT);
		
			
		NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
				.setHintHideIcon(false)
				.setBackground(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.wear_background));

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(word.getWord() + " - " + word.getTranslation());
	
	    NotificationCompat.Builder notificationBuilder;
		
		if (notifManager == null)
		   notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// From Android O on, a notification needs a channel. The channel is created only the first
		// time, and its vibration settings stick from then on. Before O, the channel id given to
		// the builder is ignored, and the sound is set explicitly with the default notification
		// ringtone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {			
			
			final String CHANNEL_ID = "notif_id";	
	        NotificationChannel mChannel = notifManager.getNotificationChannel(CHANNEL_ID);
	        if (mChannel == null)
	        {
	        	mChannel = new NotificationChannel(CHANNEL_ID, "Word Of The Day Notification", NotificationManager.IMPORTANCE_HIGH);
	            mChannel.enableVibration(true);	            
	            mChannel.setVibrationPattern(new long[] { 100,200,300,400,500,400,300,200,400 });
	            notifManager.createNotificationChannel(mChannel);
	        }
			   
	        notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

			Intent openMenu = new Intent(context, MainMenuActivity.class);			
			openMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    
			PendingIntent openMenuIntent = PendingIntent.getActivity(context, 0, openMenu, 0);

			// setContentIntent is called twice in this chain and the builder keeps the later
			// value, so tapping the body sends OPEN_APP through openDictionaryIntent.
			notificationBuilder.setContentTitle(context.getString(R.string.wotd_title))
			    	.setSmallIcon(R.drawable.ic_launcher)
			    	.setContentText(word.getWord() + " - " + word.getTranslation())
			    	.setDefaults(Notification.DEFAULT_ALL)
			    	.setAutoCancel(true)
			    	.setStyle(bigTextStyle)
			    	.extend(wearableExtender)
			    	.setContentIntent(openMenuIntent)
			    	.setVibrate(new long[] { 1000, 1000, 1000 })				    						    
			    	.addAction(R.drawable.happy_white, context.getString(R.string.wotd_know), knowIntent)
			    	.addAction(R.drawable.sad_white, context.getString(R.string.wotd_dontknow), dontknowIntent)
			    	.setContentIntent(openDictionaryIntent);
		} 
		else		
		    notificationBuilder = new NotificationCompat.Builder(context, "notif_id")
                    .setContentTitle(context.getString(R.string.wotd_title))
                    .setContentText(word.getWord() + " - " + word.getTranslation())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true)
                    .setStyle(bigTextStyle)
                    .extend(wearableExtender)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setVibrate(new long[]{1000, 1000, 1000})
                    .addAction(R.drawable.happy_white, context.getString(R.string.wotd_know), knowIntent)
                    .addAction(R.drawable.sad_white, context.getString(R.string.wotd_dontknow), dontknowIntent)
                    .setContentIntent(openDictionaryIntent);

		// Posted under NOTIFID, so this replaces any word notification already showing.
		Notification notif = notificationBuilder.build();
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.notify(NOTIFID, notif);		
	}

	/**
	 * Draws from the given category with the second flag fixed to false, using its own open/close
	 * pair.
	 */
	private WordModel getRandomWord(final Context context, String category) {
		WordModel word = null;
		DBAdapter db = new DBAdapter(context);
		db.open();
		word = db.getRandomWord(category, false);
		db.close();

		return word;
	}

}
