/*
 * Drives the recorder SDK's MainActivity end to end under Robolectric. A PenShadows pen is
 * advertised before the activity starts. The test then clicks Search, Connect and Battery in
 * order, and after each step PenShadows.await holds it until the activity's log shows the expected
 * state. The pen answers the battery query with a hand-built packet, so the printed log shows the
 * whole exchange.
 */
package com.selmetix.pnote;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selmetix.pnote.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CommandFactory;
import unnamed.Packet;

/**
 * Starts the recorder SDK's test screen under Robolectric with a pen played through the Bluetooth
 * shadows, presses Search, Connect and Battery, and prints the buttons and the log.
 */
@RunWith(RobolectricTestRunner.class)
public class PnoteStart {
    @Test
    public void start() {
        PenShadows.startHost();
        PenShadows pen = new PenShadows(PenShadows.MAC, "PNote");
        pen.advertise();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The buttons are found as the siblings of logView, so only Buttons in that same parent
        // are listed.
        ViewGroup buttons = (ViewGroup) activity.logView.getParent();
        StringBuilder names = new StringBuilder("Buttons:");
        for (int index = 0; index < buttons.getChildCount(); index++) {
            View child = buttons.getChildAt(index);
            if (child instanceof Button) {
                names.append(' ').append(((Button) child).getText());
            }
        }
        System.out.println(names);

        press(activity, R.id.startSreachBtn);
        press(activity, R.id.connectBtn);
        pen.acceptConnection();
        // The pen accepts only after Connect is pressed, and this wait passes once the log reports
        // connect_state 1.
        PenShadows.await(() -> activity.logView.getText().toString().contains("\"connect_state\":1"));
        press(activity, R.id.getCbcBtn);
        pen.awaitReceived(CommandFactory.getCbc().toBytes());
        // Type 0 with code 0x0D answers getCbc in the BatteryResponse layout, so 87 is read as the
        // level.
        pen.send(pen.notify, Packet.encode(0, new byte[]{0x0D, 87}));
        PenShadows.await(() -> activity.logView.getText().toString().contains("battery"));
        System.out.println("Log (newest first):\n" + activity.logView.getText());
    }

    private static void press(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        PenShadows.await(() -> true);
    }
}
