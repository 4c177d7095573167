/*
 * Robolectric test that drives a full app start. start serves the data folder on port 8765. launch
 * resolves the launcher activity through the package manager and builds it, then builds the
 * activity it started for result and idles until that activity finishes. It delivers that
 * activity's result code and intent back to the launcher and idles again. The home screen is then
 * laid out at 1080 by 1920 and drawn to target/screen.png, and texts walks its view tree to print
 * every visible, non-empty TextView.
 */
package it.selsalix.informacittadino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.selsalix.informacittadino.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of a start: serves the data folder (-Ddata, default stubs/server/data) with the server stand-in,
 * launches the manifest's launcher activity, hands the splash's result back, then writes target/screen.png and
 * prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost
{
    public static Activity launch() throws Exception
    {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the first match is taken; with no launcher activity in the manifest, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity home = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();

        // Relies on the launcher having started exactly one activity for result, the splash; if
        // none was started, the next line throws a NullPointerException.
        Intent splashIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity splash = Robolectric.buildActivity(Class.forName(splashIntent.getComponent().getClassName())
                .asSubclass(Activity.class), splashIntent).setup().get();
        ShadowActivity splashShadow = shadowOf(splash);
        // Up to 200 rounds of a 50 ms sleep plus 50 ms of looper time, about 10 s of real time,
        // give the background network work time to post back. If the splash never finishes, its
        // current result is handed back anyway.
        for (int i = 0; i < 200 && !splash.isFinishing(); i++)
            idle();
        shadowOf(home).receiveResult(splashIntent, splashShadow.getResultCode(), splashShadow.getResultIntent());
        // Forty more rounds, about 2 s, let the home activity react to the result and load its
        // content.
        for (int i = 0; i < 40; i++)
            idle();
        return home;
    }

    private static void idle() throws InterruptedException
    {
        // The sleep lets real background threads make progress. idleFor then advances the paused
        // main looper's clock by 50 ms and runs the tasks that are due, including those the
        // threads posted.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    @Test
    public void start() throws Exception
    {
        StubServer server = new StubServer(new File(System.getProperty("data", "stubs/server/data")), 8765);
        server.start();
        try
        {
            View screen = launch().getWindow().getDecorView();
            // Exact measure specs force a 1080x1920 layout whatever window size Robolectric picks,
            // so the bitmap below matches it.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            screen.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png"))
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/screen.png; texts shown:");
            for (String text : texts(screen, new ArrayList<String>()))
                System.out.println("  " + text);
        }
        finally
        {
            // Stopping the server in finally frees port 8765 even when launching or drawing
            // throws.
            server.stop();
        }
    }

    public static List<String> texts(View view, List<String> texts)
    {
        // A view counts only if it and all its ancestors are visible, some part of it lies on
        // screen and its text is not empty.
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), texts);
        return texts;
    }
}
