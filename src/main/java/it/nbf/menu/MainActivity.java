/*
 * Shared base activity that turns a stored menu file into slide-menu entries, turns menu clicks
 * into screen launches, and offers helpers that color views. buildSlideMenu reads the private file
 * "menu_data" through readFile and loadMenuItems. It keeps the entries allowed by the connection
 * state from updateConnectionState, and adds each to the given SlideMenu with a stored or built-in
 * icon. onMenuItemClick maps an action code to an activity class in the application package or,
 * for URL-type codes, to a view intent on an address. Within this class the preferences field is
 * assigned only by buildSlideMenu, and the PDV and PDVPERS click branches read it. Every color
 * helper appends a caller's fragment to the lbl_prefcolor string and falls back to a resource
 * color when parsing fails.
 */
package it.nbf.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.nbf.slidemenu.SlideMenu;
import it.nbf.slidemenu.listener.ItemClickListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Extends FragmentActivity, so handleBackPress can fall through to the framework's back handling.
 * Implements ItemClickListener so a SlideMenu can report clicks to onMenuItemClick.
 */
public class MainActivity extends FragmentActivity implements ItemClickListener {

    /**
     * Time in milliseconds of the last back press that only showed the exit hint. Being static, it
     * is shared by every instance of this class and its subclasses in the process. It starts at 0,
     * so the first press after start always shows the hint.
     */
    private static long lastBackPressTime;

    /**
     * Default shared preferences, assigned in buildSlideMenu and null until then. onMenuItemClick
     * reads it for the PDV and PDVPERS codes outside any try block, so those codes need it set
     * first.
     */
    protected SharedPreferences preferences;

    /**
     * Result of the last updateConnectionState call. buildSlideMenu refreshes it just before
     * filtering entries, so it reflects connectivity when the menu was built, not at click time.
     */
    protected boolean connected = false;

    /**
     * The framework creates activities through a public no-argument constructor. Nothing is set up
     * here, so preferences stays null and connected stays false until buildSlideMenu runs.
     */
    public MainActivity() {
    }

    /**
     * Tints d with the color formed by appending cf to the lbl_prefcolor string, using SRC_ATOP so
     * the color covers the drawable's pixels while keeping their alpha. The joined string must be
     * something Color.parseColor accepts, such as #RRGGBB or #AARRGGBB. If it isn't, parseColor
     * throws IllegalArgumentException and the lbl_bc02 resource fragment is used instead. That
     * fallback parse has no try of its own, so the resource must hold a valid fragment. The same
     * drawable object is returned, so calls can be chained.
     */
    public Drawable applyColorFilter(Drawable d, String cf) {
        try {
            d.setColorFilter(Color.parseColor(this.getString(R.string.lbl_prefcolor) + cf), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            d.setColorFilter(Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);
        }
        return d;
    }

    /**
     * Parses the stored menu file into MenuItem2 records: records are separated by ";_;" and
     * fields within a record by ";-;". Field 2 is the code matched below, and field 6 names an
     * icon file. When that file is missing or doesn't decode, the name is replaced by a built-in
     * drawable name, or by an empty string for an unknown code. Each record needs at least 15
     * fields (indexes 0 to 14).
     */
    protected List<MenuItem2> loadMenuItems(String fileName) {
        List<MenuItem2> items = new LinkedList<MenuItem2>();
        try {
            String fileDataCa;
            String[] menuDataCa;
            String[] menuData;
            String pic;
            // readFile has already joined the file's lines with no separator and turned each "#|#"
            // into a newline. A separator broken across two physical lines therefore still matches
            // after the join.
            fileDataCa = readFile(fileName);
            // split takes a regular expression, but ";_;" has no special characters, so it matches
            // literally. The limit -1 keeps trailing empty strings, so text ending in ";_;" yields
            // a final empty record. Reading field 2 of that record throws outside the icon try,
            // and the outer catch ends parsing there, after all real records were added.
            menuDataCa = fileDataCa.split(";_;", -1);
            // A missing or empty file makes readFile return an empty string, so no record is
            // parsed and an empty list comes back.
            if (fileDataCa.length() > 0) {
                for (int i = 0; i < menuDataCa.length; i++) {
                    // Same literal match and -1 limit as above, so empty fields, including
                    // trailing ones, keep their positions. For example "a;-;;-;b" gives three
                    // fields with the middle one empty.
                    menuData = menuDataCa[i].split(";-;", -1);
                    if (menuData.length > 0) {
                        // use the stored icon file when it decodes, otherwise fall back to the built-in icon for the code
                        try {
                            // openFileInput opens a file in the app's private files directory. A
                            // name that doesn't exist throws FileNotFoundException, and a record
                            // too short to have field 6 throws an index error; both land in the
                            // catch and leave pic empty.
                            InputStream iconStream = this.openFileInput(menuData[6]);
                            Bitmap storedIcon = BitmapFactory.decodeStream(iconStream);
                            iconStream.close();
                            // decodeStream returns null rather than throwing when the data isn't
                            // an image, so the file name is kept only when a real bitmap came out.
                            // The bitmap is discarded; this is only a check.
                            if (storedIcon != null) {
                                pic = menuData[6];
                            } else {
                                pic = "";
                            }
                        } catch (Exception e) {
                            pic = "";
                        }
                        // The code in field 2 is upper-cased, so "home" and "HOME" pick the same
                        // drawable. The values stored are plain resource names as strings, not
                        // resource ids, and any code not listed, including the empty one, leaves
                        // pic empty.
                        if (pic.equals("")) {
                            if (menuData[2].toUpperCase().equals("HOME")) {
                                pic = "ic_menu_home";
                            } else if (menuData[2].toUpperCase().equals("CARD")) {
                                pic = "ic_menu_card";
                            } else if (menuData[2].toUpperCase().equals("GAME")) {
                                pic = "ic_menu_game";
                            } else if (menuData[2].toUpperCase().equals("PDVLIST")) {
                                pic = "ic_menu_pdvlist";
                            } else if (menuData[2].toUpperCase().equals("PDV")) {
                                pic = "ic_menu_pdv";
                            } else if (menuData[2].toUpperCase().equals("PDVLISTPERS")) {
                                pic = "ic_menu_pdvlistpers";
                            } else if (menuData[2].toUpperCase().equals("PDVPERS")) {
                                pic = "ic_menu_pdvpers";
                            } else if (menuData[2].toUpperCase().equals("MAP")) {
                                pic = "ic_menu_map";
                            } else if (menuData[2].toUpperCase().equals("MAPPERS")) {
                                pic = "ic_menu_mappers";
                            } else if (menuData[2].toUpperCase().equals("MOVLIST")) {
                                pic = "ic_menu_movlist";
                            } else if (menuData[2].toUpperCase().equals("CONTACTS")) {
                                pic = "ic_menu_contatti";
                            } else if (menuData[2].toUpperCase().equals("PROFILE")) {
                                pic = "ic_menu_profilo";
                            } else if (menuData[2].toUpperCase().equals("INVITEFRIEND")) {
                                pic = "ic_menu_invitaamico";
                            } else if (menuData[2].toUpperCase().equals("SETTINGS")) {
                                pic = "ic_menu_impostazioni";
                            } else if (menuData[2].toUpperCase().equals("CREDITS")) {
                                pic = "ic_menu_info";
                            } else if (menuData[2].toUpperCase().equals("CATALOG") || menuData[2].toUpperCase().equals("CATALOG01") || menuData[2].toUpperCase().equals("CATALOG02") || menuData[2].toUpperCase().equals("CATALOG03") || menuData[2].toUpperCase().equals("CATALOG04") || menuData[2].toUpperCase().equals("CATALOG05") || menuData[2].toUpperCase().equals("CATALOG06") || menuData[2].toUpperCase().equals("CATALOG07") || menuData[2].toUpperCase().equals("CATALOG08") || menuData[2].toUpperCase().equals("CATALOG09")) {
                                pic = "ic_menu_catalog";
                            } else if (menuData[2].toUpperCase().equals("COUPONLIST")) {
                                pic = "ic_menu_couponlist";
                            } else if (menuData[2].toUpperCase().equals("REFERENZELIST")) {
                                pic = "ic_menu_referenzelist";
                            } else if (menuData[2].toUpperCase().equals("NEWSLIST")) {
                                pic = "ic_menu_newslist";
                            } else if (menuData[2].toUpperCase().equals("PREMIOLIST")) {
                                pic = "ic_menu_premiolist";
                            } else if (menuData[2].toUpperCase().equals("CONVERTIUP")) {
                                pic = "ic_menu_convertiup";
                            } else if (menuData[2].toUpperCase().equals("TRASFERISCISALDO")) {
                                pic = "ic_menu_trasferiscisaldo";
                            } else if (menuData[2].toUpperCase().equals("CARDPREFLIST")) {
                                pic = "ic_menu_preferiti";
                            } else if (menuData[2].toUpperCase().equals("RANKLIST")) {
                                pic = "ic_menu_ranklist";
                            } else if (menuData[2].toUpperCase().equals("MOVIMENTOREG")) {
                                pic = "ic_menu_movreg";
                            } else if (menuData[2].toUpperCase().equals("PERS01") || menuData[2].toUpperCase().equals("RVCCARD")) {
                                pic = "ic_menu_pers01";
                            } else if (menuData[2].toUpperCase().equals("RVCCREDITS")) {
                                pic = "ic_menu_rvccredits";
                            } else if (menuData[2].toUpperCase().equals("URL") || menuData[2].toUpperCase().equals("URL01") || menuData[2].toUpperCase().equals("URL02") || menuData[2].toUpperCase().equals("URL03") || menuData[2].toUpperCase().equals("URL04") || menuData[2].toUpperCase().equals("URL05") || menuData[2].toUpperCase().equals("URL06") || menuData[2].toUpperCase().equals("URL07") || menuData[2].toUpperCase().equals("URL08") || menuData[2].toUpperCase().equals("URL09")) {
                                pic = "ic_menu_url";
                            } else if (menuData[2].toUpperCase().equals("PERS0001")) {
                                pic = "fidelityapp_group";
                            } else {
                                pic = "";
                            }
                        }
                        // Fields go to MenuItem2 by position, with the resolved pic in slot 6
                        // instead of the raw file name. Index 14 is the last one read: a 14-field
                        // record passes the checks above but throws here, which stops parsing.
                        // Fields after index 14 are ignored.
                        items.add(new MenuItem2(
                                menuData[0],
                                menuData[1],
                                menuData[2],
                                menuData[3],
                                menuData[4],
                                menuData[5],
                                pic,
                                menuData[7],
                                menuData[8],
                                menuData[9],
                                menuData[10],
                                menuData[11],
                                menuData[12],
                                menuData[13],
                                menuData[14]));
                    }
                }
            }
        } catch (Exception e) {
        }
        // The list is never null; any failure yields an empty or partial list, and no error is
        // reported to the caller.
        return items;
    }

    /**
     * Recomputes connected from the active network: false when there is none, since
     * getActiveNetworkInfo then returns null, and true when it is connected or still connecting.
     * Resetting to false first keeps an earlier true from surviving a lost connection. Reading
     * network info requires the ACCESS_NETWORK_STATE permission.
     */
    protected void updateConnectionState() {
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        this.connected = false;
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            this.connected = true;
        }
    }

    /**
     * Receives the outcome of a document load (a success flag, a DOM Document, an operation name
     * and an error message) and does nothing with any of it in this class.
     */
    public void onDocumentLoaded(Boolean success, Document result, String operation, String errorMessage) {

    }

    /**
     * Called with the clicked entry's values; code picks the target screen. Codes are compared
     * case-sensitively here, while buildSlideMenu upper-cases actions before filtering, so a code
     * must arrive in upper case to reach a branch. Most branches forward param05 to param10 as
     * extras PARAM01 to PARAM06, a shift of four: param05 becomes PARAM01 and param08 becomes
     * PARAM04. param04 is sent as TITOLO, or for URL-type codes it is used as the address.
     */
    @Override
    public void onMenuItemClick(int position, String code, String param01, String param02, String param03, String param04, String param05, String param06, String param07, String param08, String param09, String param10, String param11) {
        // Starts as a bare view intent; each branch below only sets its class and extras, and a
        // code with no branch keeps it bare.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // A click whose code equals param11 is ignored entirely: nothing is started and this
        // activity is not finished.
        if (code.equals(param11)) return;

        // Each target class name is this package name plus a suffix, so every screen class must
        // have exactly that fully qualified name.
        String packageName = this.getApplicationContext().getPackageName();

        if (code.equals("HOME")) {
            intent.setClassName(packageName, packageName + ".HomeActivity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
            intent.putExtra("PARAM04", param08);
            intent.putExtra("PARAM05", param09);
            intent.putExtra("PARAM06", param10);
        } else if (code.equals("CARD")) {
            // Only param08 is forwarded, under its shifted name PARAM04.
            intent.setClassName(packageName, packageName + ".CardDetailActivity");
            intent.putExtra("PARAM04", param08);
        } else if (code.equals("GAME")) {
            intent.setClassName(packageName, packageName + ".GameActivity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
            intent.putExtra("PARAM04", param08);
            intent.putExtra("PARAM05", param09);
            intent.putExtra("PARAM06", param10);
        } else if (code.equals("PDVLIST")) {
            intent.setClassName(packageName, packageName + ".PdvActivity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
            intent.putExtra("PARAM04", param08);
            intent.putExtra("PARAM05", param09);
            intent.putExtra("PARAM06", param10);
        } else if (code.equals("PDV")) {
            // Detail data comes from the pref_pdv_* shared preference keys, each defaulting to an
            // empty string when absent, not from the click parameters. preferences must be
            // non-null here because this chain runs outside the try below. PREVACT is fixed to
            // "N", and the six shifted parameters follow.
            intent.setClassName(packageName, packageName + ".PdvDetailActivity");
            intent.putExtra("IDPDV", preferences.getString("pref_pdv_idpdv", ""));
            intent.putExtra("RAGSOC", preferences.getString("pref_pdv_ragsoc", ""));
            intent.putExtra("INDIRIZZO", preferences.getString("pref_pdv_indirizzo", ""));
            intent.putExtra("INDIRIZZOPERCORSO", preferences.getString("pref_pdv_indirizzopercorso", ""));
            intent.putExtra("CAP", preferences.getString("pref_pdv_cap", ""));
            intent.putExtra("CITTA", preferences.getString("pref_pdv_citta", ""));
            intent.putExtra("PROV", preferences.getString("pref_pdv_prov", ""));
            intent.putExtra("NAZIONE", preferences.getString("pref_pdv_nazione", ""));
            intent.putExtra("TEL", preferences.getString("pref_pdv_tel", ""));
            intent.putExtra("FAX", preferences.getString("pref_pdv_fax", ""));
            intent.putExtra("EMAIL", preferences.getString("pref_pdv_email", ""));
            intent.putExtra("PIVA", preferences.getString("pref_pdv_piva", ""));
            intent.putExtra("DESCRAGG", preferences.getString("pref_pdv_descragg", ""));
            intent.putExtra("RIGATESTO03", preferences.getString("pref_pdv_rigatesto03", ""));
            intent.putExtra("LAT", preferences.getString("pref_pdv_lat", ""));
            intent.putExtra("LON", preferences.getString("pref_pdv_lon", ""));
            intent.putExtra("URL", preferences.getString("pref_pdv_url", ""));
            intent.putExtra("FACEBOOK", preferences.getString("pref_pdv_facebook", ""));
            intent.putExtra("TWITTER", preferences.getString("pref_pdv_twitter", ""));
            intent.putExtra("INSTAGRAM", preferences.getString("pref_pdv_instagram", ""));
            intent.putExtra("YOUTUBE", preferences.getString("pref_pdv_youtube", ""));
            intent.putExtra("PINTEREST", preferences.getString("pref_pdv_pinterest", ""));
            intent.putExtra("PREF", preferences.getString("pref_pdv_pref", ""));
            intent.putExtra("IMMAGINE", preferences.getString("pref_pdv_immagine", ""));
            intent.putExtra("IMMAGINI", preferences.getString("pref_pdv_immagini", ""));
            intent.putExtra("GALLERIA", preferences.getString("pref_pdv_galleria", ""));
            intent.putExtra("PC01", preferences.getString("pref_pdv_pc01", ""));
            intent.putExtra("PREVACT", "N");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
            intent.putExtra("PARAM04", param08);
            intent.putExtra("PARAM05", param09);
            intent.putExtra("PARAM06", param10);
        } else if (code.equals("PDVLISTPERS")) {
            // Forwards only param05 to param09 as PARAM01 to PARAM05; param10 is not passed.
            intent.setClassName(packageName, packageName + ".PdiActivity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
            intent.putExtra("PARAM04", param08);
            intent.putExtra("PARAM05", param09);
        } else if (code.equals("PDVPERS")) {
            // Same extras as the PDV branch but read from the pref_pdi_* keys, without RIGATESTO03
            // and without any PARAMxx extras.
            intent.setClassName(packageName, packageName + ".PdvDetailPersActivity");
            intent.putExtra("IDPDV", preferences.getString("pref_pdi_idpdv", ""));
            intent.putExtra("RAGSOC", preferences.getString("pref_pdi_ragsoc", ""));
            intent.putExtra("INDIRIZZO", preferences.getString("pref_pdi_indirizzo", ""));
            intent.putExtra("INDIRIZZOPERCORSO", preferences.getString("pref_pdi_indirizzopercorso", ""));
            intent.putExtra("CAP", preferences.getString("pref_pdi_cap", ""));
            intent.putExtra("CITTA", preferences.getString("pref_pdi_citta", ""));
            intent.putExtra("PROV", preferences.getString("pref_pdi_prov", ""));
            intent.putExtra("NAZIONE", preferences.getString("pref_pdi_nazione", ""));
            intent.putExtra("TEL", preferences.getString("pref_pdi_tel", ""));
            intent.putExtra("FAX", preferences.getString("pref_pdi_fax", ""));
            intent.putExtra("EMAIL", preferences.getString("pref_pdi_email", ""));
            intent.putExtra("PIVA", preferences.getString("pref_pdi_piva", ""));
            intent.putExtra("DESCRAGG", preferences.getString("pref_pdi_descragg", ""));
            intent.putExtra("LAT", preferences.getString("pref_pdi_lat", ""));
            intent.putExtra("LON", preferences.getString("pref_pdi_lon", ""));
            intent.putExtra("URL", preferences.getString("pref_pdi_url", ""));
            intent.putExtra("FACEBOOK", preferences.getString("pref_pdi_facebook", ""));
            intent.putExtra("TWITTER", preferences.getString("pref_pdi_twitter", ""));
            intent.putExtra("INSTAGRAM", preferences.getString("pref_pdi_instagram", ""));
            intent.putExtra("YOUTUBE", preferences.getString("pref_pdi_youtube", ""));
            intent.putExtra("PINTEREST", preferences.getString("pref_pdi_pinterest", ""));
            intent.putExtra("PREF", preferences.getString("pref_pdi_pref", ""));
            intent.putExtra("IMMAGINE", preferences.getString("pref_pdi_immagine", ""));
            intent.putExtra("IMMAGINI", preferences.getString("pref_pdi_immagini", ""));
            intent.putExtra("GALLERIA", preferences.getString("pref_pdi_galleria", ""));
            intent.putExtra("PC01", preferences.getString("pref_pdi_pc01", ""));
            intent.putExtra("PREVACT", "N");
        } else if (code.equals("MAP")) {
            // Only param05 is forwarded, as PARAM01; the MAPPERS branch does the same for its own
            // class.
            intent.setClassName(packageName, packageName + ".MappaActivity");
            intent.putExtra("PARAM01", param05);
        } else if (code.equals("MAPPERS")) {
            intent.setClassName(packageName, packageName + ".MappaPersActivity");
            intent.putExtra("PARAM01", param05);
        } else if (code.equals("MOVLIST")) {
            intent.setClassName(packageName, packageName + ".MovimentoActivity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
            intent.putExtra("PARAM04", param08);
            intent.putExtra("PARAM05", param09);
            intent.putExtra("PARAM06", param10);
        } else if (code.equals("CONTACTS")) {
            // No extras apart from TITOLO, which is added later for every non-URL code. PROFILE,
            // REFERENZELIST, SETTINGS and CREDITS work the same way.
            intent.setClassName(packageName, packageName + ".ContattiActivity");
        } else if (code.equals("PROFILE")) {
            intent.setClassName(packageName, packageName + ".ProfileActivity");
        } else if (code.equals("INVITEFRIEND")) {
            // Forwards param05 to param08 as PARAM01 to PARAM04.
            intent.setClassName(packageName, packageName + ".AmicoActivity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
            intent.putExtra("PARAM04", param08);
        } else if (code.equals("REFERENZELIST")) {
            intent.setClassName(packageName, packageName + ".ReferenzeActivity");
        } else if (code.equals("SETTINGS")) {
            intent.setClassName(packageName, packageName + ".PreferenceActivity");
        } else if (code.equals("CREDITS")) {
            intent.setClassName(packageName, packageName + ".InfoActivity");
        } else if (code.equals("CATALOG")) {
            // Each catalog code has its own activity class but the same three extras: param05 to
            // param07 as PARAM01 to PARAM03.
            intent.setClassName(packageName, packageName + ".CatalogoActivity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
        } else if (code.equals("CATALOG01")) {
            intent.setClassName(packageName, packageName + ".Catalogo01Activity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
        } else if (code.equals("CATALOG02")) {
            intent.setClassName(packageName, packageName + ".Catalogo02Activity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
        } else if (code.equals("CATALOG03")) {
            intent.setClassName(packageName, packageName + ".Catalogo03Activity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
        } else if (code.equals("CATALOG04")) {
            intent.setClassName(packageName, packageName + ".Catalogo04Activity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
        } else if (code.equals("CATALOG05")) {
            intent.setClassName(packageName, packageName + ".Catalogo05Activity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
        } else if (code.equals("CATALOG06")) {
            intent.setClassName(packageName, packageName + ".Catalogo06Activity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
        } else if (code.equals("CATALOG07")) {
            intent.setClassName(packageName, packageName + ".Catalogo07Activity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
        } else if (code.equals("CATALOG08")) {
            intent.setClassName(packageName, packageName + ".Catalogo08Activity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
        } else if (code.equals("CATALOG09")) {
            intent.setClassName(packageName, packageName + ".Catalogo09Activity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
        } else if (code.equals("PREMIOLIST")) {
            // This group, from PREMIOLIST to CARDPREFLIST, sends no PARAM01 and forwards only
            // param06 and param07 as PARAM02 and PARAM03.
            intent.setClassName(packageName, packageName + ".PremioActivity");
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
        } else if (code.equals("COUPONLIST")) {
            intent.setClassName(packageName, packageName + ".CouponActivity");
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
        } else if (code.equals("NEWSLIST")) {
            intent.setClassName(packageName, packageName + ".NewsActivity");
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
        } else if (code.equals("CONVERTIUP")) {
            intent.setClassName(packageName, packageName + ".ConvertiUpActivity");
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
        } else if (code.equals("TRASFERISCISALDO")) {
            intent.setClassName(packageName, packageName + ".TrasferisciSaldoActivity");
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
        } else if (code.equals("CARDPREFLIST")) {
            intent.setClassName(packageName, packageName + ".CardPrefListActivity");
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
        } else if (code.equals("RANKLIST")) {
            // Forwards param06 to param09 as PARAM02 to PARAM05, again without PARAM01.
            intent.setClassName(packageName, packageName + ".RankActivity");
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
            intent.putExtra("PARAM04", param08);
            intent.putExtra("PARAM05", param09);
        } else if (code.equals("MOVIMENTOREG")) {
            intent.setClassName(packageName, packageName + ".MovRegActivity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
            intent.putExtra("PARAM04", param08);
            intent.putExtra("PARAM05", param09);
            intent.putExtra("PARAM06", param10);
        } else if (code.equals("PERS01")) {
            // PERS01 and RVCCARD open different classes with the same six extras.
            intent.setClassName(packageName, packageName + ".Pers01Activity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
            intent.putExtra("PARAM04", param08);
            intent.putExtra("PARAM05", param09);
            intent.putExtra("PARAM06", param10);
        } else if (code.equals("RVCCARD")) {
            intent.setClassName(packageName, packageName + ".RVCCardActivity");
            intent.putExtra("PARAM01", param05);
            intent.putExtra("PARAM02", param06);
            intent.putExtra("PARAM03", param07);
            intent.putExtra("PARAM04", param08);
            intent.putExtra("PARAM05", param09);
            intent.putExtra("PARAM06", param10);
        } else if (code.equals("PERS0001")) {
            // Uses none of the click parameters; the only extra besides TITOLO is DONA, set to
            // "S".
            intent.setClassName(packageName, packageName + ".Pers0001Activity");
            intent.putExtra("DONA", "S");
        }

        // Every failure in this block, such as ActivityNotFoundException when nothing handles the
        // intent or a null param04 given to Uri.parse, is swallowed by the empty catch and nothing
        // is reported.
        try {
            // Internal screens replace this activity. finish() runs before startActivity, only
            // when there is a screen to start.
            if (!code.equals("RVCCREDITS") && !code.equals("URL") && !code.equals("URL01") && !code.equals("URL02") && !code.equals("URL03") && !code.equals("URL04") && !code.equals("URL05") && !code.equals("URL06") && !code.equals("URL07") && !code.equals("URL08") && !code.equals("URL09")) {
                // resolveActivity returns null when no installed component matches the class name.
                // In that case the activity stays open, and the startActivity call below throws
                // into the catch.
                if (intent.resolveActivity(getPackageManager()) != null) this.finish();
                // TITOLO carries param04 to every internal screen, including those whose branch
                // set no other extras.
                intent.putExtra("TITOLO", param04);
            } else {
                // RVCCREDITS and the URL codes discard the intent built above and view param04 as
                // a URI. This activity is not finished, so going back returns here; whichever
                // installed app resolves the address handles it.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param04));
            }
            // Requests that no transition animation be played for this switch.
            this.overridePendingTransition(0, 0);
            this.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Background comes from cc and text from fc, each in its own try so a bad cc doesn't stop fc
     * from being applied. The fallbacks are lbl_c01 and lbl_fc01.
     */
    public void setButtonColors(Button btn, String cc, String fc) {
        try {
            btn.setBackgroundColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + cc));
        } catch (Exception e) {
            btn.setBackgroundColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.getString(R.string.lbl_c01)));
        }
        try {
            btn.setTextColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + fc));
        } catch (Exception e) {
            btn.setTextColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.getString(R.string.lbl_fc01)));
        }
    }

    /**
     * One try covers all three colors, so a failure in any of them resets all three. For example,
     * a valid cct with an invalid fct first paints l and t with cct, then the catch repaints both
     * backgrounds with lbl_c01 and the text with lbl_fc01. l and t always end with the same
     * background.
     */
    public void setLayoutAndTextColors(LinearLayout l, TextView t, String cct, String fct) {
        try {
            l.setBackgroundColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + cct));
            t.setBackgroundColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + cct));
            t.setTextColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + fct));
        } catch (Exception e) {
            l.setBackgroundColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.getString(R.string.lbl_c01)));
            t.setBackgroundColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.getString(R.string.lbl_c01)));
            t.setTextColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.getString(R.string.lbl_fc01)));
        }
    }

    /**
     * Background from cc, falling back to lbl_c02 rather than the lbl_c01 used by the button and
     * layout-and-text helpers.
     */
    public void setLayoutColor(LinearLayout l, String cc) {
        try {
            l.setBackgroundColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + cc));
        } catch (Exception e) {
            l.setBackgroundColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.getString(R.string.lbl_c02)));
        }
    }

    /**
     * Same as setLayoutColor for a RelativeLayout, with the same lbl_c02 fallback.
     */
    public void setRelativeLayoutColor(RelativeLayout l, String cc) {
        try {
            l.setBackgroundColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + cc));
        } catch (Exception e) {
            l.setBackgroundColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.getString(R.string.lbl_c02)));
        }
    }

    /**
     * Text color from fc, falling back to lbl_fc02.
     */
    public void setTextViewColor(TextView t, String fc) {
        try {
            t.setTextColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + fc));
        } catch (Exception e) {
            t.setTextColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.getString(R.string.lbl_fc02)));
        }
    }

    /**
     * Rebuilds the menu: sets the header, clears entries, then adds one entry for each record from
     * "menu_data" that passes the connection filter and the action list. preferences and connected
     * are refreshed here before use, so callers don't need to set them. An exception outside the
     * per-entry catches ends the build silently, keeping whatever entries were already added.
     */
    public void buildSlideMenu(SlideMenu slideMenu, String layoutId, Bitmap icon) {
        try {
            slideMenu.setHeader(layoutId, icon);
            slideMenu.clear();
            List<MenuItem2> menuItems = this.loadMenuItems("menu_data");
            // Assigned on every build; the entry colors below and the PDV click branches read it.
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            this.updateConnectionState();
            for (int i = 0; i < menuItems.size(); i++) {
                // Online, every record goes on to the action check; offline, only records whose
                // offline flag is exactly "S" (case-sensitive). For example, records flagged "S",
                // "N", "S" with no network keep only the first and third.
                if ((this.connected == true) || (this.connected == false && menuItems.get(i).getOfflineFlag().equals("S"))) {
                    // Only actions in this list, compared upper-cased, are shown, and the empty
                    // action is accepted too. Any other action is dropped without notice, so a new
                    // code has to be added here, to both icon chains and to onMenuItemClick.
                    if (menuItems.get(i).getAction().toUpperCase().equals("HOME") || menuItems.get(i).getAction().toUpperCase().equals("CARD") || menuItems.get(i).getAction().toUpperCase().equals("GAME") || menuItems.get(i).getAction().toUpperCase().equals("PDVLIST") || menuItems.get(i).getAction().toUpperCase().equals("PDV") || menuItems.get(i).getAction().toUpperCase().equals("PDVLISTPERS") || menuItems.get(i).getAction().toUpperCase().equals("PDVPERS") || menuItems.get(i).getAction().toUpperCase().equals("MAP") || menuItems.get(i).getAction().toUpperCase().equals("MAPPERS") || menuItems.get(i).getAction().toUpperCase().equals("MOVLIST") || menuItems.get(i).getAction().toUpperCase().equals("CONTACTS") || menuItems.get(i).getAction().toUpperCase().equals("PROFILE") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG01") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG02") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG03") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG04") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG05") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG06") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG07") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG08") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG09") || menuItems.get(i).getAction().toUpperCase().equals("COUPONLIST") || menuItems.get(i).getAction().toUpperCase().equals("REFERENZELIST") || menuItems.get(i).getAction().toUpperCase().equals("CREDITS") || menuItems.get(i).getAction().toUpperCase().equals("INVITEFRIEND") || menuItems.get(i).getAction().toUpperCase().equals("SETTINGS") || menuItems.get(i).getAction().toUpperCase().equals("PREMIOLIST") || menuItems.get(i).getAction().toUpperCase().equals("PERS01") || menuItems.get(i).getAction().toUpperCase().equals("NEWSLIST") || menuItems.get(i).getAction().toUpperCase().equals("CONVERTIUP") || menuItems.get(i).getAction().toUpperCase().equals("TRASFERISCISALDO") || menuItems.get(i).getAction().toUpperCase().equals("CARDPREFLIST") || menuItems.get(i).getAction().toUpperCase().equals("RANKLIST") || menuItems.get(i).getAction().toUpperCase().equals("MOVIMENTOREG") || menuItems.get(i).getAction().toUpperCase().equals("RVCCARD") || menuItems.get(i).getAction().toUpperCase().equals("RVCCREDITS") || menuItems.get(i).getAction().toUpperCase().equals("URL") || menuItems.get(i).getAction().toUpperCase().equals("URL01") || menuItems.get(i).getAction().toUpperCase().equals("URL02") || menuItems.get(i).getAction().toUpperCase().equals("URL03") || menuItems.get(i).getAction().toUpperCase().equals("URL04") || menuItems.get(i).getAction().toUpperCase().equals("URL05") || menuItems.get(i).getAction().toUpperCase().equals("URL06") || menuItems.get(i).getAction().toUpperCase().equals("URL07") || menuItems.get(i).getAction().toUpperCase().equals("URL08") || menuItems.get(i).getAction().toUpperCase().equals("URL09") || menuItems.get(i).getAction().toUpperCase().equals("PERS0001") || menuItems.get(i).getAction().toUpperCase().equals("")) {

                        SlideMenu.MenuItem item = new SlideMenu.MenuItem();

                        Drawable dicon = null;
                        try {
                            // First tries the entry's icon name as a private file; a name that
                            // doesn't exist throws and goes to the built-in icon. decodeStream
                            // returns null rather than throwing for a file that isn't an image, so
                            // such a file does not reach the fallback through this path.
                            InputStream iconStream = this.openFileInput(menuItems.get(i).getIconFile());
                            Bitmap iconi = BitmapFactory.decodeStream(iconStream);
                            iconStream.close();
                            dicon = new BitmapDrawable(getResources(), iconi);
                        } catch (Exception e) {
                            // no stored icon file: use the built-in icon, skip the item if it can't be loaded
                            try {
                                // The upper-cased action picks the same drawable as in
                                // loadMenuItems. An action with no match, such as the empty one,
                                // leaves idicon null, and the entry is then added with no icon;
                                // continue skips the entry only when a resource lookup throws.
                                Drawable idicon = null;
                                if (menuItems.get(i).getAction().toUpperCase().equals("HOME")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_home);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("CARD")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_card);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("GAME")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_game);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("PDVLIST")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_pdvlist);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("PDV")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_pdv);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("PDVLISTPERS")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_pdvlistpers);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("PDVPERS")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_pdvpers);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("MAP")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_map);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("MAPPERS")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_mappers);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("MOVLIST")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_movlist);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("CONTACTS")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_contatti);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("PROFILE")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_profilo);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("INVITEFRIEND")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_invitaamico);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("SETTINGS")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_impostazioni);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("CREDITS")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_info);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("CATALOG") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG01") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG02") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG03") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG04") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG05") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG06") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG07") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG08") || menuItems.get(i).getAction().toUpperCase().equals("CATALOG09")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_catalog);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("COUPONLIST")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_couponlist);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("REFERENZELIST")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_referenzelist);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("NEWSLIST")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_newslist);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("PREMIOLIST")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_premiolist);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("CONVERTIUP")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_convertiup);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("TRASFERISCISALDO")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_trasferiscisaldo);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("CARDPREFLIST")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_preferiti);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("RANKLIST")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_ranklist);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("MOVIMENTOREG")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_movreg);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("PERS01") || menuItems.get(i).getAction().toUpperCase().equals("RVCCARD")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_pers01);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("RVCCREDITS")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_rvccredits);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("URL") || menuItems.get(i).getAction().toUpperCase().equals("URL01") || menuItems.get(i).getAction().toUpperCase().equals("URL02") || menuItems.get(i).getAction().toUpperCase().equals("URL03") || menuItems.get(i).getAction().toUpperCase().equals("URL04") || menuItems.get(i).getAction().toUpperCase().equals("URL05") || menuItems.get(i).getAction().toUpperCase().equals("URL06") || menuItems.get(i).getAction().toUpperCase().equals("URL07") || menuItems.get(i).getAction().toUpperCase().equals("URL08") || menuItems.get(i).getAction().toUpperCase().equals("URL09")) {
                                    idicon = getResources().getDrawable(R.drawable.ic_menu_url);
                                } else if (menuItems.get(i).getAction().toUpperCase().equals("PERS0001")) {
                                    idicon = getResources().getDrawable(R.drawable.fidelityapp_group);
                                }
                                dicon = idicon;
                            } catch (Exception e2) {
                                continue;
                            }
                        }
                        try {
                            // id is the record's index in the full loaded list, not in the shown
                            // menu, so hidden records leave gaps. With records 0, 1 and 2 and
                            // record 1 hidden offline, the entries get ids 0 and 2.
                            item.id = i;
                            item.icon = dicon;
                            // Each of the four colors is the lbl_prefcolor string plus a stored
                            // preference fragment, or the matching resource value when the key is
                            // absent. They are kept as strings and are not parsed in this method.
                            item.backgroundColor = this.getString(R.string.lbl_prefcolor) + preferences.getString("pref_c03", getResources().getString(R.string.lbl_c03));
                            item.altBackgroundColor = this.getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03));
                            item.textColor = this.getString(R.string.lbl_prefcolor) + preferences.getString("pref_fc03", getResources().getString(R.string.lbl_fc03));
                            item.altTextColor = this.getString(R.string.lbl_prefcolor) + preferences.getString("pref_cfc03", getResources().getString(R.string.lbl_cfc03));
                            // title and label both come from getLabel, while screenTitle comes
                            // from getTitle.
                            item.title = menuItems.get(i).getLabel();
                            item.action = menuItems.get(i).getAction();
                            item.sectionCode = menuItems.get(i).getSectionCode();
                            item.sectionTitle = menuItems.get(i).getSectionTitle();
                            item.label = menuItems.get(i).getLabel();
                            item.screenTitle = menuItems.get(i).getTitle();
                            item.param01 = menuItems.get(i).getParam01();
                            item.param02 = menuItems.get(i).getParam02();
                            item.param03 = menuItems.get(i).getParam03();
                            item.param04 = menuItems.get(i).getParam04();
                            item.param05 = menuItems.get(i).getParam05();
                            item.param06 = menuItems.get(i).getParam06();
                            item.preventBack = menuItems.get(i).getPreventBack();
                            item.layoutType = menuItems.get(i).getPreventBack();
                            // A failure while filling or adding this entry skips only this entry,
                            // and the loop continues with the next record.
                            slideMenu.addItem(item);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads a private app file line by line and joins the lines with no separator, since readLine
     * drops line endings; each "#|#" inside a line becomes a newline. For example, lines "a#|#b"
     * and "c" give "a\nbc". String.replace matches literally, so the bar is not a regex
     * alternation. Bytes are decoded with the platform default charset, UTF-8 on Android. A
     * missing file returns an empty string, and an error part way through returns the text read so
     * far.
     */
    protected String readFile(String file) {
        String ret = "";
        try {
            InputStream inputStream = this.openFileInput(file);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                while ((receiveString = bufferedReader.readLine()) != null) {
                    ret += receiveString.replace("#|#", "\n");
                }
                inputStream.close();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * This is not onBackPressed, so it runs only when called explicitly. It calls the
     * FragmentActivity implementation through super, so any onBackPressed override in a subclass
     * is bypassed on exit. Example: a press at 10000 ms shows the hint and stores 10000; a press
     * at 11500 ms exits because 12000 > 11500; a press at 12500 ms would instead show the hint
     * again and restart the window.
     */
    public void handleBackPress() {
        // a second back press within two seconds leaves, otherwise only a hint is shown
        if (lastBackPressTime + 2000L > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.msg_alert_exit), Toast.LENGTH_SHORT).show();
            // The stamp lives in the static field, so a press on another screen of this type
            // within two seconds also counts as the second press.
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Like setButtonColors, but fc also sets the link text color. The fallbacks differ: lbl_c02
     * for the background and lbl_bc02 for both text and link colors. Three separate tries let each
     * color fall back on its own.
     */
    public void setButtonLinkColors(Button btn, String cc, String fc) {
        try {
            btn.setBackgroundColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + cc));
        } catch (Exception e) {
            btn.setBackgroundColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.getString(R.string.lbl_c02)));
        }
        try {
            btn.setTextColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + fc));
        } catch (Exception e) {
            btn.setTextColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.getString(R.string.lbl_bc02)));
        }
        try {
            btn.setLinkTextColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + fc));
        } catch (Exception e) {
            btn.setLinkTextColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.getString(R.string.lbl_bc02)));
        }
    }

    /**
     * Sets only the link color of t from fc, falling back to lbl_fc02; the plain text color is
     * left unchanged.
     */
    public void setTextLinkColor(TextView t, String fc) {
        try {
            t.setLinkTextColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + fc));
        } catch (Exception e) {
            t.setLinkTextColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.getString(R.string.lbl_fc02)));
        }
    }

}
