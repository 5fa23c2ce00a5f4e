/*
 * Builds the company contact screen from values in the default SharedPreferences: the company
 * name, address parts, phone, fax, email, two description lines and image choices. onCreate writes
 * these into the views of contatti_layout and hides each view whose value is empty. Colors come
 * from the same preferences, each with a string-resource default, and go to styling helpers
 * inherited from MenuActivity. The slide menu is set up once in onCreate and opened with the same
 * two menu colors by the menu button and the action bar home item. onResume reruns the connection
 * check.
 */
package it.nbf.ipermediacliente;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.menu.MenuActivity;
import it.nbf.slidemenu.SlideMenu;

public class ContattiActivity extends MenuActivity {
    /**
     * Shared scratch image: it may first hold the menu icon, but onCreate always reassigns it to
     * the company logo at the end, so after onCreate it holds only the logo.
     */
    private Bitmap bitmap;
    /**
     * Image handed to populateMenu for the slide menu. It comes from the stored pref_menulogo
     * picture, or from the bundled logo_menu when decoding throws.
     */
    private BitmapDrawable slideMenuLogo;
    private Button menuButton;
    private ImageView logoImage;
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    /**
     * Kept as a field because the menu click listener and onOptionsItemSelected read colors from
     * it again each time the menu is opened.
     */
    private SharedPreferences preferences;
    private SlideMenu slideMenu;
    private TextView companyNameLabel;
    private TextView addressLabel;
    private TextView phoneLabel;
    private TextView faxLabel;
    private TextView emailLabel;
    private TextView titleLabel;
    private TextView descriptionLine1Label;
    private TextView descriptionLine2Label;

    @Override
    public void onBackPressed() {
        // Back presses go to the inherited exitOnDoubleBack and never to super, so the default
        // back handling does not run on this screen.
        exitOnDoubleBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contatti_layout);
        // This must be assigned before any of the lookups below, because every label, color and
        // image choice is read through it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        menuButton = (Button) this.findViewById(R.id.contatti_menuButton);
        logoImage = (ImageView) this.findViewById(R.id.contatti_imgLogo);
        companyNameLabel = (TextView) this.findViewById(R.id.contatti_lblRagsoc);
        phoneLabel = (TextView) this.findViewById(R.id.contatti_lblTel);
        faxLabel = (TextView) this.findViewById(R.id.contatti_lblFax);
        emailLabel = (TextView) this.findViewById(R.id.contatti_lblEmail);
        addressLabel = (TextView) this.findViewById(R.id.contatti_lblRecapiti);
        titleLabel = (TextView) this.findViewById(R.id.contatti_txtTitle);
        descriptionLine1Label = (TextView) this.findViewById(R.id.contatti_lblRiga1);
        descriptionLine2Label = (TextView) this.findViewById(R.id.contatti_lblRiga2);
        headerLayout = (LinearLayout) this.findViewById(R.id.contatti_Header);
        contentLayout = (LinearLayout) this.findViewById(R.id.contatti_Layout);

        // The name is read here but written only near the end. With no stored value the default ""
        // leaves the label blank rather than hidden.
        String company = preferences.getString("pref_aziendaragsoc", "");
        // The address starts empty and stays empty unless a street is stored. The later visibility
        // check relies on that.
        String address = "";

        // titolo pagina
        try {
            Intent intentParam = getIntent();
            // The resource title is used only when reading the extra throws. A missing TITOLO
            // extra returns null without throwing, so it does not reach the fallback.
            titleLabel.setText(intentParam.getStringExtra("TITOLO"));
        } catch (Exception e) {
            titleLabel.setText(getResources().getString(R.string.title_contatti));
        }


        // carica la pagina
        styleHeader(headerLayout, titleLabel, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
                preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        styleLayout(contentLayout, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        // Each color string is lbl_prefcolor joined to the stored value. If the result is not
        // something Color.parseColor accepts, IllegalArgumentException escapes onCreate, because
        // these calls sit outside any try.
        companyNameLabel.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
        faxLabel.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
        addressLabel.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
        descriptionLine1Label.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
        descriptionLine2Label.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
        styleLayout(contentLayout, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        // The style helpers get the raw stored value without the lbl_prefcolor prefix, unlike the
        // setTextColor calls above and the slide menu calls below.
        styleText(phoneLabel, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        styleLinkText(descriptionLine1Label, preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        styleLinkText(descriptionLine2Label, preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        styleLinkText(phoneLabel, preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        styleLinkText(emailLabel, preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        styleLinkText(faxLabel, preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));

        // pulsante menu
        styleButton(menuButton, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));

        // Any non-empty pref_tb06 turns the menu button into a text button, and the icon branch is
        // skipped entirely.
        if (!preferences.getString("pref_tb06", "").equals("")) {
            menuButton.setText(preferences.getString("pref_tb06", ""));
        } else {
            try {
                bitmap = decodeStoredBitmap(preferences.getString("pref_menuicon", "ic_menu"));
                Resources resources = getResources();
                // The stored icon is scaled to the pixel size of the bundled ic_menu drawable, so
                // a custom image of any size takes the same space as the default icon. The result
                // is then tinted with pref_cb06.
                BitmapDrawable bd = new BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(),
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(), true));
                menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(bd, preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
            } catch (Exception e) {
                // Any failure in the custom-icon path, including a failed decode, falls back to
                // the bundled ic_menu, tinted with the same pref_cb06 color.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
                menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
                BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(bd, preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
            }
        }

        // Any exception in this block, including a failed findViewById cast or a failing fallback
        // init, ends in the catch that hides the menu button.
        try {
            slideMenu = (SlideMenu) this.findViewById(R.id.contatti_slideMenu);
            try {
                // pref_tad03 is read as seconds and turned into milliseconds, so "0.3" gives 300.
                // The default "" makes parseDouble throw NumberFormatException, and that sends
                // control to the default duration.
                slideMenu.init(this, R.menu.activity_menu, this, (int) (Double.parseDouble(preferences.getString("pref_tad03", "")) * 1000),
                        getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
                        getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
            } catch (Exception e) {
                // DefaultSettings.Menu.animationSeconds is scaled by 1000 in the same way as the
                // stored value.
                slideMenu.init(this, R.menu.activity_menu, this, it.nbf.menu.DefaultSettings.Menu.animationSeconds * 1000,
                        getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
                        getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
            }
            try {

                // This local shadows the bitmap field, so the menu logo never overwrites the menu
                // icon kept in the field.
                Bitmap bitmap = decodeStoredBitmap(preferences.getString("pref_menulogo", ""));
                Resources resources = getResources();
                slideMenuLogo = new BitmapDrawable(resources, bitmap);

            } catch (Exception e) {
                slideMenuLogo = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
            }
            // The menu is filled before the click listener is attached, so the button gets a
            // listener only if init and populateMenu both succeed.
            populateMenu(slideMenu, getString(R.string.lbl_prefcolor) + preferences.getString("pref_c03", getResources().getString(R.string.lbl_c03)), slideMenuLogo.getBitmap());
            // The colors are looked up at click time, not captured now, so each opening uses the
            // preference values current at that moment.
            menuButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Make the menu slide
                            slideMenu.show(getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
                                    getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
                        }
                    });
        } catch (Exception e) {
            // INVISIBLE keeps the button's space in the header, where GONE would collapse it.
            menuButton.setVisibility(View.INVISIBLE);
        }
        // indirizzo
        if (!preferences.getString("pref_aziendaindirizzo", "").equals("")) {
            // The whole address block runs only when a street is stored. Inside it, the full form
            // is used only when the postcode, city and province are also present.
            if (!preferences.getString("pref_aziendaindirizzo", "").equals("") && !preferences.getString("pref_aziendacap", "").equals("") && !preferences.getString("pref_aziendacitta", "").equals("") && !preferences.getString("pref_aziendaprov", "").equals("")) {

                // With street "Via Roma 1", postcode "00100", city "Roma" and province "RM", the
                // text becomes "\nVia Roma 1\n00100 Roma (RM)", including the leading newline.
                address += "" + "\n";
                address += preferences.getString("pref_aziendaindirizzo", "") + "\n";
                address += preferences.getString("pref_aziendacap", "") + " ";
                address += preferences.getString("pref_aziendacitta", "") + " ";
                address += "(" + preferences.getString("pref_aziendaprov", "") + ")";
            } else if (!preferences.getString("pref_aziendaindirizzo", "").equals("") || !preferences.getString("pref_aziendacap", "").equals("") || !preferences.getString("pref_aziendacitta", "").equals("") || !preferences.getString("pref_aziendaprov", "").equals("")) {
                // Because the enclosing block already requires a street, this branch always takes
                // the street path. So "Via Roma 1" without a city gives "\nVia Roma 1\n".
                address = "" + "\n";
                if (!preferences.getString("pref_aziendaindirizzo", "").equals("")) {
                    address += preferences.getString("pref_aziendaindirizzo", "");
                    address += "" + "\n";
                } else {
                    if (!preferences.getString("pref_aziendacap", "").equals("")) {
                        address += preferences.getString("pref_aziendacap", "");
                    } else if (!preferences.getString("pref_aziendacitta", "").equals("")) {
                        address += " " + preferences.getString("pref_aziendacitta", "");
                    } else if (!preferences.getString("pref_aziendaprov", "").equals("")) {
                        address += " (" + preferences.getString("pref_aziendaprov", "") + ")";
                    }
                }
            }
            // The country goes on its own line, after either address form, but only when a street
            // was present.
            if (!preferences.getString("pref_aziendanazione", "").equals("")) {
                address += "" + "\n";
                address += preferences.getString("pref_aziendanazione", "");
            }
        }


            // telefono //fax
            if (!preferences.getString("pref_aziendatel", "").equals("") && !preferences.getString("pref_aziendafax", "").equals("")) {
                // Four cases follow. With both numbers, each label gets its prefix and a trailing
                // space. With neither, both labels are hidden. With only one, that label is
                // centered and the other is hidden.
                String s = getResources().getString(R.string.lbl_telcontatti) + " ";
                s = s + preferences.getString("pref_aziendatel", "") + " ";
                phoneLabel.setText(s);

                s = getResources().getString(R.string.lbl_faxcontatti) + " ";
                s = s + preferences.getString("pref_aziendafax", "") + " ";
                faxLabel.setText(s);
            } else if (preferences.getString("pref_aziendatel", "").equals("") && preferences.getString("pref_aziendafax", "").equals("")) {
                // With both numbers empty, both labels are removed from the layout.
                faxLabel.setVisibility(View.GONE);
                phoneLabel.setVisibility(View.GONE);
            } else if (!preferences.getString("pref_aziendatel", "").equals("")) {
                String s = getResources().getString(R.string.lbl_telcontatti) + " ";
                s = s + preferences.getString("pref_aziendatel", "") + " ";
                phoneLabel.setText(s);
                phoneLabel.setGravity(Gravity.CENTER);
                faxLabel.setVisibility(View.GONE);
            } else {
                String s = getResources().getString(R.string.lbl_faxcontatti) + " ";
                // The fax-only form omits the trailing space that the other three phone and fax
                // texts add.
                s = s + preferences.getString("pref_aziendafax", "");
                faxLabel.setText(s);
                faxLabel.setGravity(Gravity.CENTER);
                phoneLabel.setVisibility(View.GONE);
            }

            //mail
            if (!preferences.getString("pref_aziendaemail", "").equals("")) {
                // An empty email hides the label instead of showing a blank line.
                emailLabel.setText("" + preferences.getString("pref_aziendaemail", ""));
            } else {
                emailLabel.setVisibility(View.GONE);
            }

            // The company name is written even when empty, unlike the other contact fields, which
            // are hidden when blank.
            companyNameLabel.setText(company);

            // Without a street no address was built, and the address line is hidden.
            if (address.equals("")) {
                addressLabel.setVisibility(View.GONE);
            } else {
                addressLabel.setText(address);
            }



        // altre info
        if (preferences.getString("pref_aziendadescr1", "").equals("")) {
            descriptionLine1Label.setVisibility(View.GONE);
        } else {
            descriptionLine1Label.setText(preferences
                    .getString("pref_aziendadescr1", ""));
        }

        if (preferences.getString("pref_aziendadescr2", "").equals("")) {
            descriptionLine2Label.setVisibility(View.GONE);
        } else {
            descriptionLine2Label.setText(preferences.getString("pref_aziendadescr2", ""));
        }

        // The inherited online flag is cleared before checkConnection runs here. onResume calls
        // checkConnection again without clearing it.
        online = false;
        checkConnection();

        // carica il logo
        try {
            // The logo key defaults to "logo_azienda". Any decode exception shows the bundled
            // logo_contatti image instead.
            bitmap = decodeStoredBitmap(preferences.getString("pref_aziendalogo", "logo_azienda"));
            logoImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_contatti);

            logoImage.setImageBitmap(bitmap);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item opens the slide menu with the same two color preferences the menu button
        // uses.
        if (id == android.R.id.home) {

            // Make the menu slide
            slideMenu.show(getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
                    getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));

        }
        // Every item, including home, is still passed to super, so the returned value always comes
        // from MenuActivity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Each return to the foreground repeats the connection check, so the state can change
        // after onCreate.
        super.onResume();
        // Verifica se è ancora connesso ad internet
        checkConnection();
    }
}
