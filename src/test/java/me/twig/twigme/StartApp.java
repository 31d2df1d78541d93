/*
 * Works as a launcher rather than an assertion: follows the chain of activities from
 * SplashActivity by building each started intent into a live activity in turn, until no new screen
 * appears for a quiet period. The last screen is then dumped. NATIVE graphics mode makes drawing
 * the decor view produce real pixels for the saved picture.
 */
package me.twig.twigme;

import android.app.Activity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import me.twig.stubserver.StubServer;
import me.twig.twigme.activities.SplashActivity;
import me.twig.twigme.util.StoredData;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README, "Start"): Robolectric is the app's host here. Starts the stub server,
 * launches SplashActivity, follows each screen that it starts, prints the texts of the screen it
 * reaches and saves a picture of it as target/screen.png. With -Daccount=NAME, NAME is the stored
 * user, and the app goes on through auto-login to the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        String account = System.getProperty("account");
        if (account != null && !account.isEmpty()) {
            // The name must be stored before SplashActivity starts, since that is when the app
            // looks for a stored user.
            StoredData.set(RuntimeEnvironment.getApplication(), "uname", account);
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first screen gets 20 seconds, and each new screen resets the deadline to 8 seconds
        // from then. For splash, then login, then dashboard, the loop ends 8 seconds after the
        // dashboard starts with nothing further. When nothing has started, the main looper is
        // drained and the thread sleeps, so posted work and stub-server replies keep the app
        // moving.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                continue;
            }
            // The started intent only names its class, so the class is loaded by name; asSubclass
            // throws if that class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            end = System.currentTimeMillis() + 8000;
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory the test runs in.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
        StubServer.stop();
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children, so texts on hidden
        // parts of the screen are not printed. The rest is printed in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
