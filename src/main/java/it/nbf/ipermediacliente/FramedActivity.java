package it.nbf.ipermediacliente;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.menu.DefaultSettings;
import it.nbf.menu.MenuActivity;
import it.nbf.menu.RequestParam;
import it.nbf.menu.ServerRequestTask;
import it.nbf.slidemenu.SlideMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame that the card, movements, references, info, map, invite and prize screens share, as
 * the other screens build it: the header with the TITOLO extra, the colours of the stored pref_*,
 * the slide menu with its button, back pressed twice to leave and the offline alert. Their
 * layouts name the frame views frame_Header, frame_txtTitle, frame_menuButton, frame_Layout and
 * frame_slideMenu.
 */
public abstract class FramedActivity extends MenuActivity {
    protected SharedPreferences preferences;
    protected SlideMenu slideMenu;
    /** The block of a list that the next request asks for. */
    protected Integer nextBlock = 1;

    protected void setFrame(int layoutId) {
        setContentView(layoutId);
        // Assigned here, so subclasses can read preferences only after setFrame.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        TextView titleText = (TextView) findViewById(R.id.frame_txtTitle);
        Button menuButton = (Button) findViewById(R.id.frame_menuButton);
        titleText.setText(getIntent().getStringExtra("TITOLO"));
        styleHeader((LinearLayout) findViewById(R.id.frame_Header), titleText, pref("pref_c01", R.string.lbl_c01), pref("pref_fc01", R.string.lbl_fc01));
        styleLayout((LinearLayout) findViewById(R.id.frame_Layout), pref("pref_c02", R.string.lbl_c02));
        styleButton(menuButton, pref("pref_c01", R.string.lbl_c01), pref("pref_cb06", R.string.lbl_cb06));
        Bitmap menuIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
        // A stored icon is scaled to the built-in icon's size; a missing or undecodable one keeps
        // the built-in icon.
        try {
            menuIcon = Bitmap.createScaledBitmap(decodeStoredBitmap(preferences.getString("pref_menuicon", "ic_menu")), menuIcon.getWidth(), menuIcon.getHeight(), true);
        } catch (Exception e) {
        }
        menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(new BitmapDrawable(getResources(), menuIcon), pref("pref_cb06", R.string.lbl_cb06)), null, null, null);
        // Any failure while building the slide menu hides the menu button, which keeps its space
        // because it is INVISIBLE rather than GONE.
        try {
            slideMenu = (SlideMenu) findViewById(R.id.frame_slideMenu);
            try {
                // pref_tad03 holds seconds and may be fractional: 0.5 gives 500 ms. An empty or
                // non-numeric value falls back to the default.
                slideMenu.init(this, R.menu.activity_menu, this, (int) (Double.parseDouble(preferences.getString("pref_tad03", "")) * 1000), color("pref_cc03", R.string.lbl_cc03), color("pref_cbc03", R.string.lbl_cbc03));
            } catch (Exception e) {
                slideMenu.init(this, R.menu.activity_menu, this, DefaultSettings.Menu.animationSeconds * 1000, color("pref_cc03", R.string.lbl_cc03), color("pref_cbc03", R.string.lbl_cbc03));
            }
            Bitmap logo;
            try {
                logo = decodeStoredBitmap(preferences.getString("pref_menulogo", ""));
            } catch (Exception e) {
                logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu);
            }
            populateMenu(slideMenu, color("pref_c03", R.string.lbl_c03), logo);
            menuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    slideMenu.show(color("pref_cc03", R.string.lbl_cc03), color("pref_cbc03", R.string.lbl_cbc03));
                }
            });
        } catch (Exception e) {
            menuButton.setVisibility(View.INVISIBLE);
        }
    }

    protected String pref(String key, int defaultId) {
        return preferences.getString(key, getString(defaultId));
    }

    protected String color(String key, int defaultId) {
        // Stored colours lack the prefix that lbl_prefcolor adds here.
        return getString(R.string.lbl_prefcolor) + pref(key, defaultId);
    }

    /** Checks the connection and, when there is none, shows the offline alert. */
    protected boolean checkOnline() {
        checkConnection();
        if (!online) alert(getString(R.string.msg_alert_offline_ko));
        return online;
    }

    /** Asks the server for the block nextBlock of a list. */
    protected void loadBlock(String operation) {
        List<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("nbloc", nextBlock.toString()));
        task = new ServerRequestTask(this, operation, params).execute();
    }

    /** Shows the host error of a reply, else its application error; true when it has neither. */
    protected boolean noError(String hostError, String applicationError) {
        // Both strings must be non-null. The host error takes precedence, so only one alert is
        // shown.
        if (!hostError.equals("")) alert(hostError);
        else if (!applicationError.equals("")) alert(applicationError);
        return hostError.equals("") && applicationError.equals("");
    }

    protected void alert(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(message);
        // A null listener makes OK just dismiss the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_ok), (DialogInterface.OnClickListener) null);
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back leaves these screens only through exitOnDoubleBack.
        exitOnDoubleBack();
    }
}
