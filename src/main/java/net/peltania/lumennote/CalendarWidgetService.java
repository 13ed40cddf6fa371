package net.peltania.lumennote;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.NonNullable;
import unnamed.NullChecks;

public final class CalendarWidgetService extends RemoteViewsService {

    @Override
    @NonNullable
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(@NonNullable Intent intent) {
        NullChecks.checkParameter(intent, "intent");
        // The application context outlives this service, so the factory holds no reference to the
        // service.
        Context applicationContext = getApplicationContext();
        NullChecks.checkValue(applicationContext, "getApplicationContext(...)");
        return new CalendarWidgetFactory(applicationContext, intent);
    }
}
