/*
 * Lets the user change the saved login and password or log out, with all screen state kept in the
 * default SharedPreferences. onCreate loads that store into the preferences field, fills both text
 * fields from it and styles every view from stored values. It also sets button icons and builds
 * the slide menu, then attaches the click handlers. Save writes the credentials and opens
 * MainActivity. Logout wipes every preference except the device id, deletes the app's data
 * directory contents except lib and shared_prefs, then opens LoginActivity.
 */
package it.nbf.ipermediacliente;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.menu.DefaultSettings;
import it.nbf.menu.MenuActivity;
import it.nbf.slidemenu.SlideMenu;

import java.io.File;

/**
 * Every click handler reads the preferences field, so onCreate must assign it before any button
 * can be pressed.
 */
public class PreferenceActivity extends MenuActivity {
    private Button logoutButton;
    private Button saveButton;
    private Button menuButton;
    private TextView loginLabel;
    private TextView passwordLabel;
    private TextView errorsText;
    private EditText loginField;
    private EditText passwordField;
    private SharedPreferences preferences;
    private TextView titleText;
    private String firstConnect = "";
    private LinearLayout contentLayout;
    private LinearLayout headerLayout;
    private SlideMenu slideMenu;
    private Bitmap iconBitmap;
    private BitmapDrawable logoDrawable;
    /**
     * Deletes children before their parent because File.delete removes only empty directories. For
     * a directory a holding file b, a/b goes first, then a. Returns false at the first child that
     * fails, leaving the remaining entries in place.
     */
    static public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;
            }
        }

        return fileOrDirectory.delete();
    }
    @Override
    public void onBackPressed() {
        // Back presses go to the inherited exitOnDoubleBack instead of the default behaviour.
        exitOnDoubleBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_layout);
        checkConnection();
        // This is the same default store that the save and logout handlers read and rewrite.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        logoutButton = findViewById(R.id.pref_btnEsci);
        saveButton = findViewById(R.id.pref_btnSave);
        loginLabel = findViewById(R.id.pref_lblLogin);
        passwordLabel = findViewById(R.id.pref_lblPwd);
        errorsText = findViewById(R.id.pref_txtErrors);
        loginField = findViewById(R.id.pref_txtLogin);
        passwordField = findViewById(R.id.pref_txtPwd);
        titleText = findViewById(R.id.pref_txtTitle);
        firstConnect = preferences.getString("pref_firstconnect", "");
        contentLayout = findViewById(R.id.pref_Layout);
        headerLayout = findViewById(R.id.pref_Header);
        menuButton =  findViewById(R.id.pref_menuButton);
        // Getto titolo da intent
        try {
            // getStringExtra returns null when the extra is absent, so equals throws and the catch
            // shows the resource title; an empty extra also falls back to it.
            titleText.setText(!getIntent().getStringExtra("TITOLO").equals("") ?
                    getIntent().getStringExtra("TITOLO") : getResources().getString(R.string.title_preference));
        }
        catch(Exception ex){
            titleText.setText(getResources().getString(R.string.title_preference));
        }
        // Each style call takes a preference value and falls back to a string resource when the
        // key is absent; labels and the error text share pref_fc02, and both action buttons share
        // pref_c02 and pref_bc02.
        styleHeader(headerLayout,titleText,preferences.getString("pref_c01",getResources().getString(R.string.lbl_c01)),preferences.getString("pref_fc01",getResources().getString(R.string.lbl_fc01)));
        styleLayout(contentLayout,preferences.getString("pref_c02",getResources().getString(R.string.lbl_c02)));
        styleText(loginLabel,preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        styleText(passwordLabel,preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        styleText(errorsText,preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        styleButtonWithLinks(saveButton,preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)), preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        styleButtonWithLinks(logoutButton,preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)), preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        styleButton(menuButton,preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)),preferences.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));

        //Setto Icone bottoni
        try {
            // The icon is set twice: first untinted, then replaced by a tinted copy, so if
            // tintDrawable throws, the untinted icon from the next line stays on the button.
            iconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_login);
            saveButton.setCompoundDrawablesWithIntrinsicBounds( new BitmapDrawable(this.getResources(), iconBitmap), null, null, null);
            BitmapDrawable drawable = new BitmapDrawable(this.getResources(), iconBitmap);
            saveButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(drawable, preferences.getString("pref_bc02", getString(R.string.lbl_bc02))),null,null,null);
        }
        catch(Exception ex){

        }
        try {
            iconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_logout);
            logoutButton.setCompoundDrawablesWithIntrinsicBounds( new BitmapDrawable(this.getResources(), iconBitmap), null, null, null);
            BitmapDrawable drawable = new BitmapDrawable(this.getResources(), iconBitmap);
            logoutButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(drawable, preferences.getString("pref_bc02", getString(R.string.lbl_bc02))),null,null,null);
        }
        catch(Exception ex){

        }
        // A non-empty pref_tb06 shows text on the menu button instead of an icon.
        if (!preferences.getString("pref_tb06","").equals("")){
            menuButton.setText(preferences.getString("pref_tb06",""));
        }
        else{

            try {
                // The stored icon is scaled to the width and height of the bundled ic_menu so a
                // custom icon matches the default size; any failure here falls back to the bundled
                // icon, tinted with pref_cb06.
                iconBitmap = decodeStoredBitmap(preferences.getString("pref_menuicon", "ic_menu"));
                BitmapDrawable drawable = new BitmapDrawable(this.getResources(), Bitmap.createScaledBitmap(iconBitmap,BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu).getWidth(),BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu).getHeight(), true));
                menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(drawable, preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
            }
            catch (Exception e)
            {
                iconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu);
                menuButton.setCompoundDrawablesWithIntrinsicBounds( new BitmapDrawable(this.getResources(), iconBitmap), null, null, null);
                BitmapDrawable drawable = new BitmapDrawable(this.getResources(), iconBitmap);
                menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(drawable, preferences.getString("pref_cb06", getString(R.string.lbl_cb06))),null,null,null);

            }

        }

        loginField.setText(preferences.getString("pref_login", ""));
        // The password is read from pref_password, falling back to the pref_pwd key when that is
        // absent.
        passwordField.setText(preferences.getString("pref_password", preferences.getString("pref_pwd", "")));
        try{
            // Places the cursor after the prefilled text so typing appends to it.
            loginField.setSelection(loginField.getText().toString().length());
            passwordField.setSelection(passwordField.getText().toString().length());
        }
        catch(Exception ex)
        {

        }
        saveButton.setText(getResources().getString(R.string.lbl_applica));
        try {
            slideMenu = findViewById(R.id.pref_slideMenu);
            try{
                // pref_tad03 holds seconds as text and is converted to milliseconds: "0.5" gives
                // 500. The empty default makes parseDouble throw, so the catch uses
                // DefaultSettings.Menu.animationSeconds times 1000.
                slideMenu.init(this, R.menu.activity_menu, this, (int) (Double.parseDouble(preferences.getString("pref_tad03", "")) * 1000), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
            }
            catch(Exception ex) {
                slideMenu.init(this, R.menu.activity_menu, this,DefaultSettings.Menu.animationSeconds * 1000, getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
            }
            try {
                // If the stored logo cannot be decoded, the catch uses the bundled logo_menu
                // drawable.
                Bitmap appLogoBitmap = decodeStoredBitmap(preferences.getString("pref_menulogo", ""));
                logoDrawable = new BitmapDrawable(this.getResources(), appLogoBitmap);
            } catch (Exception e) {

                logoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_menu));
            }
            populateMenu(slideMenu, getString(R.string.lbl_prefcolor) + preferences.getString("pref_c03", getResources().getString(R.string.lbl_c03)), logoDrawable.getBitmap());
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenu.show(getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
                }
            });
        }
        catch(Exception ex){
            // Any failure while building the menu hides the button; INVISIBLE keeps its space in
            // the layout, unlike GONE.
            menuButton.setVisibility(View.INVISIBLE);
        }
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The device id is read before the clear so it can be written back afterwards.
                String disp_id = preferences.getString("s_dispid","");
                //Cancello tutti i dati
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                // commit writes synchronously, so the clear is stored before the device id is put
                // back by the second editor.
                editor.commit();
                //Ripristino l'id dispositivo
                SharedPreferences.Editor editor2 = preferences.edit();
                editor2.putString("s_dispid",disp_id);
                editor2.commit();
                //Cancello i file dell'app tranne lib e le impostazioni
                try
                {
                    File cacheDir = getCacheDir();
                    // The cache directory's parent is the app's data directory. Its top-level
                    // entries are deleted except lib and shared_prefs, so the preference file
                    // holding the restored device id survives.
                    File appDir = new File(cacheDir.getParent());
                    if (appDir.exists()) {
                        String[] children = appDir.list();
                        for (String s : children) {
                            if (!s.equals("lib") && !s.equals("shared_prefs")) {
                                try
                                {
                                    // Each entry has its own try, so one entry that fails to
                                    // delete does not stop the rest.
                                    deleteRecursive(new File(appDir, s));
                                }
                                catch(Exception ex)
                                {

                                }
                            }
                        }
                    }
                }
                catch(Exception ex)
                {

                }
                //Termino Activity corrente e ritorno a Login
                finish();
                // The current screen is finished before LoginActivity starts, so Back from login
                // does not return here.
                Intent main = new Intent(PreferenceActivity.this, LoginActivity.class);
                startActivity(main);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both fields must be non-empty; otherwise only the error message is shown and
                // nothing is saved.
                if (!loginField.getText().toString().equals("") && !passwordField.getText().toString().equals("")) {
                    hideKeyboard();
                    SharedPreferences.Editor editor = preferences.edit();
                    // Salvo credenziali utente
                    try {
                        if (!loginField.getText().toString().equals(preferences.getString("pref_login", "")) || !passwordField.getText().toString().equals(preferences.getString("pref_password", preferences.getString("pref_pwd",""))))
                            editor.putString("", "");
                    } catch (Exception ex) {
                        editor.putString("", "");
                    }
                    // Credentials are always written under pref_login and pref_password; pref_pwd
                    // is only read as a fallback and never written here.
                    editor.putString("pref_login", loginField.getText().toString());
                    editor.putString("pref_password", passwordField.getText().toString());
                    // Set to -1 on every save, together with the new credentials in the same
                    // commit.
                    editor.putLong("onServerExpirationTimeMs", -1L);
                    editor.commit();
                    Intent main = new Intent(view.getContext(), MainActivity.class);
                    // finish runs right after the start, so this screen leaves the back stack.
                    startActivityForResult(main, 0);
                    finish();
                }
                else
                    errorsText.setText(getResources().getString(R.string.msg_alert_parametri_non_validi));
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar Home item opens the slide menu with the same two colours the menu
                // button uses.
                slideMenu.show(getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),getString(R.string.lbl_prefcolor) +  preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child view handles hides the keyboard, and returning true marks the
        // event as consumed.
        hideKeyboard();
        return true;
    }
}
