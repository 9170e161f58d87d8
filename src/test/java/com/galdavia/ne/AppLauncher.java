/*
 * Drives DictionaryActivity through Robolectric's create, start and resume with either a main or a
 * send intent, pumps the main looper for about a second so that background lookups can post their
 * results, then walks the decor view tree and renders it into a bitmap. The printed text and the
 * screenshot both come from the same settled view tree, so they show the same state.
 */
package com.galdavia.ne;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here (not part of the test suite): optionally hands it a
 * text as Android hands a shared text (-Dshare=...), prints what the screen shows and writes a
 * screenshot (-Dscreenshot=..., default target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String share = System.getProperty("share", "");
        if (share.length() > 0) {
            // The send intent carries the text exactly as a share sheet delivers plain text.
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
        }
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class, intent).setup().get();
        // Fifty rounds of idle plus a 20 ms sleep give worker threads about a second to post to
        // the main looper, and each idle runs what they have posted.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        // The qualifiers describe a 411 by 891 dp screen at xxhdpi, 1233 by 2673 px; NATIVE
        // graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String path = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is hidden, so hidden tabs are skipped
        // along with all their children.
        if (!view.isShown()) {
            return;
        }
        // Empty text views are left out; a line reads like "[TextView] पानी".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
