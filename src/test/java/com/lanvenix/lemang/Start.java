/*
 * Runs the app as a first launch would: the welcome activity starts the guide, the guide is paged
 * to its last page, and its go-now button opens the main screen. Once that screen shows text, it
 * is printed and drawn to a PNG. Native graphics mode makes drawing into the bitmap produce real
 * pixels. The qualifiers fix the screen at 360 by 640 dp at xhdpi, that is, 720 by 1280 pixels.
 */
package com.lanvenix.lemang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lanvenix.lemang.activity.WelcomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host (Robolectric) against the server stand-in, as a fresh
 * install does: the launcher, the guide and its go-now button, then the main screen, which it
 * prints and draws to target/start.png. Not a test; run with mvn -q test-compile surefire:test@start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Activity guide = startNext(welcome);
        System.out.println("Started: " + guide.getClass().getSimpleName());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vpGuide);
        // The last page is found from the adapter's count rather than from a fixed index.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        settle();
        goNowButton(pager).performClick();
        Activity main = startNext(guide);
        // Waits until some text shows, then sleeps 1.5 s and settles again so that later loads
        // land before the capture.
        waitFor(() -> screenText(main).length() > 0);
        sleep(1500);
        settle();
        System.out.println("In front: " + main.getClass().getSimpleName());
        System.out.println("Texts: " + screenText(main));
        // Robolectric's tab host lays the tab indicators over the whole screen, so draw the tab's content.
        View decor = main.findViewById(R.id.realtabcontent);
        // The bitmap takes the laid-out size of the tab content, and createBitmap throws if either
        // size is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static ImageButton goNowButton(View view) {
        // Unlike SettingsJobsTest.goNow, this tests the view itself before its children, so it
        // returns the first ImageButton in pre-order.
        if (view instanceof ImageButton) {
            return (ImageButton) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageButton found = goNowButton(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
