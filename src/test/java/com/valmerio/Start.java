package com.valmerio;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The program's start on its host here (not part of the default test run): with the stub server up, starts
 * MainTabHost under Robolectric, lets the home tab's requests come back and prints what the screen shows.
 * Run: mvn test -Dtest=Start
 */
@RunWith(AppTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        MainTabHost host = Robolectric.buildActivity(MainTabHost.class).setup().get();
        // About 5 s of idling the main looper. This lets replies that worker threads post back to
        // it run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        print(host.getWindow().getDecorView(), "");
    }

    /**
     * Prints only visible views that show text or a bitmap, indented two spaces per level. A view
     * that is not VISIBLE hides its whole subtree.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String shown = "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) shown = " \"" + ((TextView) v).getText() + "\"";
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable d = (BitmapDrawable) ((ImageView) v).getDrawable();
            shown = " [image " + d.getBitmap().getWidth() + "x" + d.getBitmap().getHeight() + "]";
        }
        if (!shown.isEmpty()) System.out.println(indent + v.getClass().getSimpleName() + shown);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
