/*
 * Sets up the one-tap recording widget. Each update gives every widget ID the same fixed layout,
 * whose container launches MainActivity with start_record set to true. onUpdate hands each ID to
 * the companion's updateWidget, and the enable and disable callbacks only defer to the base class.
 */
package net.peltania.lumennote;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class RecordWidgetProvider extends AppWidgetProvider {

    @NotNull
    public static final String ACTION_WIDGET_CLICK = "net.peltania.lumennote.WIDGET_CLICK";
    @NotNull
    public static final Companion companion = new Companion(null);

    @Override
    public void onDisabled(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, @NotNull int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        // Nothing is read from storage, so every ID receives identical views.
        for (int widgetId : appWidgetIds) {
            companion.updateWidget(context, appWidgetManager, widgetId);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        /**
         * Can be called for a single widget ID on its own. It builds a new RemoteViews each time
         * and pushes it at once.
         */
        public final void updateWidget(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, int widgetId) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_record);
            Intent intent = new Intent(context, MainActivity.class);
            // MAIN with the LAUNCHER category matches a normal app start. 0x14000000 is NEW_TASK |
            // CLEAR_TOP, so activities above an existing MainActivity are cleared.
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setFlags(0x14000000);
            intent.putExtra("start_record", true);
            // 0xC000000 is UPDATE_CURRENT | IMMUTABLE, so the start_record extra is rewritten on
            // each update and the host cannot modify the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0xC000000);
            views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

}
