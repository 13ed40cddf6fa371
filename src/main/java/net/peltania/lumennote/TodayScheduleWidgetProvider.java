/*
 * Refreshes every instance of the today-schedule home screen widget. For each widget id, onUpdate
 * reads "today_schedule_data" from the "WidgetData" preferences and parses it with
 * TodayScheduleData.Companion.parse. It then either binds the list to TodayScheduleWidgetService
 * or shows the empty text. In both cases, a tap on the container opens MainActivity with the extra
 * "open_page" set to "calendar".
 */
package net.peltania.lumennote;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import org.jetbrains.annotations.NotNull;

@SourceDebugExtension("SMAP\nTodayScheduleWidgetProvider.kt\nKotlin\n*S Kotlin\n*F\n+ 1 TodayScheduleWidgetProvider.kt\nnet/peltania/lumennote/TodayScheduleWidgetProvider\n+ 2 _Arrays.kt\nkotlin/collections/ArraysKt___ArraysKt\n*L\n1#1,81:1\n13826#2,2:82\n*S KotlinDebug\n*F\n+ 1 TodayScheduleWidgetProvider.kt\nnet/peltania/lumennote/TodayScheduleWidgetProvider\n*L\n21#1:82,2\n*E\n")
public final class TodayScheduleWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, @NotNull int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_today_schedule);
            // Read inside the loop, so each widget id gets the schedule as stored at that moment;
            // mode 0 is MODE_PRIVATE.
            String scheduleJson = context.getSharedPreferences("WidgetData", 0).getString("today_schedule_data", null);
            TodayScheduleData data = TodayScheduleData.Companion.parse(scheduleJson);
            boolean hasSchedules = false;
            // Null data and an empty item list both count as no schedules, which hides the list
            // and shows the empty text.
            if (data != null && !data.getScheduleItems().isEmpty()) {
                hasSchedules = true;
            }
            if (hasSchedules) {
                views.setViewVisibility(R.id.schedule_list, 0);
                views.setViewVisibility(R.id.empty_text, 8);
                Intent serviceIntent = new Intent(context, TodayScheduleWidgetService.class);
                serviceIntent.putExtra("appWidgetId", appWidgetId);
                // Makes the intent unique per widget so each gets its own adapter
                serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
                views.setRemoteAdapter(R.id.schedule_list, serviceIntent);
                // Template for list items: each item's fill-in intent is merged into this intent
                // before MainActivity starts.
                Intent templateIntent = new Intent(context, MainActivity.class);
                templateIntent.setAction("android.intent.action.VIEW");
                templateIntent.putExtra("open_page", "calendar");
                // The template and the container click use identical intents and request code 0,
                // so both resolve to the same PendingIntent, whose extras FLAG_UPDATE_CURRENT
                // refreshes.
                PendingIntent pendingTemplate = PendingIntent.getActivity(context, 0, templateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setPendingIntentTemplate(R.id.schedule_list, pendingTemplate);
            } else {
                views.setViewVisibility(R.id.schedule_list, 8);
                views.setViewVisibility(R.id.empty_text, 0);
            }
            Intent clickIntent = new Intent(context, MainActivity.class);
            clickIntent.setAction("android.intent.action.VIEW");
            clickIntent.putExtra("open_page", "calendar");
            PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_container, clickPendingIntent);
            // Pushes the views before the notify below, which makes the list reload its items
            // through the adapter's factory.
            appWidgetManager.updateAppWidget(appWidgetId, views);
            if (hasSchedules) {
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.schedule_list);
            }
        }
    }
}
