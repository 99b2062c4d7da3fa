/*
 * On each update, gives every placed instance of this widget a button that opens BaseActivity with
 * the dictionary menu entry selected through the "MENU_INDEX" extra.
 */
package pl.calsator.mobile.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;

public class OpenDictionaryWidgetProvider extends AppWidgetProvider {
                @Override
                public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
                    ComponentName thisWidget = new ComponentName(context, OpenDictionaryWidgetProvider.class);

                    // The ids passed in are not used; all ids of this provider are queried, so
                    // every instance gets the button.
                    int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
                    for (int widgetId : allWidgetIds) {

                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                                R.layout.open_dictionary_widget_layout);

                        // Register an onClickListener
                        Intent intent = new Intent(context, BaseActivity.class);
                        intent.putExtra("MENU_INDEX", MainMenu.DICTIONARY.getIndex());
                        // Every instance gets an identical intent and request code 0, so they all
                        // open the same screen.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                        remoteViews.setOnClickPendingIntent(R.id.openDictionaryButton, pendingIntent);
                        // This replaces the instance's whole view with the new layout and its
                        // click handler.
                        appWidgetManager.updateAppWidget(widgetId, remoteViews);
                    }
                    }
                    }
