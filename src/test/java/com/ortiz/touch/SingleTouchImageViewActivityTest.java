/*
 * Builds SingleTouchImageViewActivity and double-taps the centre of its image with four synthetic
 * MotionEvents. It then checks the text views that the activity fills: the zoom text must report a
 * zoom above 1 with isZoomed true, and the scroll and rect texts must have their prefixes. touch
 * moves the paused main-looper clock to each event's time before dispatching it, so
 * GestureDetector sees the real gaps between events.
 */
package com.ortiz.touch;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.touch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the TouchImageView demo screen shows the zoom after a double tap on the image. */
@RunWith(RobolectricTestRunner.class)
public class SingleTouchImageViewActivityTest {

    @Test
    public void doubleTapZoomsAndTheTextsShowIt() {
        SingleTouchImageViewActivity activity = Robolectric.buildActivity(SingleTouchImageViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View image = activity.findViewById(R.id.img);
        TextView zoom = (TextView) activity.findViewById(R.id.current_zoom);
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        // Empty until the image is touched.
        assertEquals("", zoom.getText().toString());

        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(image, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(image, t, t + 50, MotionEvent.ACTION_UP, x, y);
        // The second press comes 150 ms after the first, within the double-tap window, so this is
        // read as a double tap.
        touch(image, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(image, t + 150, t + 200, MotionEvent.ACTION_UP, x, y);

        String shown = zoom.getText().toString();
        assertTrue(shown, shown.matches("getCurrentZoom\\(\\): (\\d+\\.\\d+) isZoomed\\(\\): true"));
        // For "getCurrentZoom(): 2.0 isZoomed(): true", the second space-separated token is "2.0".
        assertTrue(shown, Float.parseFloat(shown.split(" ")[1]) > 1f);
        assertTrue(((TextView) activity.findViewById(R.id.scroll_position)).getText().toString().startsWith("x: "));
        assertTrue(((TextView) activity.findViewById(R.id.zoomed_rect)).getText().toString().startsWith("left: "));
    }

    private static void touch(View view, long downTime, long eventTime, int action, float x, float y) {
        // Math.max keeps the wait at zero when eventTime has already passed, as for the first
        // ACTION_DOWN at t.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, eventTime - SystemClock.uptimeMillis())));
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Dispatch is synchronous, so the event can go back to the pool at once.
        event.recycle();
    }
}
