/*
 * Runs as a JUnit test, so Robolectric's runner and AppTestBase's server setup apply. Each screen
 * is then built from the intent the previous one started. Only the last screen reached is printed
 * and drawn.
 */
package it.nbf.ipermediacliente;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (not part of the test run): hosts the app in Robolectric as a phone would.
 * It starts the App-Server replacement, launches the manifest's launcher activity, follows the
 * screens it opens, prints the texts of the screen that shows and saves target/screen.png.
 * With -Dlogin=USER -Dpassword=PWD the credentials are stored first, as after an earlier login.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Stored before the launcher runs so it finds credentials; without -Dlogin nothing is
        // stored.
        String user = System.getProperty("login", "");
        if (!user.equals("")) {
            prefs.edit().putString("pref_login", user).putString("pref_password", System.getProperty("password", "")).commit();
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        // Each pass builds the screen the last intent names. The loop ends when there is no
        // intent, when the intent has no component, or when the class is missing.
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> type;
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("Next screen not in this build: " + intent.getComponent().getClassName());
                break;
            }
            screen = launch(type, intent);
            final Activity current = screen;
            // Allows up to four seconds per screen for it to start the next one; a screen that
            // starts nothing in that time is the one reported.
            long end = System.currentTimeMillis() + 4000;
            while (shadowOf(current).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            intent = shadowOf(current).getNextStartedActivity();
        }
        // With no launcher intent the loop never runs, and screen is still null here.
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        print(root);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist, since FileOutputStream does not create directories.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so nothing below it is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            // An empty EditText prints its hint in brackets, so input fields still appear in the
            // listing.
            if (shown.equals("") && view instanceof EditText && text.getHint() != null) shown = "[" + text.getHint() + "]";
            if (!shown.equals("")) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
