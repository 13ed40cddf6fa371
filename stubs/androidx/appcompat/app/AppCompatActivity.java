// Stand-in for androidx.appcompat's AppCompatActivity (an AAR no registry here serves): the
// platform Activity, which already has every member the test screen calls.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
