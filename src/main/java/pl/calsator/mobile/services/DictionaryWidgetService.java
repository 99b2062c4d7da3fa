/*
 * A short-lived service that fills every dictionary home-screen widget with one random word. On
 * Android O and later, onCreate makes it a foreground service under a silent channel, and
 * onDestroy leaves the foreground again. onStartCommand draws a word, builds three click targets
 * per widget, pushes the views through AppWidgetManager and then stops the service. OK
 * re-broadcasts an update for the same widget ids to DictionaryWidgetProvider. The other button
 * broadcasts ACTION_WIDGET_TRANSLATE with the translation, and the third opens MainMenuActivity.
 */
package pl.calsator.mobile.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.WordModel;
import pl.calsator.mobile.tools.Tools;
import pl.calsator.mobile.widgets.DictionaryWidgetProvider;

public class DictionaryWidgetService extends Service {
	
	/**
	 * The class's simple name doubles as the id of the channel created in onCreate.
	 */
	private static final String CHANNEL_ID = DictionaryWidgetService.class.getSimpleName();
	public static String ACTION_WIDGET_TRANSLATE = "ActionReceiverTranslate";
	public static String ACTION_WIDGET_WORDVARIABLE = "WordVariable";

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound; null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// startForeground needs a notification on a channel; IMPORTANCE_NONE keeps that
		// notification from being shown while the service runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel chan = new NotificationChannel(CHANNEL_ID, "Dictionary Service",
					NotificationManager.IMPORTANCE_NONE);
			chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(chan);

			Notification notification = new Notification.Builder(getApplicationContext(),
					CHANNEL_ID).build();
			startForeground(1, notification);
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		// Expects EXTRA_APPWIDGET_IDS to be present. The loop below dereferences this array
		// without a null check.
		int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

		// One word is drawn per start, so every widget receives the same word and translation.
		// With no word left to draw, the widgets keep what they show.
		WordModel randomWord = getRandomWord(getApplicationContext());
		if (randomWord == null) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}


		// Each widget gets its own RemoteViews, but every intent built here carries the full id
		// array, so one click refreshes all widgets together.
		for (int widgetId : allWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
					R.layout.dictionary_widget_layout);
			
			remoteViews.setTextViewText(R.id.wordOfTheDay, randomWord.getWord());

			Intent intentClick = new Intent(getApplicationContext(), DictionaryWidgetProvider.class);
			intentClick.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intentClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

			// Request code 0 with FLAG_UPDATE_CURRENT means each iteration rewrites the same
			// pending intent. This holds because the extras are identical on every pass. It stays
			// separate from the translate intent only because the actions differ.
			PendingIntent pendingIntentOK = PendingIntent.getBroadcast(getApplicationContext(), 0,
					intentClick,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.okButton, pendingIntentOK);
			
			Intent intentTransClick = new Intent(getApplicationContext(), DictionaryWidgetProvider.class);
			intentTransClick.setAction(ACTION_WIDGET_TRANSLATE);
			intentTransClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
			// The translation rides along in the click broadcast under ACTION_WIDGET_WORDVARIABLE,
			// so the provider receives it with the tap.
			intentTransClick.putExtra(ACTION_WIDGET_WORDVARIABLE, randomWord.getTranslation());
			
			PendingIntent pendingIntentTrans = PendingIntent.getBroadcast(getApplicationContext(), 0,
					intentTransClick,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.noButton, pendingIntentTrans);
			
			Intent dicrionaryClick = new Intent(getApplicationContext(), MainMenuActivity.class);			
			PendingIntent pendingIntentDictionary = PendingIntent.getActivity(getApplicationContext(), 0,
					dicrionaryClick,
					0);
			remoteViews.setOnClickPendingIntent(R.id.openDictionaryButton, pendingIntentDictionary);

			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
		// Stops as soon as the widgets are updated, which triggers onDestroy and its
		// stopForeground.
		stopSelf();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// true also removes the foreground notification.
			stopForeground(true);
		}
		super.onDestroy();
	}


	private WordModel getRandomWord(final Context context) {
		WordModel word = null;
		DBAdapter db = new DBAdapter(context);
		db.open();

			// The category is fixed to "ALL", and the known-words flag comes from the Tools
			// setting, unlike the fixed false used for the notification.
			word = db.getRandomWord(
					"ALL",
					Tools.showTestKnownWords(context));

		db.close();

		return word;
	}
}
