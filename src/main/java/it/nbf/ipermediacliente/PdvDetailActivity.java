/*
 * Every value comes from the intent extras through extra(), which turns a missing extra into "",
 * so each check below is a comparison with "". onCreate builds the header, colours and slide menu
 * the way FramedActivity's setFrame does, but with this layout's own views. It then shows each
 * non-empty line and wires an action button only when its extra is present.
 */
package it.nbf.ipermediacliente;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.menu.DefaultSettings;
import it.nbf.menu.MenuActivity;
import it.nbf.slidemenu.SlideMenu;

/**
 * The detail of one point of sale, with the extras PdvActivity (or the PDV menu entry) hands
 * over, and the phone, e-mail, web and directions actions Android offers for them.
 */
public class PdvDetailActivity extends MenuActivity {
    private SharedPreferences preferences;
    private SlideMenu slideMenu;

    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdvdettaglio_layout);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        TextView titleText = (TextView) findViewById(R.id.pdvdettaglio_txtTitle);
        Button menuButton = (Button) findViewById(R.id.pdvdettaglio_menuButton);
        // Title precedence: PARAM01, then TITOLO, then the bundled title_pdvdett.
        titleText.setText(!extra("PARAM01").equals("") ? extra("PARAM01") : !extra("TITOLO").equals("") ? extra("TITOLO") : getString(R.string.title_pdvdett));
        styleHeader((LinearLayout) findViewById(R.id.pdvdettaglio_Header), titleText, preferences.getString("pref_c01", getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getString(R.string.lbl_fc01)));
        styleLayout((LinearLayout) findViewById(R.id.pdvdettaglio_Layout), preferences.getString("pref_c02", getString(R.string.lbl_c02)));
        styleButton(menuButton, preferences.getString("pref_c01", getString(R.string.lbl_c01)), preferences.getString("pref_cb06", getString(R.string.lbl_cb06)));
        // Unlike the shared frame, the menu icon here is always the bundled ic_menu, tinted with
        // the pref_cb06 colour.
        menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu)), preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);

        show(R.id.pdvdettaglio_txtRagsoc, extra("RAGSOC"));
        show(R.id.pdvdettaglio_txtIndirizzo, extra("INDIRIZZO"));
        // Postcode, city and province in brackets, trimmed: with CAP empty the leading space goes,
        // and with all three empty the single space trims to "", so the line is hidden.
        show(R.id.pdvdettaglio_txtCitta, (extra("CAP") + " " + extra("CITTA") + (extra("PROV").equals("") ? "" : " (" + extra("PROV") + ")")).trim());
        show(R.id.pdvdettaglio_txtTel, extra("TEL").equals("") ? "" : getString(R.string.lbl_telcontatti) + " " + extra("TEL"));
        show(R.id.pdvdettaglio_txtFax, extra("FAX").equals("") ? "" : getString(R.string.lbl_faxcontatti) + " " + extra("FAX"));
        show(R.id.pdvdettaglio_txtEmail, extra("EMAIL"));
        show(R.id.pdvdettaglio_txtPiva, extra("PIVA").equals("") ? "" : getString(R.string.lbl_piva) + " " + extra("PIVA"));
        show(R.id.pdvdettaglio_txtDescrAgg, extra("DESCRAGG"));
        show(R.id.pdvdettaglio_txtRigaTesto03, extra("RIGATESTO03"));

        // Coordinates win when both are present: LAT "45.1" and LON "9.2" give
        // "geo:45.1,9.2?q=45.1,9.2". Otherwise an INDIRIZZOPERCORSO address is URI-encoded into a
        // geo:0,0 query; with neither, the string stays "" and the directions button is hidden.
        String directions = !extra("LAT").equals("") && !extra("LON").equals("")
                ? "geo:" + extra("LAT") + "," + extra("LON") + "?q=" + extra("LAT") + "," + extra("LON")
                : extra("INDIRIZZOPERCORSO").equals("") ? "" : "geo:0,0?q=" + Uri.encode(extra("INDIRIZZOPERCORSO"));
        // Each button gets a ready intent, or null when its extra is empty, which hides it.
        action(R.id.pdvdettaglio_btnChiama, extra("TEL").equals("") ? null : new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + extra("TEL"))));
        action(R.id.pdvdettaglio_btnEmail, extra("EMAIL").equals("") ? null : new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + extra("EMAIL"))));
        action(R.id.pdvdettaglio_btnSito, extra("URL").equals("") ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(extra("URL"))));
        action(R.id.pdvdettaglio_btnPercorso, directions.equals("") ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(directions)));

        try {
            slideMenu = (SlideMenu) findViewById(R.id.pdvdettaglio_slideMenu);
            try {
                // pref_tad03 holds seconds, so "0.5" gives 500 ms; an empty or non-numeric value
                // throws, and the catch uses DefaultSettings.Menu.animationSeconds instead.
                slideMenu.init(this, R.menu.activity_menu, this, (int) (Double.parseDouble(preferences.getString("pref_tad03", "")) * 1000),
                        getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getString(R.string.lbl_cbc03)));
            } catch (Exception e) {
                slideMenu.init(this, R.menu.activity_menu, this, DefaultSettings.Menu.animationSeconds * 1000,
                        getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getString(R.string.lbl_cbc03)));
            }
            // A stored menu logo that cannot be decoded is replaced by the bundled logo_menu.
            BitmapDrawable logoDrawable;
            try {
                logoDrawable = new BitmapDrawable(getResources(), decodeStoredBitmap(preferences.getString("pref_menulogo", "")));
            } catch (Exception e) {
                logoDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
            }
            populateMenu(slideMenu, getString(R.string.lbl_prefcolor) + preferences.getString("pref_c03", getString(R.string.lbl_c03)), logoDrawable.getBitmap());
            menuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    slideMenu.show(getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getString(R.string.lbl_cbc03)));
                }
            });
        } catch (Exception e) {
            // Any failure in the menu set-up hides the menu button; the details above are already
            // shown by then.
            menuButton.setVisibility(View.INVISIBLE);
        }
    }

    /** Shows a line of the point of sale, or hides it when there is nothing to show. */
    private void show(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        // Hides empty lines so the rest close up; the text colour is pref_fc02 whether the line is
        // shown or not.
        view.setVisibility(text.equals("") ? View.GONE : View.VISIBLE);
        styleText(view, preferences.getString("pref_fc02", getString(R.string.lbl_fc02)));
    }

    private void action(int id, final Intent intent) {
        Button button = (Button) findViewById(id);
        styleButtonWithLinks(button, preferences.getString("pref_c02", getString(R.string.lbl_c02)), preferences.getString("pref_bc02", getString(R.string.lbl_bc02)));
        if (intent == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // A start that fails, as when no installed app handles the intent, is caught
                    // and the tap does nothing.
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Coming from the list ("P"), it reopens PdvActivity with the title and the PARAM01 to
        // PARAM06 it was given, so the list can be rebuilt; from anywhere else, back needs the
        // double press to leave.
        if (extra("PREVACT").equals("P")) {
            Intent list = new Intent(this, PdvActivity.class);
            list.putExtra("TITOLO", extra("TITOLO"));
            for (int i = 1; i <= 6; i++) list.putExtra("PARAM0" + i, extra("PARAM0" + i));
            finish();
            startActivity(list);
        } else {
            exitOnDoubleBack();
        }
    }
}
