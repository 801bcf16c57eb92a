/*
 * The device: README's start command. Robolectric stands in for an Android phone. It starts the catalog service
 * stand-in (CatalogServer) with the JVM's proxy pointed at it, launches SplashScreenActivity (the manifest's launcher),
 * follows each activity the app starts as the device would, prints what each screen shows and saves a screenshot of
 * each under target/screens/. It plays a first-time user who passes the tutorial.
 * Run: mvn -B test -Dtest=Device -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.splashscreen.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Device {

    @Test
    public void start() throws Exception {
        CatalogServer server = CatalogServer.start(0);
        try {
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            show(splash, "1-splash");
            Activity next = follow(splash, 120000);
            show(next, "2-" + next.getClass().getSimpleName());
            if (next.getClass().getSimpleName().equals("TutorialIntroActivity")) {
                Button button = first(next.getWindow().getDecorView(), Button.class);
                System.out.println("[device] pressing \"" + button.getText() + "\"");
                button.performClick();
                next = follow(next, 30000);
                show(next, "3-" + next.getClass().getSimpleName());
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until the activity starts another one, then creates and shows that one. */
    public static Activity follow(Activity from, long timeoutMillis) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(target, intent).setup().get();
        settle(500);
        return activity;
    }

    /** Runs the main looper for a while, letting background tasks deliver. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The texts of the visible text views under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE)
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    static void show(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // lets fade-ins, such as Picasso's, end
        View root = activity.getWindow().getDecorView();
        System.out.println("[device] screen " + activity.getClass().getSimpleName() + ": " + texts(root));
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[device] screenshot " + file.getPath());
    }
}
