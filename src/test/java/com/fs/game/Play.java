package com.fs.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bridetra.platform.DkPlatform;
import com.cyraria.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): runs the program as this host runs it, com.cyraria.MainActivity
 * under Robolectric, in real time, and saves the screen as PNG files under target/play/.
 * -Dplay.seconds=N how long (default 20); -Dplay.every=N a picture every N seconds (default 5);
 * -Dplay.taps="x,y@s;..." taps in screen pixels at second s (x,y@s+h: a press held for h
 * seconds); -Dplay.text="a|b" the text typed into each input dialog in turn; -Dplay.uid=N the
 * platform account that logs in (default 10001); -Dplay.stop=s the stand-in game server goes away
 * at second s.
 * Not part of the test run: run it with -Dtest=Play.
 */
@RunWith(GameRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class Play {

    @Test
    public void play() throws Exception {
        double seconds = Double.parseDouble(System.getProperty("play.seconds", "20"));
        double every = Double.parseDouble(System.getProperty("play.every", "5"));
        Deque<String> taps = new ArrayDeque<>();
        for (String tap : System.getProperty("play.taps", "").split(";")) {
            if (!tap.isBlank()) {
                taps.add(tap.trim());
            }
        }
        Deque<String[]> held = new ArrayDeque<>();
        Deque<String> texts = new ArrayDeque<>();
        for (String text : System.getProperty("play.text", "").split("\\|")) {
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        File dir = new File("target/play");
        dir.mkdirs();
        StandIn.start();
        DkPlatform.getInstance().setLoginUid(System.getProperty("play.uid", "10001"));

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long start = System.currentTimeMillis();
        double nextShot = 0;
        double stop = Double.parseDouble(System.getProperty("play.stop", "-1"));
        int shot = 0;
        Dialog answered = null;
        while (true) {
            double now = (System.currentTimeMillis() - start) / 1000.0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            while (!taps.isEmpty() && now >= Double.parseDouble(taps.peek().split("[@+]")[1])) {
                String[] tap = taps.poll().split("[,@+]");
                if (tap.length > 3) {
                    StandIn.touch(activity, MotionEvent.ACTION_DOWN, Float.parseFloat(tap[0]), Float.parseFloat(tap[1]));
                    held.add(tap);
                } else {
                    StandIn.tap(activity, Float.parseFloat(tap[0]), Float.parseFloat(tap[1]));
                }
            }
            while (!held.isEmpty() && now >= Double.parseDouble(held.peek()[2]) + Double.parseDouble(held.peek()[3])) {
                String[] tap = held.poll();
                StandIn.touch(activity, MotionEvent.ACTION_UP, Float.parseFloat(tap[0]), Float.parseFloat(tap[1]));
            }
            if (stop >= 0 && now >= stop) {
                StandIn.game.stop();
                stop = -1;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog != answered && dialog.isShowing()
                    && GameLoader.inputField != null && !texts.isEmpty()) {
                GameLoader.inputField.setText(texts.poll());
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                answered = dialog;
            }
            if (now >= nextShot || now >= seconds) {
                save(activity, new File(dir, String.format("screen-%03d.png", shot++)));
                nextShot += every;
            }
            if (now >= seconds) {
                break;
            }
        }
        GameLoader.running = false;
    }

    /** The activity's window, and over it the dialog that is showing. */
    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
