// Stand-in for RxAndroidBle's ScanFilter (its served build is an AAR with other names): wraps the
// platform's android.bluetooth.le.ScanFilter. Builder names as the recorder service calls them:
// h = service UUID, a = build.
package com.polidea.rxandroidble2.scan;

import android.os.ParcelUuid;

public class ScanFilter {
    private final android.bluetooth.le.ScanFilter filter;

    private ScanFilter(android.bluetooth.le.ScanFilter filter) {
        this.filter = filter;
    }

    public android.bluetooth.le.ScanFilter toPlatform() {
        return filter;
    }

    public static class b {
        private final android.bluetooth.le.ScanFilter.Builder builder = new android.bluetooth.le.ScanFilter.Builder();

        public b h(ParcelUuid serviceUuid) {
            builder.setServiceUuid(serviceUuid);
            return this;
        }

        public ScanFilter a() {
            return new ScanFilter(builder.build());
        }
    }
}
