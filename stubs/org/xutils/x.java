// Stand-in for the xUtils library's entry class: Ext.init keeps the application, which is all
// the recorder service asks of it.
package org.xutils;

import android.app.Application;

public final class x {
    private x() {
    }

    public static final class Ext {
        private static Application application;

        private Ext() {
        }

        public static void init(Application app) {
            application = app;
        }
    }
}
