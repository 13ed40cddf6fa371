/*
 * Hands the list widget's host a TodayScheduleRemoteViewsFactory, built from the application
 * context and the intent that TodayScheduleWidgetProvider set as the remote adapter.
 */
package net.peltania.lumennote;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class TodayScheduleWidgetService extends RemoteViewsService {

    @Override
    @NotNull
    public RemoteViewsFactory onGetViewFactory(@NotNull Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        return new TodayScheduleRemoteViewsFactory(applicationContext, intent);
    }
}
