/*
 * Supplies the rows of a today-schedule list widget. onDataSetChanged reads the
 * today_schedule_data JSON from the WidgetData preferences and parses it into the shared
 * todayScheduleData field. getCount and getViewAt then draw one row per TodayScheduleItem, with
 * its title and background color. With nothing stored the field holds an empty list, and with
 * unparseable JSON it is null; both give a count of zero.
 */
package net.peltania.lumennote;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TodayScheduleRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    @NotNull
    public final Context context;
    @Nullable
    public TodayScheduleData todayScheduleData;

    public TodayScheduleRemoteViewsFactory(@NotNull Context context, @NotNull Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        this.context = context;
    }

    @Override
    public int getCount() {
        TodayScheduleData data = this.todayScheduleData;
        if (data != null) {
            List<TodayScheduleItem> list = data.getScheduleItems();
            if (list != null) {
                return list.size();
            }
        }
        // Zero rows before onDataSetChanged has loaded anything, or after parsing failed.
        return 0;
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, reported stable by hasStableIds below.
        return (long) i;
    }

    @Override
    @Nullable
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    @NotNull
    public RemoteViews getViewAt(int i) {
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.item_today_schedule);
        TodayScheduleData data = this.todayScheduleData;
        // A null field leaves the row blank. Otherwise get(i) relies on the host asking only for
        // positions below getCount.
        List<TodayScheduleItem> list = data != null ? data.getScheduleItems() : null;
        TodayScheduleItem scheduleItem = null;
        if (list != null) {
            scheduleItem = list.get(i);
        }
        if (scheduleItem != null) {
            views.setTextViewText(R.id.schedule_title, scheduleItem.getTitleText());
            // The int cast keeps the low 32 bits of the stored ARGB long, which setBackgroundColor
            // expects.
            int color = (int) scheduleItem.getColorValue();
            views.setInt(R.id.item_container, "setBackgroundColor", color);
            scheduleItem.getTitleText();
            String colorText = Long.toString(scheduleItem.getColorValue(), CharsKt.checkRadix(16));
            String colorText2 = colorText.toUpperCase(Locale.ROOT);
        }
        return views;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Mode 0 is Context.MODE_PRIVATE, and the key differs from the calendar widget's, so the
        // two widgets read separate entries.
        SharedPreferences prefs = this.context.getSharedPreferences("WidgetData", 0);
        String json = prefs.getString("today_schedule_data", null);
        if (json != null) {
            StringsKt.take(json, 300);
            try {
                // parse returns null on malformed JSON rather than throwing, so a bad string
                // leaves the field null and getCount reports zero.
                this.todayScheduleData = TodayScheduleData.parser.parse(json);
                if (this.todayScheduleData != null) {
                    TodayScheduleData data = this.todayScheduleData;
                    Intrinsics.checkNotNull(data);
                    data.getScheduleItems().size();
                    return;
                }
                return;
            } catch (Exception e) {
                e.getMessage();
                this.todayScheduleData = null;
                return;
            }
        }
        // Reached only when no JSON is stored. This gives an empty, non-null list, which also
        // draws no rows.
        this.todayScheduleData = new TodayScheduleData("", CollectionsKt.emptyList());
    }

    @Override
    public void onDestroy() {
    }
}
