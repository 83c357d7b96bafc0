package com.obvira.rfid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.ClientInfoServer;
import standin.ReaderModule;

/**
 * The start, not a test: the app as Android starts it, under Robolectric. It runs the client-info
 * server stand-in, places a registered tag in the stand-in reader's field, plugs the reader in with
 * permission, starts MainActivity from the manifest's launcher entry and lets it initialise, then
 * prints the texts of each screen and saves it as target/screen-*.png. It does the host's part only.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.newProcess();
        try (ClientInfoServer server = Host.startServer("start-key")) {
            System.out.println("Client-info server: http://127.0.0.1:" + server.getPort() + "/ (API key start-key)");
            ReaderModule module = new ReaderModule();
            module.place("E28011700000020A1B2C3D01");
            Host.plugIn(module, true);
            MainActivity main = Host.launch().get();
            Host.waitFor(() -> main.getString(R.string.device_loading_success).equals(Host.message(main)));
            show(main);
            // Android starts what the app asked for: the settings, while no server URL is stored.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                show(Robolectric.buildActivity(cls, next).setup().get());
            }
        }
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        View root = activity.getWindow().getDecorView();
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen-" + name + ".png");
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null) {
            System.out.println(((TextInputLayout) view).getHint() + ":");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
