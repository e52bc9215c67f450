/*
 * The start (host side, not part of the app): launches the app in Robolectric through the host
 * stand-in, opens each launcher screen that the manifest names, prints its visible text and writes
 * a picture of it to target/start-<screen>.png. Run it with
 *   mvn -B -q -o test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * (its name keeps it out of the normal test run).
 */
package androidhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.start();
        final Context app = RuntimeEnvironment.getApplication();
        final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        for (final ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            final String name = info.activityInfo.name;
            final Activity activity = Robolectric.buildActivity(
                    Class.forName(name).asSubclass(Activity.class),
                    new Intent(main).setClassName(app, name)).setup().visible().get();
            final long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                Host.idle();
                Thread.sleep(20);
            }
            final View root = activity.getWindow().getDecorView();
            final StringBuilder text = new StringBuilder();
            collectText(root, text);
            System.out.println("== " + name + text);
            final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(
                    "target/start-" + name.substring(name.lastIndexOf('.') + 1) + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    static void collectText(final View view, final StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
