package net.peltania.lumennote;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.df3;
import unnamed.pe4;

public final class TodayScheduleWidgetService extends RemoteViewsService {

    /**
     * Each call builds a new factory for the given intent and hands it the application context,
     * not the service.
     */
    @Override
    @pe4
    public RemoteViewsFactory onGetViewFactory(@pe4 Intent intent) {
        df3.p(intent, "intent");
        Context applicationContext = getApplicationContext();
        df3.o(applicationContext, "getApplicationContext(...)");
        return new TodayScheduleRemoteViewsFactory(applicationContext, intent);
    }
}
