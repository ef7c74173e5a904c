/*
 * Starts the app the way a launcher does: the package manager resolves the single MAIN/LAUNCHER
 * activity, and Robolectric builds it with that intent. The first test collects the visible texts
 * of its view tree and draws its decor view into a PNG. The second checks that a signed-in user is
 * forwarded to the main screen.
 */
package ru.raldevan.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.raldevan.android.Activities.MainFragmentActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, and the README's start command: the launcher activity from the manifest opens on the
 * app made by Robolectric; its visible texts are printed and a screenshot goes to target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

    private Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> launchers = app().getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher entry must exist. Its class is then loaded by the name the manifest
        // gives.
        assertEquals(1, launchers.size());
        Class<? extends Activity> cls = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, main).setup().get();
    }

    @Test
    public void firstScreenShowsSignIn() throws Exception {
        assertTrue(app() instanceof RaldevanApp_);
        assertNotNull(app().getApiService());
        Activity first = launch();
        List<String> texts = new ArrayList<>();
        collect(first.getWindow().getDecorView(), texts);
        System.out.println("First screen (" + first.getClass().getSimpleName() + "): " + texts);
        View root = first.getWindow().getDecorView();
        // Bitmap.createBitmap refuses a zero width or height, so each side is at least one pixel
        // even when the decor view has no size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/first-screen.png");
        // FileOutputStream does not create parent directories, so target/ is made first.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 does not change the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(first.findViewById(R.id.emailEdit));
        // A signed-out start must stay on the sign-in screen and start nothing.
        assertEquals(null, shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void signedInUserGoesToMainScreen() throws Exception {
        signIn("anna@example.com", "anna1234");
        Activity first = launch();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainFragmentActivity_.class.getName(), next.getComponent().getClassName());
    }

    private static void collect(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped along with its whole subtree. The others are
        // visited depth-first in child order, so texts come out in layout order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
