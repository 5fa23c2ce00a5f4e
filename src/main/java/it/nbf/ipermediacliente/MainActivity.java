/*
 * onCreate decides between the login screen and a LOGIN request. handleDocument turns any failed
 * reply into the login screen with a message; otherwise it hands the sections to a background
 * thread that caches their pictures and those the stored preferences name. Back on the UI thread
 * the sections are saved as menu_data, and openHome starts the chosen entry through
 * onMenuItemClick, as a menu tap would.
 */
package it.nbf.ipermediacliente;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import it.nbf.menu.HostDataLoader;
import it.nbf.menu.MenuActivity;
import it.nbf.menu.MenuItem2;
import it.nbf.menu.RequestParam;
import it.nbf.menu.ServerRequestTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * The launcher: logs in with the stored credentials, or with the card code LoginActivity hands
 * over, stores what the login reply gives and opens the HOME screen of the menu.
 */
public class MainActivity extends MenuActivity {

    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String tipoLogin = getIntent().getStringExtra("TIPOLOGIN");

        // Without a TIPOLOGIN extra the stored login and password are used, so if either one is
        // missing the login screen opens with no message.
        if (tipoLogin == null && (preferences.getString("pref_login", "").equals("") || preferences.getString("pref_password", "").equals(""))) {
            openLogin(null);
            return;
        }
        checkConnection();
        if (!online) {
            openLogin(getString(R.string.msg_alert_offline_ko));
            return;
        }
        List<RequestParam> params = new ArrayList<RequestParam>();
        if (tipoLogin != null) {
            // With TIPOLOGIN the type goes as v01 and the V01 extra as v02; otherwise the request
            // carries no parameters.
            params.add(new RequestParam("v01", tipoLogin));
            params.add(new RequestParam("v02", getIntent().getStringExtra("V01")));
        }
        task = new ServerRequestTask(this, "LOGIN", params).execute();
    }

    private void openLogin(String error) {
        Intent intent = new Intent(this, LoginActivity.class);
        if (error != null) intent.putExtra("ERRDESCR", error);
        finish();
        startActivity(intent);
    }

    @Override
    public void handleDocument(Boolean success, Document doc, String type, String extra) {
        if (!success) {
            openLogin(extra);
            return;
        }
        HostDataLoader loader = new HostDataLoader(doc, this);
        // An error message wins over a description; either one, when not empty, sends the user
        // back to the login with it.
        if (!loader.getErrorMessage().equals("")) {
            openLogin(loader.getErrorMessage());
            return;
        }
        if (!loader.getDescription().equals("")) {
            openLogin(loader.getDescription());
            return;
        }
        final ArrayList<MenuItem2> sections = loader.getSections();
        // The picture caching runs off the UI thread; saving and opening the home entry go back to
        // it through runOnUiThread once every picture has been handled.
        new Thread(new Runnable() {
            public void run() {
                cachePictures(sections);
                runOnUiThread(new Runnable() {
                    public void run() {
                        saveMenuItems("menu_data", sections);
                        openHome(sections);
                    }
                });
            }
        }).start();
    }

    /** Replaces the picture URLs that the login stored with the files the screens read. */
    private void cachePictures(List<MenuItem2> sections) {
        for (MenuItem2 item : sections) {
            // Only icon URLs starting with "http" are cached; other values are left as they are.
            if (item.getIconUrl().startsWith("http")) cacheImage(item.getIconUrl(), item.getIconFile(), "", item.getIconFile());
        }
        for (Map.Entry<String, ?> pref : preferences.getAll().entrySet()) {
            String key = pref.getKey();
            // The prefixes catch the numbered keys too, such as pref_urlf00 for a card stored
            // under the "00" suffix.
            if ((key.equals("pref_menuicon") || key.equals("pref_backicon") || key.equals("pref_actionicon") || key.equals("pref_refreshicon")
                    || key.equals("pref_menulogo") || key.equals("pref_aziendalogo") || key.equals("pref_infologo")
                    || key.startsWith("pref_digit") || key.startsWith("pref_urlf") || key.startsWith("pref_urlr"))
                    && pref.getValue() instanceof String && ((String) pref.getValue()).startsWith("http")) {
                cacheImageAndSave((String) pref.getValue(), key, "");
            }
        }
    }

    /** Opens the HOME entry, or the first entry with an action when there is none. */
    private void openHome(List<MenuItem2> sections) {
        int home = -1;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getAction().equals("HOME")) {
                home = i;
                break;
            }
            // Keeps the first entry with an action while looking on for HOME: actions "", "CARD",
            // "HOME" first pick index 1, then index 2 at HOME.
            if (home < 0 && !sections.get(i).getAction().equals("")) home = i;
        }
        // No entry with any action means there is nothing to open, so the login screen comes back
        // with the generic error.
        if (home < 0) {
            openLogin(getString(R.string.lbl_erroreope));
            return;
        }
        MenuItem2 item = sections.get(home);
        onMenuItemClick(home, item.getAction(), item.getSectionCode(), item.getSectionTitle(), item.getLabel(), item.getTitle(),
                item.getParam01(), item.getParam02(), item.getParam03(), item.getParam04(), item.getParam05(), item.getParam06(),
                item.getPreventBack());
    }
}
