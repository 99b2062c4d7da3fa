/*
 * Schedules the daily alarm that fires AlarmReceiver's SHOW_WORD branch. The constructor builds
 * the broadcast PendingIntent and gets AlarmManager. set reads the "wotd_hour" preference and
 * registers a repeating RTC_WAKEUP alarm at that time, and cancel removes the alarm.
 */
package pl.calsator.mobile.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class WordOfTheDay {
	
	private AlarmManager alarmManager;
	private Context context;
	private PendingIntent wotdNotificationIntent;	
	private static final int NOTIFICATION_TIMER_REQUEST_CODE = 11;
	
	/**
	 * Package-private because AlarmReceiver.onReceive compares incoming actions against it.
	 */
	static final String SHOW_WORD = "show_word";		

	public WordOfTheDay(Context context){
		this.context = context;
		Intent intent = new Intent(context, AlarmReceiver.class);							
		intent.setAction(SHOW_WORD);
		// FLAG_CANCEL_CURRENT with request code 11 means each new instance replaces the pending
		// intent made by an earlier one.
		wotdNotificationIntent =
				PendingIntent.getBroadcast(context, NOTIFICATION_TIMER_REQUEST_CODE, intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
	
	public void set() {
		
		String hour = PreferenceManager.getDefaultSharedPreferences(context).getString("wotd_hour", "10:00");          		
		
			// Expects "H:mm"; a value without a colon throws ArrayIndexOutOfBoundsException, and
			// non-digits throw NumberFormatException.
			String[] hourSplitted = hour.split(":");			
			int hourOfDay = Integer.parseInt(hourSplitted[0]);
			int minute = Integer.parseInt(hourSplitted[1]);
					
			Calendar cal = Calendar.getInstance();			
				
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, 0);			
			
			Calendar currentCal = Calendar.getInstance();
					
			// For example, with "10:00" at 11:30, today at 10:00 is already past, so the first
			// alarm is tomorrow at 10:00 plus 1 ms. At 09:00 it stays today at 10:00.
			long timeForAlarm = cal.getTimeInMillis() <= currentCal.getTimeInMillis() ? cal.getTimeInMillis()+1+AlarmManager.INTERVAL_DAY : cal.getTimeInMillis();
		    // Setting an alarm with an equal PendingIntent replaces the earlier one, so calling
		    // set again reschedules rather than adding a second alarm.
		    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeForAlarm, AlarmManager.INTERVAL_DAY, wotdNotificationIntent);
		          
	 }
	
	public void cancel() {
		try {
			alarmManager.cancel(wotdNotificationIntent);
		} catch (Exception ex) {
			// A failed cancel is only logged and never reaches the caller.
			ex.printStackTrace();
		}
	}
}
