/*
 * Lets the user pick the word-of-the-day time. The picker opens at the stored time; on confirm it
 * saves the new time and reschedules WordOfTheDay when the feature is enabled.
 */
package pl.calsator.mobile.dialog.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Pair;
import android.widget.TimePicker;

import pl.calsator.mobile.services.WordOfTheDay;
import pl.calsator.mobile.tools.Tools;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A pair of hour and minute; whether the picker shows a 12- or 24-hour clock follows the
        // device setting.
        Pair<Integer, Integer> time = Tools.getWordOfTheDayTime(getActivity());
        int hour = time.first;
        int minute = time.second;
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    public void onTimeSet(TimePicker view, int hour, int minute) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        // Stored without zero padding; for example, 7:05 is saved as "7:5".
        editor.putString("wotd_hour", hour + ":" + minute);
        editor.apply();
        // schedule
        WordOfTheDay wotd = new WordOfTheDay(getActivity());
        // Any existing schedule is cancelled first, so with the feature off a new time only clears
        // it.
        wotd.cancel();
        if (Tools.showWordOfTheDay(getActivity())) {
            wotd.set();
        }
    }
}
