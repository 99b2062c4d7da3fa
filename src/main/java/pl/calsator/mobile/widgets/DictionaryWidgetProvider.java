/*
 * Shows a word in every placed instance of this widget. onUpdate hands the refresh to
 * DictionaryWidgetService and passes it all widget ids of this provider. On Android O and later
 * that service is started as a foreground service. A broadcast with ACTION_WIDGET_TRANSLATE
 * carries the text in the ACTION_WIDGET_WORDVARIABLE extra, and onReceive writes that text into
 * each instance through updateWidget.
 */
package pl.calsator.mobile.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.services.DictionaryWidgetService;

public class DictionaryWidgetProvider extends AppWidgetProvider {

            /**
             * The ids the system passes in are replaced by all ids of this provider before they go
             * to the service, so every placed instance is refreshed, not only the listed ones.
             */
            @Override
            public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
                // The update is performed in a service
                appWidgetIds = appWidgetManager
                        .getAppWidgetIds(new ComponentName(context, DictionaryWidgetProvider.class));

                Intent intent = new Intent(context.getApplicationContext(), DictionaryWidgetService.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                // From Android O an app in the background may not start a service with
                // startService, so startForegroundService is used there instead.
                if(Build.VERSION.SDK_INT>=  Build.VERSION_CODES.O)

                {
                    context.startForegroundService(intent);
                } else

                {
                    context.startService(intent);
                }


            }

            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the translate action is handled here; when the extra is missing, the widget
                // shows the text "error" instead of being left stale.
                if(intent.getAction().equals(DictionaryWidgetService.ACTION_WIDGET_TRANSLATE))
                {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    ComponentName thisWidget = new ComponentName(context, DictionaryWidgetProvider.class);
                    int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
                    String newValue = intent.getStringExtra(DictionaryWidgetService.ACTION_WIDGET_WORDVARIABLE);
                    if(newValue == null)
                    {
                        newValue = "error";
                    }
                    for (int widgetId : allWidgetIds) {
                        updateWidget(context,appWidgetManager,widgetId,newValue);
                    }
                }

                else
                {
                    // Any other action, including the system's update broadcast, goes to
                    // AppWidgetProvider, which dispatches it to onUpdate.
                    super.onReceive(context,intent);
                }
            }

            /**
             * updateAppWidget replaces the widget's whole view with this fresh RemoteViews, which
             * sets only the wordOfTheDay text.
             */
            private void updateWidget(Context context, AppWidgetManager appWidgetManager , int appWidgetId, String newValue){
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.dictionary_widget_layout);
                remoteViews.setTextViewText(R.id.wordOfTheDay, newValue);
                appWidgetManager.updateAppWidget(appWidgetId,remoteViews);
            }
        }
