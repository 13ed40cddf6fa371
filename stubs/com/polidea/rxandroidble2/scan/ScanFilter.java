// Stand-in for RxAndroidBle's ScanFilter (its served build is an AAR with other names): wraps the
// platform's android.bluetooth.le.ScanFilter.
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

    public static class Builder {
        private final android.bluetooth.le.ScanFilter.Builder builder = new android.bluetooth.le.ScanFilter.Builder();

        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            builder.setServiceUuid(serviceUuid);
            return this;
        }

        public ScanFilter build() {
            return new ScanFilter(builder.build());
        }
    }
}
