/*
 * Runs one Robolectric scenario from a plain main method and saves a picture of the app's window
 * as a PNG. main puts the output path into a system property, runs Scenario through JUnitCore,
 * prints each failure trace and exits with 0 on success or 1 otherwise. The scenario connects to
 * the board first only when the board.port property is set.
 */
package ru.lanriza.basecambgc32.ui.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ru.lanriza.basecambgc32.ui.AppDriver;

/**
 * Starts the app on its Robolectric host: MainActivity comes up, connects over TCP to a board on
 * 127.0.0.1 when a port is given (-Dboard.port=N), and the screen is written to a PNG file.
 */
public class ScreenMain {

    public static void main(String[] args) {
        // The first argument is the output path, with screen.png as the default; it travels in a
        // property because JUnitCore creates the scenario itself.
        System.setProperty("screen.png", args.length > 0 ? args[0] : "screen.png");
        Result result = new JUnitCore().run(Scenario.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Scenario {
        @Test
        public void run() throws Exception {
            AppDriver app = new AppDriver();
            String port = System.getProperty("board.port");
            // A missing or empty port skips the connection, so the picture shows the disconnected
            // screen.
            if (port != null && !port.isEmpty()) {
                app.connectOverTcp(Integer.parseInt(port));
                // Eight seconds of idle time are allowed for the connection to finish before
                // tvMenu is clicked.
                app.idle(8000);
                app.click(app.view(ru.lanriza.simplebgc32.R.id.tvMenu));
            }
            app.idle(500);
            View screen = app.activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; a width or height of zero would
            // make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(System.getProperty("screen.png"))) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to " + System.getProperty("screen.png"));
        }
    }
}
