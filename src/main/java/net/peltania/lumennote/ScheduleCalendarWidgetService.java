package net.peltania.lumennote;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.NonNullable;
import unnamed.NullChecks;

public final class ScheduleCalendarWidgetService extends RemoteViewsService {

    @Override
    @NonNullable
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(@NonNullable Intent intent) {
        NullChecks.checkParameter(intent, "intent");
        // The factory gets the application context, which outlives this service, so it does not
        // hold the service.
        Context applicationContext = getApplicationContext();
        NullChecks.checkValue(applicationContext, "getApplicationContext(...)");
        return new ScheduleCalendarRemoteViewsFactory(applicationContext, intent);
    }
}
