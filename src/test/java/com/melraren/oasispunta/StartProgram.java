/*
 * Launches the app once under Robolectric against a StandInServer and prints the login screen's
 * text. It waits until the procedure spinner holds an entry, so the first server answer has been
 * bound. It then renders the window's decor view into a bitmap, writes it as a PNG and stops the
 * server. The server is started before the activity is launched and stays up until the end.
 */
package com.melraren.oasispunta;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The README's start command: starts the stand-in server and the program under Robolectric, prints
 * what its first screen shows and saves a picture of it in target/screen.png. Not part of the
 * test suite.
 */
@RunWith(FreshStart.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        StandInServer server = Screens.startServer();
        Activity activity = Screens.launch();
        Screens.waitFor(() -> ((MainActivity) activity).procedureSpinner.getCount() > 0);
        System.out.println("---- " + activity.getClass().getSimpleName() + " ----");
        System.out.println(Screens.screenText(activity));
        System.out.println("----");
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. createBitmap throws on a zero width or
        // height, so the view must already have been laid out by launch and the wait.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 is ignored by the compressor.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved in target/screen.png");
        server.stop();
    }
}
