/*
 * Robolectric tests of the start, login, registration and settings flows. Login can start from
 * typed credentials, a scanned card code, a completed registration or a settings save, and each
 * path leads on to MainActivity or to the next screen. nextScreen reads what a launched screen
 * starts. The tests check both the intents' extras and the stored state: the menu_data file and
 * the preferences written after login, and the login preference cleared on exit. scan,
 * forgotPassword, signupForm, input and fill are shared steps for the scanner, the recovery dialog
 * and the registration form. The server's autoLogin flag switches which screen follows
 * registration.
 */
package it.nbf.ipermediacliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartLoginTest extends AppTestBase {

    @Test
    public void launcherWithoutCredentialsOpensLogin() {
        // With no stored credentials, the first screen the launcher starts is the login screen.
        Intent next = nextScreen(launch(MainActivity.class, new Intent()));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginWritesMenuAndOpensHome() throws Exception {
        Intent home = login("mario", "rossi1");
        assertEquals("it.nbf.ipermediacliente.HomeActivity", home.getComponent().getClassName());
        assertEquals("Benvenuto", home.getStringExtra("TITOLO"));
        assertEquals("M|S|3|S", home.getStringExtra("PARAM01"));
        // PARAM02 is checked only by prefix: the first banner image URL is built on server.base(),
        // followed by a pipe and further fields.
        assertTrue(home.getStringExtra("PARAM02").startsWith(server.base() + "/img/banner1.png|"));
        assertEquals("01|02|03", home.getStringExtra("PARAM06"));
        // The menu file, read from private app storage, must hold the News entry with its ;-;
        // separators.
        String menu = new String(RuntimeEnvironment.getApplication().openFileInput("menu_data").readAllBytes());
        assertTrue(menu.contains(";-;NEWSLIST;-;News;-;"));
        assertEquals("Mario Rossi", prefs.getString("pref_clientedescr", ""));
        assertEquals("menu_logo.png", prefs.getString("pref_menulogo", ""));
    }

    @Test
    public void wrongPasswordReturnsToLoginWithReason() {
        // A wrong password leads back to LoginActivity. The reason travels in that intent and is
        // shown once the login screen is launched with it.
        Intent next = login("mario", "sbagliata");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = launch(LoginActivity.class, next);
        assertEquals("Utente o password errati", ((TextView) login.findViewById(R.id.login_txtErrors)).getText().toString());
    }

    @Test
    public void emptyFieldIsRefused() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_txtLogin)).setText("mario");
        login.findViewById(R.id.login_btnLogin).performClick();
        assertEquals(login.getString(R.string.msg_alert_completare_login), ((TextView) login.findViewById(R.id.login_txtErrors)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Camera permission is granted first, so tapping the barcode area starts the scanner intent.
     * The result is then fed back as RESULT_OK with SCAN_RESULT set to the given code.
     */
    private LoginActivity scan(String code) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_barCodeLayout).performClick();
        Intent scanner = shadowOf(login).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(login).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        return login;
    }

    @Test
    public void scannedCardCodeLogsIn() {
        // A valid card code yields an intent for MainActivity with TIPOLOGIN 04. Running it opens
        // home and stores the login of the account tied to that card.
        Intent main = nextScreen(scan("12300012000000346490"));
        assertEquals("04", main.getStringExtra("TIPOLOGIN"));
        Intent home = nextScreen(launch(MainActivity.class, main));
        assertEquals("it.nbf.ipermediacliente.HomeActivity", home.getComponent().getClassName());
        assertEquals("giulia", prefs.getString("pref_login", ""));
    }

    @Test
    public void badScannedCodeIsRefused() {
        // This code is refused on the login screen with the invalid-code label, and nothing is
        // started.
        LoginActivity login = scan("12900012000000345186");
        assertEquals(login.getString(R.string.lbl_codicenonvalido), ((TextView) login.findViewById(R.id.login_txtErrors)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Opens the recovery dialog, types the address into the first child of its custom view and
     * confirms. The awaited condition is a latest dialog that is neither the prompt nor a
     * ProgressDialog, which is the result dialog returned here.
     */
    private AlertDialog forgotPassword(String email) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_btnRecuperaPassword).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) shadowOf(ask).getView()).getChildAt(0)).setText(email);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != ask && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void forgottenPasswordForKnownAndUnknownEmail() {
        AlertDialog known = forgotPassword("mario.rossi@example.it");
        assertEquals("Recupero password", shadowOf(known).getTitle().toString());
        assertEquals("La password è stata inviata a mario.rossi@example.it", shadowOf(known).getMessage().toString());
        // Each call launches a fresh login screen, so the second result does not depend on the
        // first.
        AlertDialog unknown = forgotPassword("nessuno@example.it");
        assertEquals("Indirizzo e-mail non registrato", shadowOf(unknown).getMessage().toString());
    }

    private RegistraUtenteActivity signupForm() {
        // The form counts as built once a view with the text Registrati exists inside
        // registrautente_Layout.
        RegistraUtenteActivity signup = launch(RegistraUtenteActivity.class, new Intent().putExtra("V01", "1060").putExtra("V02", ""));
        settle(() -> withText(signup.findViewById(R.id.registrautente_Layout), "Registrati") != null);
        return signup;
    }

    /**
     * Each form row is a LinearLayout whose second child is the input. The unchecked cast lets
     * callers take an EditText, CheckBox or Spinner; a wrong type fails with ClassCastException
     * where the caller uses the value.
     */
    private static <T> T input(LinearLayout form, int row) {
        return (T) ((LinearLayout) form.getChildAt(row)).getChildAt(1);
    }

    private static void fill(RegistraUtenteActivity signup, String name) {
        LinearLayout form = signup.findViewById(R.id.registrautente_Layout);
        // Rows 0 to 5 get these texts in order, the checkbox at row 7 is ticked, and the
        // Registrati view submits. Other rows keep whatever the test set before.
        String[] values = {name, "Verdi", "luca.verdi@example.it", "lucav", "segreta1", "01/02/1990"};
        for (int i = 0; i < values.length; i++) ((EditText) input(form, i)).setText(values[i]);
        ((CheckBox) input(form, 7)).setChecked(true);
        withText(form, "Registrati").performClick();
    }

    @Test
    public void registrationWithMissingFieldIsRefusedOnTheForm() {
        RegistraUtenteActivity signup = signupForm();
        fill(signup, "");
        assertEquals("Il campo Nome è obbligatorio.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void registrationFieldsKeepTheirOwnDefaultsAndNumericLimits() {
        RegistraUtenteActivity signup = signupForm();
        LinearLayout form = signup.findViewById(R.id.registrautente_Layout);
        // Each spinner starts on its own default value.
        assertEquals("Modena", ((Spinner) input(form, 9)).getSelectedItem());
        assertEquals("SMS", ((Spinner) input(form, 10)).getSelectedItem());
        EditText birth = input(form, 5), joined = input(form, 11);
        // Typing 0 and then 1 into the birth date gives 01/, so the field adds the separator after
        // two digits. The date field at row 11 stays empty, which shows the typing affects only
        // its own field.
        birth.append("0");
        birth.append("1");
        assertEquals("01/", birth.getText().toString());
        assertEquals("", joined.getText().toString());

        ((EditText) input(form, 8)).setText("13");
        fill(signup, "Luca");
        assertEquals("Il campo Componenti della famiglia deve essere al massimo 12.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) input(form, 8)).setText("3");
        fill(signup, "Luca");
        assertEquals(MainActivity.class.getName(), nextScreen(signup).getComponent().getClassName());
    }

    @Test
    public void registrationLogsTheNewUserIn() {
        RegistraUtenteActivity signup = signupForm();
        fill(signup, "Luca");
        Intent main = nextScreen(signup);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Intent home = nextScreen(launch(MainActivity.class, main));
        assertEquals("it.nbf.ipermediacliente.HomeActivity", home.getComponent().getClassName());
        assertEquals("Luca Verdi", prefs.getString("pref_clientedescr", ""));
    }

    @Test
    public void registrationWithoutAutoLoginShowsTheResult() {
        // With autoLogin false, registration leads to EsitoRegistrazioneActivity instead of
        // MainActivity, and its login button opens LoginActivity.
        server.autoLogin = false;
        RegistraUtenteActivity signup = signupForm();
        fill(signup, "Luca");
        Intent result = nextScreen(signup);
        EsitoRegistrazioneActivity esito = launch(EsitoRegistrazioneActivity.class, result);
        assertEquals("Registrazione", ((TextView) esito.findViewById(R.id.esitoregistrazione_txtTitle)).getText().toString());
        assertEquals("Registrazione completata", ((TextView) esito.findViewById(R.id.esitoregistrazione_txt10)).getText().toString());
        esito.findViewById(R.id.esitoregistrazione_btnLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(esito).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsApplyLogsInAgainAndExitClearsData() {
        // Logs in first so settings open with stored data. Saving other credentials starts
        // MainActivity, and running it stores the new customer description, which shows the new
        // account took effect.
        login("mario", "rossi1");
        PreferenceActivity settings = launch(PreferenceActivity.class, new Intent());
        ((EditText) settings.findViewById(R.id.pref_txtLogin)).setText("giulia");
        ((EditText) settings.findViewById(R.id.pref_txtPwd)).setText("bianchi2");
        settings.findViewById(R.id.pref_btnSave).performClick();
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        nextScreen(launch(MainActivity.class, main));
        assertEquals("Giulia Bianchi", prefs.getString("pref_clientedescr", ""));

        PreferenceActivity again = launch(PreferenceActivity.class, new Intent());
        // The exit button opens the login screen and clears the stored login, so pref_login reads
        // as empty.
        again.findViewById(R.id.pref_btnEsci).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs.getString("pref_login", ""));
    }
}
