/*
 * Shows the customer's stored profile (name, address, contacts), read from the default shared
 * preferences, on a screen whose colours, menu-button text or icon, slide-menu animation time and
 * logo also come from preferences with resource defaults. onCreate binds the views and applies the
 * styling helpers inherited from MenuActivity. It then builds the menu button, initialises and
 * fills the SlideMenu, and finally copies the profile preferences into the value fields. The
 * SharedPreferences instance is kept in a field because the menu button listener and
 * onOptionsItemSelected read the menu colours again each time the menu is opened, so a stored
 * colour change shows up on the next opening.
 */
package it.nbf.ipermediacliente;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.menu.DefaultSettings;
import it.nbf.menu.MenuActivity;
import it.nbf.slidemenu.SlideMenu;

public class ProfileActivity extends MenuActivity {
	/**
	 * Set once in onCreate and read again later by the menu button listener and
	 * onOptionsItemSelected, so both of those paths depend on onCreate having run first.
	 */
	private SharedPreferences preferences;
	private Button menuButton;
	private BitmapDrawable logoDrawable;
	private Bitmap menuIconBitmap;
	/**
	 * Initialised in onCreate; both the menu button and the home item call show on it with the
	 * pref_c03 and pref_cbc03 colours.
	 */
	private SlideMenu slideMenu;
	/**
	 * Value fields are filled at the end of onCreate from the pref_cliente* keys, and every label
	 * and value shares the pref_fc02 text colour.
	 */
	private TextView nameValue;
	private TextView addressValue;
	private TextView capValue;
	private TextView cityValue;
	private TextView provinceValue;
	private TextView countryValue;
	private TextView emailValue;
	private TextView phoneValue;
	private TextView faxValue;
	private TextView cellValue;
	private TextView titleView;
	private TextView nameLabel;
	private TextView addressLabel;
	private TextView capLabel;
	private TextView cityLabel;
	private TextView provinceLabel;
	private TextView countryLabel;
	private TextView emailLabel;
	private TextView phoneLabel;
	private TextView faxLabel;
	private TextView cellLabel;
	private LinearLayout contentLayout, headerLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, otherwise each lookup
		// returns null.
		setContentView(R.layout.profile_layout);

		// Carico le preferenze.
		preferences = PreferenceManager.getDefaultSharedPreferences(ProfileActivity.this);
		
		// IMPOSTO OGGETTI LAYOUT.
		
		menuButton = (Button) findViewById(R.id.profile_menuButton);
		nameLabel = (TextView) findViewById(R.id.profile_lblNome);
		addressLabel = (TextView) findViewById(R.id.profile_lblIndirizzo);
		capLabel = (TextView) findViewById(R.id.profile_lblCap);
		cityLabel = (TextView) findViewById(R.id.profile_lblCitta);
		provinceLabel = (TextView) findViewById(R.id.profile_lblProv);
		countryLabel = (TextView) findViewById(R.id.profile_lblNazione);
		emailLabel = (TextView) findViewById(R.id.profile_lblEmail);
		phoneLabel = (TextView) findViewById(R.id.profile_lblTel);
		faxLabel = (TextView) findViewById(R.id.profile_lblFax);
		cellLabel = (TextView) findViewById(R.id.profile_lblCell);
		nameValue = (TextView) findViewById(R.id.profile_txtNome);
		addressValue = (TextView) findViewById(R.id.profile_txtIndirizzo);
		capValue = (TextView) findViewById(R.id.profile_txtCap);
		cityValue = (TextView) findViewById(R.id.profile_txtCitta);
		provinceValue = (TextView) findViewById(R.id.profile_txtProv);
		countryValue = (TextView) findViewById(R.id.profile_txtNazione);
		emailValue = (TextView) findViewById(R.id.profile_txtEmail);
		phoneValue = (TextView) findViewById(R.id.profile_txtTel);
		faxValue = (TextView) findViewById(R.id.profile_txtFax);
		cellValue = (TextView) findViewById(R.id.profile_txtCell);
		titleView = (TextView) findViewById(R.id.profile_txtTitle);
		contentLayout =  (LinearLayout) findViewById(R.id.profile_Layout);
		headerLayout =  (LinearLayout) findViewById(R.id.profile_Header);
		
		// The catch is the fallback title; a missing "TITOLO" extra throws at toString().
		try {
			// Imposto il titolo
			titleView.setText(getIntent().getStringExtra("TITOLO").toString());
		} catch (Exception e) {
			titleView.setText(getResources().getString(R.string.title_profilo));
		}
		
		
		// IMPOSTO GLI STILI.

		styleHeader(headerLayout, titleView, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
		// Each getString falls back to the matching lbl_* resource when the key has never been
		// stored, so a fresh install gets the bundled palette.
		styleLayout(contentLayout, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
		styleText(nameValue, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(addressValue, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(capValue, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(cityValue, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(provinceValue, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(countryValue, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(emailValue, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(phoneValue, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(faxValue, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(cellValue, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(nameLabel, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(addressLabel, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(capLabel, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(cityLabel, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(provinceLabel, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(countryLabel, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(emailLabel, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(phoneLabel, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(faxLabel, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		styleText(cellLabel, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		
		// The button reuses the header's pref_c01 colour plus its own pref_cb06, which is also the
		// tint applied to the icon below.
		styleButton(menuButton, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
		
		// A non-empty pref_tb06 turns the menu button into a text button and skips the icon
		// entirely; an empty or missing value (default "") selects the icon path.
		if (!preferences.getString("pref_tb06", "").equals("")) {
			menuButton.setText(preferences.getString("pref_tb06", ""));
		} else {
			try {
				// The stored icon is rescaled to the pixel size of the bundled ic_menu so a custom
				// image of any resolution takes the same space, then tinted with pref_cb06; any
				// failure while decoding or scaling drops to the catch.
				menuIconBitmap = decodeStoredBitmap(preferences.getString("pref_menuicon", "ic_menu"));
				
				BitmapDrawable icDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(menuIconBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(), true));
				
				menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icDrawable, preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
			} catch (Exception e){
				// Fallback: the bundled ic_menu bitmap, tinted with the same pref_cb06 colour; the
				// drawable set just below is replaced by the tinted one.
				menuIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
				
				menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), menuIconBitmap), null, null, null);
				
				BitmapDrawable icDrawable = new BitmapDrawable(getResources(), menuIconBitmap);
				
				menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icDrawable, preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
			}
		}
		
		// IMPOSTO IL MENU'

		try {
			// Carico il menu.
			slideMenu = (SlideMenu) findViewById(R.id.profile_slideMenu);
 			
 			try {
 				// pref_tad03 holds the animation time in seconds as text and is converted to
 				// milliseconds, e.g. "0.5" gives 500; an unset key yields "", whose parse throws
 				// and selects the default-duration call in the catch. The colours are prefixed
 				// with lbl_prefcolor.
 				slideMenu.init(ProfileActivity.this, R.menu.activity_menu, ProfileActivity.this, (int) (Double.parseDouble(preferences.getString("pref_tad03", "")) * 1000), getString(R.string.lbl_prefcolor)+preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
 			} catch (Exception e) {
 				// Same call with DefaultSettings.Menu.animationSeconds scaled by 1000, so a
 				// malformed or missing pref_tad03 changes only the duration, not the colours.
 				slideMenu.init(ProfileActivity.this, R.menu.activity_menu, ProfileActivity.this, DefaultSettings.Menu.animationSeconds * 1000, getString(R.string.lbl_prefcolor)+preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
 			}
 			
 			// Imposto il logo del menu'.
			try {
				// pref_menulogo defaults to ""; when decoding throws, the bundled logo_menu is
				// used instead, so logoDrawable is set on either path before populateMenu reads
				// its bitmap.
				Bitmap internalLogoBitmap = decodeStoredBitmap(preferences.getString("pref_menulogo", ""));
				logoDrawable = new BitmapDrawable(getResources(), internalLogoBitmap);
			} catch (Exception e) {
				Bitmap defaultLogoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu);
				logoDrawable = new BitmapDrawable(defaultLogoBitmap);
			}
			
			// Fills the menu using pref_c03 as its colour, prefixed with lbl_prefcolor like every
			// menu colour here, and the chosen logo.
			populateMenu(slideMenu, getString(R.string.lbl_prefcolor)+preferences.getString("pref_c03", getResources().getString(R.string.lbl_c03)), logoDrawable.getBitmap());
			
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The colours are read at click time rather than captured, so the menu opens
					// with the currently stored pref_c03 and pref_cbc03.
					slideMenu.show(getString(R.string.lbl_prefcolor)+preferences.getString("pref_c03", getResources().getString(R.string.lbl_c03)), getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
				}
			});
		} catch (Exception e) {
			// Any exception while setting up the menu hides the button; INVISIBLE keeps its space
			// in the layout. The listener is attached last, so a failure earlier in this block
			// leaves a hidden button with no listener.
			menuButton.setVisibility(View.INVISIBLE);
		} 
		
		// Unset profile keys default to "", so a missing field shows as a blank value next to its
		// label rather than failing.
		nameValue.setText(preferences.getString("pref_clientedescr", ""));
		addressValue.setText(preferences.getString("pref_clienteindirizzo", ""));
		capValue.setText(preferences.getString("pref_clientecap", ""));
		cityValue.setText(preferences.getString("pref_clientecitta", ""));
		provinceValue.setText(preferences.getString("pref_clienteprov", ""));
		countryValue.setText(preferences.getString("pref_clientenazione", ""));
		emailValue.setText(preferences.getString("pref_clientemail", ""));
		phoneValue.setText(preferences.getString("pref_clientetel", ""));
		faxValue.setText(preferences.getString("pref_clientefax", ""));
		cellValue.setText(preferences.getString("pref_clientecell", ""));
	}
	
	// Il tasto Home mostra/nasconde il menu laterale.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	slideMenu.show(getString(R.string.lbl_prefcolor)+preferences.getString("pref_c03", getResources().getString(R.string.lbl_c03)), getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
	        break;
        }
        // Every item, including home, is still passed to the MenuActivity handler, and that
        // handler's result is returned.
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Permette la chiusura con doppio tasto indietro.
     */
    @Override
	public void onBackPressed() {
        exitOnDoubleBack();
	}
    
    @Override
	public void onResume() {
    	super.onResume();
    	// Connectivity is re-checked each time the screen comes back to the foreground; the result
    	// is held in the inherited online flag.
    	checkConnection();
		
    	if (!online) {
			
		}
    }
}
