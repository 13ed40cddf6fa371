/*
 * Gives a widget host that binds here a CalendarWidgetFactory built from the binding intent and
 * the application context, so the factory gets the application context rather than the service
 * itself.
 */
package net.peltania.lumennote;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class CalendarWidgetService extends RemoteViewsService {

    @Override
    @NotNull
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(@NotNull Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        return new CalendarWidgetFactory(applicationContext, intent);
    }
}
