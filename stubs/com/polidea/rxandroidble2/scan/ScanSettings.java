// Stand-in for RxAndroidBle's ScanSettings (its served build is an AAR with other names): wraps
// the platform's android.bluetooth.le.ScanSettings. Builder names as the recorder service calls
// them: e = scan mode, d = callback type, b = build.
package com.polidea.rxandroidble2.scan;

public class ScanSettings {
    private final android.bluetooth.le.ScanSettings settings;

    private ScanSettings(android.bluetooth.le.ScanSettings settings) {
        this.settings = settings;
    }

    public android.bluetooth.le.ScanSettings toPlatform() {
        return settings;
    }

    public static class b {
        private final android.bluetooth.le.ScanSettings.Builder builder = new android.bluetooth.le.ScanSettings.Builder();

        public b e(int scanMode) {
            builder.setScanMode(scanMode);
            return this;
        }

        public b d(int callbackType) {
            builder.setCallbackType(callbackType);
            return this;
        }

        public ScanSettings b() {
            return new ScanSettings(builder.build());
        }
    }
}
