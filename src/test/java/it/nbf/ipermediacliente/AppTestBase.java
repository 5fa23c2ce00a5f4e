package it.nbf.ipermediacliente;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.slidemenu.ResourceIds;
import it.nbf.slidemenu.SlideMenu;

import appserver.AppServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the App-Server replacement for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppServer server;
    protected SharedPreferences prefs;

    /**
     * Each test gets a fresh server. Its URL goes into s_serverurl before any activity starts, so
     * the app sends its requests there.
     */
    @Before
    public void startServer() throws Exception {
        server = AppServer.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("s_serverurl", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets background work and the main looper run until the condition holds. */
    protected static void settle(BooleanSupplier condition) {
        // Fails after 15 seconds. The condition is checked after each idle, so work already posted
        // to the main looper has run first.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                // The pause gives background threads time to post their results to the main
                // looper.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next screen the activity starts and returns its intent. */
    protected static Intent nextScreen(Activity activity) {
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek only waits for the intent; get then takes it, so a later call sees the screen after
        // this one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen of the intent as Android would, and lets it settle. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup runs create, start, resume and makes the window visible, as a real launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in through the launcher with the stored credentials and returns the HOME intent. */
    protected Intent login(String user, String password) {
        prefs.edit().putString("pref_login", user).putString("pref_password", password).commit();
        // MainActivity reads the credentials just stored and, after the login reply, starts the
        // next screen.
        return nextScreen(launch(MainActivity.class, new Intent()));
    }

    /** Waits for an alert (not a progress dialog) and returns its message. */
    protected static String alertMessage() {
        // ProgressDialog extends AlertDialog, so without this check a showing spinner would count
        // as the alert.
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Logs in, opens a screen with a slide menu, taps its menu button and the entry with this label. */
    protected Intent openFromMenu(String label) {
        login("mario", "rossi1");
        PreferenceActivity host = launch(PreferenceActivity.class, new Intent());
        host.findViewById(R.id.pref_menuButton).performClick();
        ListView menu = host.findViewById(ResourceIds.ViewIds.slideMenu_listView);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(((SlideMenu.MenuItem) menu.getAdapter().getItem(i)).title)) {
                // The click is triggered with no row view; the position also serves as the row id.
                // The started intent is taken before returning.
                menu.performItemClick(null, i, i);
                return shadowOf(host).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** The first view below root that shows this text. */
    protected static <T extends TextView> T withText(View root, String text) {
        // Depth-first in child order, so the first match in layout order wins. The cast is
        // unchecked, so a wrong T fails where the caller uses the result.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
