/*
 * Test screen that sends recorder commands to a device through RecorderSdk and prints results into
 * one text view. onCreate wires every button to onClick, registers for EventBus posts and starts
 * the SDK only after permissions pass; the check button and the permission callback retry that
 * start. Device output arrives two ways: String events via EventBus on the main thread, and
 * listener callbacks for data, file chunks and record chunks. Each message is prepended, so the
 * newest appears first. onDestroy unregisters from EventBus.
 */
package com.selmetix.pnote.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.selmetix.pnote.R;

import java.util.Calendar;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.RecorderSdk;
import unnamed.LogUtil;
import unnamed.LogListener;
import unnamed.PermissionUtil;
import unnamed.AudioDataListener;

/**
 * Passes itself to RecorderSdk.init as the audio data listener and as the Context.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener , AudioDataListener {


    public TextView logView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A global handler keeps RxJava from sending undeliverable errors to the thread's
        // uncaught-exception handler; this one only reads the message.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.getLocalizedMessage();
            }
        });
        setContentView(R.layout.activity_main);
        logView = findViewById(R.id.logText);
        findViewById(R.id.getStateBtn).setOnClickListener(this);
        findViewById(R.id.connectBtn).setOnClickListener(this);
        findViewById(R.id.timeBtn).setOnClickListener(this);
        findViewById(R.id.getCbcBtn).setOnClickListener(this);
        findViewById(R.id.deleteBtn).setOnClickListener(this);
        findViewById(R.id.checkBtn).setOnClickListener(this);
        findViewById(R.id.disConnectBtn).setOnClickListener(this);
        findViewById(R.id.startRecordBtn).setOnClickListener(this);
        findViewById(R.id.endRecordBtn).setOnClickListener(this);
        findViewById(R.id.startSreachBtn).setOnClickListener(this);
        findViewById(R.id.stopSreachBtn).setOnClickListener(this);
        findViewById(R.id.getFileListBtn).setOnClickListener(this);
        findViewById(R.id.transferBtn).setOnClickListener(this);
        findViewById(R.id.stopTransferBtn).setOnClickListener(this);
        findViewById(R.id.startBackRecordBtn).setOnClickListener(this);
        findViewById(R.id.endBackRecordBtn).setOnClickListener(this);
        findViewById(R.id.pauseBackRecordBtn).setOnClickListener(this);
        findViewById(R.id.continueBackBtn).setOnClickListener(this);
        findViewById(R.id.isConnectBtn).setOnClickListener(this);
        findViewById(R.id.getSizeBtn).setOnClickListener(this);
        findViewById(R.id.getSnBtn).setOnClickListener(this);
        findViewById(R.id.getRecordStateBtn).setOnClickListener(this);
        findViewById(R.id.getRecordStateBtn).setOnClickListener(this);
        findViewById(R.id.openWiFiBtn).setOnClickListener(this);
        findViewById(R.id.closeWiFiBtn).setOnClickListener(this);
        findViewById(R.id.connectWiFiBtn).setOnClickListener(this);
        findViewById(R.id.stopWiFiBtn).setOnClickListener(this);
        findViewById(R.id.wifiStateBtn).setOnClickListener(this);

        // Registration lets onDeviceStateEvent receive posted Strings; onDestroy undoes it.
        EventBus.getDefault().register(this);

        // Without permissions init is skipped here; it runs later from the check button or
        // onRequestPermissionsResult.
        if (PermissionUtil.checkPermissions(this)) {
            RecorderSdk.init(this, this);
        }

        RecorderSdk.setDebugMode(true);

        // The listener body is empty, so SDK log lines are dropped.
        RecorderSdk.setLogListener(new LogListener(){
            @Override
            public void onLog(String log){
            }
        });

    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered check pairs with the register in onCreate so the destroyed activity
        // gets no more posts.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Each button maps to one SDK call; results come back asynchronously through the event and
        // listener methods, not as return values.
        if (view.getId() == R.id.getStateBtn) {

        } else if (view.getId() == R.id.connectBtn) {
            RecorderSdk.connect("","D1:A1:C2:00:01:2B");
        } else if (view.getId() == R.id.timeBtn) {
            RecorderSdk.syncTime();
        } else if (view.getId() == R.id.getCbcBtn) {
            RecorderSdk.getCbc();
        } else if (view.getId() == R.id.disConnectBtn) {
            RecorderSdk.disconnect();
        } else if (view.getId() == R.id.startRecordBtn) {
            RecorderSdk.startRecord();
        } else if (view.getId() == R.id.endRecordBtn) {
            RecorderSdk.endRecord();
        } else if (view.getId() == R.id.startBackRecordBtn) {
            RecorderSdk.startBackRecord();
        } else if (view.getId() == R.id.endBackRecordBtn) {
            RecorderSdk.endBackRecord();
        } else if (view.getId() == R.id.pauseBackRecordBtn) {
            RecorderSdk.pauseBackRecord();
        } else if (view.getId() == R.id.continueBackBtn) {
            RecorderSdk.continueBackRecord();
        } else if (view.getId() == R.id.startSreachBtn) {
            LogUtil.i("startSearch");
            RecorderSdk.startSearch();
        } else if (view.getId() == R.id.stopSreachBtn) {
            RecorderSdk.stopSearch();
        } else if (view.getId() == R.id.checkBtn) {
            // Repeats the permission check from onCreate so the SDK can be started once access is
            // granted.
            if (PermissionUtil.checkPermissions(this)) {
                logView.setText("获取权限成功");
                RecorderSdk.init(this, this);
            }
        } else if (view.getId() == R.id.transferBtn) {
            RecorderSdk.transferFile("call 2026-01-21_18-30-52.opus",0);
        } else if (view.getId() == R.id.stopTransferBtn) {
            RecorderSdk.stopTransfer("note20251222-052548.opus");
        } else if (view.getId() == R.id.deleteBtn) {
            RecorderSdk.deleteFile("call 2026-01-27_12-09-00.opus");
        } else if (view.getId() == R.id.isConnectBtn) {
            RecorderSdk.isConnected();
        } else if (view.getId() == R.id.getFileListBtn) {
            RecorderSdk.getFileList();
        } else if (view.getId() == R.id.getSizeBtn) {
            RecorderSdk.getSize();
        } else if (view.getId() == R.id.getSnBtn) {
            RecorderSdk.getSn();
        } else if (view.getId() == R.id.getRecordStateBtn) {
            RecorderSdk.getRecordState();
        } else if (view.getId() == R.id.openWiFiBtn) {
            // The open button passes 1 and the close button passes 2 to the same call.
            RecorderSdk.setWiFi(1);
        } else if (view.getId() == R.id.closeWiFiBtn) {
            RecorderSdk.setWiFi(2);
        } else if (view.getId() == R.id.connectWiFiBtn) {
        } else if (view.getId() == R.id.stopWiFiBtn) {
            RecorderSdk.stopWiFi();
        } else if (view.getId() == R.id.wifiStateBtn) {
            RecorderSdk.getWiFiState();
        }
    }

    /**
     * EventBus delivers any posted String here on the main thread; it is placed above the existing
     * log text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateEvent(String state) {
        logView.setText(state+ "\n" + logView.getText());
    }

    @Override
    public void onDeviceDataEvent(final String data) {
        LogUtil.d("onDeviceDataEvent:" + data);
        // The callback may arrive off the main thread, so the view update is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logView.setText(data + "\n" + logView.getText());
            }
        });
    }

    @Override
    public void onDeviceFileData(byte[] data) {
        // Only the chunk length is shown, prepended with two spaces, not the bytes.
        LogUtil.d("onDeviceFileData:" + data.length);
        logView.setText(data.length+ "  " + logView.getText());
    }

    @Override
    public void onDeviceRecordData(byte[] data) {
        LogUtil.d("onDeviceRecordData:" + data.length);
        logView.setText(data.length+ "  " + logView.getText());
    }



    /**
     * Runs after the system permission dialog; success starts the SDK, failure only shows a
     * message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtil.checkPermissions(this)) {
            logView.setText("获取权限成功");
            RecorderSdk.init(this, this);
        } else {
            logView.setText("获取权限失败");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public final void doNothing() {

    }

    /**
     * Packs the local time into 7 bytes: year low byte, year high byte, month, day, hour, minute,
     * second.
     */
    public static byte[] currentTimestampBytes() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // A year of 1000 becomes 232 then 3, since 3*256+232 = 1000; month adds 1 because
        // Calendar.MONTH counts from 0.
        return new byte[]{
                (byte) (year % 256),
                (byte) (year / 256),
                (byte) (now.get(Calendar.MONTH) + 1),
                (byte) (now.get(Calendar.DAY_OF_MONTH)),
                (byte) (now.get(Calendar.HOUR_OF_DAY)),
                (byte) (now.get(Calendar.MINUTE)),
                (byte) (now.get(Calendar.SECOND)),
        };
    }
}
