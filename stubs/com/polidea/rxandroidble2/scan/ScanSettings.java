// Stand-in for RxAndroidBle's ScanSettings (its served build is an AAR with other names): wraps
// the platform's android.bluetooth.le.ScanSettings.
package com.polidea.rxandroidble2.scan;

/**
 * Each setting goes straight to the platform builder, so the platform's checks apply; toPlatform
 * hands out the built platform object.
 */
public class ScanSettings {
    public static final int SCAN_MODE_LOW_LATENCY = android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY;
    public static final int CALLBACK_TYPE_ALL_MATCHES = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;

    private final android.bluetooth.le.ScanSettings settings;

    private ScanSettings(android.bluetooth.le.ScanSettings settings) {
        this.settings = settings;
    }

    public android.bluetooth.le.ScanSettings toPlatform() {
        return settings;
    }

    public static class Builder {
        private final android.bluetooth.le.ScanSettings.Builder builder = new android.bluetooth.le.ScanSettings.Builder();

        public Builder setScanMode(int scanMode) {
            builder.setScanMode(scanMode);
            return this;
        }

        public Builder setCallbackType(int callbackType) {
            builder.setCallbackType(callbackType);
            return this;
        }

        public ScanSettings build() {
            return new ScanSettings(builder.build());
        }
    }
}
