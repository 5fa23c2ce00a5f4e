/*
 * Drives the login screen: it prefills saved credentials, draws round icons, and leads on by typed
 * credentials, a camera scan, a Facebook screen, user registration or password recovery. Typed
 * credentials are written to the default SharedPreferences before MainActivity starts. A scan is
 * launched for result with request code 0, and onActivityResult routes the scanned text by the
 * pendingAction that the clicked layout set, either to MainActivity or to RegistraUtenteActivity.
 * Camera access is requested through EasyPermissions under codes 101 and 201, and
 * onRequestPermissionsResult starts the scanner once access is granted. Password recovery sends a
 * FORGOTPWD server request, and handleDocument shows the reply in a dialog.
 */
package it.nbf.ipermediacliente;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.menu.MenuActivity;
import it.nbf.menu.RequestParam;
import it.nbf.menu.ResponseParser;
import it.nbf.menu.ServerRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Implements EasyPermissions.PermissionCallbacks so that a denied camera request can be reported
 * in errorsText.
 */
public class LoginActivity extends MenuActivity implements EasyPermissions.PermissionCallbacks {

    private Button loginButton;
    private Button recoverPasswordButton;
    /**
     * Shows every inline error on this screen; onCreate hides it unless the caller passed a
     * non-empty ERRDESCR extra.
     */
    private TextView errorsText;
    private TextView titleText;

    /**
     * Both fields are prefilled from preferences in onCreate and written back to them when login
     * is pressed.
     */
    private EditText loginField;
    private EditText passwordField;

    private ImageView facebookImage;
    private ImageView logoImage;
    private ImageView registerImage;
    private ImageView qrCodeImage;
    private ImageView listItem01Image;
    private ImageView listItem02Image;
    private ImageView listItem03Image;

    private LinearLayout facebookLayout;
    private LinearLayout barCodeLayout;
    private LinearLayout newUserLayout;

    private ServerRequestTask serverClient;
    /**
     * Outcome of the registration-scan check in onActivityResult; it decides whether
     * RegistraUtenteActivity is started.
     */
    private Boolean codeValid = false;
    /**
     * The scan layout sets this to LOGIN and the new-user layout sets it to REGISTRAZIONE.
     * onActivityResult reads it to choose how a scanned code is handled, and it drops a non-null
     * result while the value is empty or anything else.
     */
    private String pendingAction = "";
    private String lastScanCode = "";

    private SharedPreferences preferences;
    /**
     * Parsed reply of the latest FORGOTPWD request; each such reply replaces it.
     */
    private ResponseParser response;

    /**
     * Returns a new ARGB_8888 bitmap the size of source, with source drawn against a disc centred
     * on it. The source bitmap is not modified.
     */
    public static Bitmap cropCircle(Bitmap source, Boolean backTransparent) {

        Bitmap output = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas, so pixels outside the disc stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        // -1 is 0xFFFFFFFF, opaque white; under SRC_IN only the disc's alpha acts as the mask.
        paint.setColor(-1);
        // Centre and radius use integer division. A 101x80 source gets centre (50,40) and radius
        // 50, so the disc reaches past the top and bottom edges and is cut there; on a bitmap
        // taller than wide it does not reach the top and bottom.
        canvas.drawCircle(source.getWidth() / 2, source.getHeight() / 2,
                source.getWidth() / 2, paint);

        // With false, SRC_IN keeps source pixels only inside the disc. With true, the default mode
        // draws the whole source over the white disc, so nothing is clipped and the white shows
        // only through transparent source pixels.
        if (!backTransparent) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(source, rect, rect, paint);

        return output;
    }

    /**
     * Clips source to the centred disc in the same way as cropCircle does when backTransparent is
     * false. Here the SRC_IN mode is set whatever backTransparent holds.
     */
    public static Bitmap cropCircleColored(Bitmap source, Boolean backTransparent) {

        Bitmap output = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawCircle(source.getWidth() / 2, source.getHeight() / 2,
                source.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(source, rect, rect, paint);

        return output;
    }


    /**
     * Callback for server replies. Of the successful replies, only FORGOTPWD is acted on: one
     * dialog is chosen by priority, using the error text if it is non-empty, else the alert text,
     * else the title and body. A failed request shows errorMessage, and any exception while
     * parsing or building a dialog falls back to the lbl_erroreope message. A successful reply for
     * any other operation shows nothing.
     */
    @Override
    public void handleDocument(Boolean success, final Document doc, final String operation, String errorMessage){

        AlertDialog alertDialog;

        try {

            if (success) {
                if (operation.equals("FORGOTPWD")) {
                    // The reply is parsed with this activity as context and kept in response for
                    // the checks below.
                    this.response = new ResponseParser(doc, this);

                    if (!this.response.getErrorText().equals("")) {
                        alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setMessage(this.response.getErrorText());
                        alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    } else if (!this.response.getAlertText().equals("")) {
                        alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setMessage(this.response.getAlertText());
                        alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    } else {
                        // Neither error nor alert text is set, so the reply is a normal result and
                        // is shown with its own title and body.
                        alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle(this.response.getTitleText());
                        alertDialog.setMessage(this.response.getBodyText());
                        alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
            else {
                // Failure path: errorMessage is shown as received, and the parsed document is not
                // read.
                alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                alertDialog.setMessage(errorMessage);
                alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }


        } catch (Exception e) {
            alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
            alertDialog.setMessage(getString(R.string.lbl_erroreope));
            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
                });
            alertDialog.show();
        }

    }

    /**
     * Left empty because onRequestPermissionsResult launches the scanner itself on a grant before
     * it forwards to EasyPermissions.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Reached through the EasyPermissions forwarding at the end of onRequestPermissionsResult.
     * Both camera request codes, 101 for scan-to-login and 201 for the registration scan, show the
     * same camera message; other codes are ignored.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 101:
                this.errorsText.setVisibility(View.VISIBLE);
                this.errorsText.setText(getResources().getString(R.string.msg_alert_camera));
                break;

            case 201:
                this.errorsText.setVisibility(View.VISIBLE);
                this.errorsText.setText(getResources().getString(R.string.msg_alert_camera));
                break;
        }
    }

    /**
     * Handles the scanner result, which uses request code 0. A resultCode other than RESULT_OK
     * returns silently. A non-null SCAN_RESULT takes the LOGIN or REGISTRAZIONE branch according
     * to pendingAction. When SCAN_RESULT is null, the IDSERVIZIOREG extra is read instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The parent class receives every result first, before this screen looks at it.
        super.onActivityResult(requestCode, resultCode, intent);

        String codeReader = "";
        String idServizio = "";
        String codiceCard = "";

        if (requestCode == 0) {

            if (resultCode == RESULT_OK) {

                codeReader = intent.getStringExtra("SCAN_RESULT");

                if (codeReader != null) {
                    // An empty SCAN_RESULT means nothing was read; it is ignored without showing
                    // an error.
                    if (codeReader.equals("")) {
                        return;
                    }
                }
                else {
                    // With no SCAN_RESULT, an IDSERVIZIOREG of 1060 opens RegistraUtenteActivity
                    // with V01 1060 and an empty V02, the same extras the new-user layout sends.
                    if (intent.getStringExtra("IDSERVIZIOREG").equals("1060")) {
                        Intent nextActivity = new Intent(this, RegistraUtenteActivity.class);
                        nextActivity.putExtra("V01", "1060");
                        nextActivity.putExtra("V02", "");
                        this.finish();
                        this.startActivity(nextActivity);
                        return;
                    }
                }

                if (codeReader != null && this.pendingAction.equals("LOGIN")) {

                    try {

                        // Fixed slices: characters 3 to 7 give a five-character service id, and 8
                        // to 16 a nine-character card number. For example, XYZ12345987654321 gives
                        // 12345 and 987654321. A code shorter than 17 characters, or with
                        // non-numeric text in either slice, throws, and the catch below shows the
                        // invalid-code message.
                        idServizio = codeReader.substring(3, 8);
                        codiceCard = codeReader.substring(8, 17);

                        // A zero service id or card number, such as 00000 or 000000000, is
                        // rejected before any further check.
                        if (idServizio.equals("") || Integer.parseInt(idServizio) == 0 || codiceCard.equals("") || Integer.parseInt(codiceCard) == 0) {
                            this.errorsText.setVisibility(View.VISIBLE);
                            this.errorsText.setText(getResources().getString(R.string.lbl_codicenonvalido));
                            return;
                        } else if ("CARDNBF1".equals("NONE")) {

                            Intent nextActivity = new Intent(this, MainActivity.class);
                            nextActivity.putExtra("TIPOLOGIN", "04");
                            nextActivity.putExtra("V01", codeReader);
                            this.finish();
                            this.startActivity(nextActivity);
                            return;

                        }
                        else if ("CARDNBF1".equals("CARDNBF1")) {

                            // The literal comparisons above are fixed, so this is the branch that
                            // runs. isValidCode, inherited from the parent class, makes the final
                            // decision on the whole scanned text.
                            if (this.isValidCode(codeReader)) {

                                // An accepted code logs in through MainActivity with TIPOLOGIN 04
                                // and the full scanned text as V01. This screen is finished before
                                // the next one starts.
                                Intent nextActivity = new Intent(this, MainActivity.class);
                                nextActivity.putExtra("TIPOLOGIN", "04");
                                nextActivity.putExtra("V01", codeReader);
                                this.finish();
                                this.startActivity(nextActivity);
                                return;

                            }
                            else {

                                this.errorsText.setVisibility(View.VISIBLE);
                                this.errorsText.setText(getResources().getString(R.string.lbl_codicenonvalido));
                                return;
                            }
                        }
                        else {
                            this.errorsText.setVisibility(View.VISIBLE);
                            this.errorsText.setText(getResources().getString(R.string.lbl_codicenonvalido));
                            return;
                        }
                    }
                    catch (Exception e) {
                        // Reached for out-of-range slices, non-numeric parts, or an exception from
                        // isValidCode. Execution then continues to the shared lines at the end of
                        // the method, which set the same message again.
                        this.errorsText.setVisibility(View.VISIBLE);
                        this.errorsText.setText(getResources().getString(R.string.lbl_codicenonvalido));
                    }
                }
                else if (codeReader != null) {

                    if (this.pendingAction.equals("REGISTRAZIONE")) {

                        try {

                            // Same slices as the login path; here a code shorter than 17
                            // characters throws, and the flow ends in the invalid-code message.
                            idServizio = codeReader.substring(3, 8);
                            codiceCard = codeReader.substring(8, 17);

                            // These literal comparisons are fixed, and this first branch is the
                            // one taken, so any code that survives the slicing is accepted.
                            if ("00".equals("00")) {
                                this.codeValid = true;
                            }
                            else {

                                if ("00".equals("01")) {

                                    if ("CARDNBF1".equals("NONE")) {
                                        this.codeValid = !(idServizio.equals("") || Integer.parseInt(idServizio) == 0 || Integer.parseInt(codiceCard) != 0);
                                    }
                                    else {
                                        if ("CARDNBF1".equals("CARDNBF1")) {
                                            this.codeValid = !(idServizio.equals("") || Integer.parseInt(idServizio) == 0 || Integer.parseInt(codiceCard) != 0);
                                            codeValid = this.isValidCode(codeReader) && codeValid;
                                        }
                                        else {
                                            this.errorsText.setVisibility(View.VISIBLE);
                                            this.errorsText.setText(getResources().getString(R.string.lbl_codicenonvalido));
                                        }
                                    }
                                }
                                else if ("00".equals("02")) {

                                    if ("CARDNBF1".equals("NONE")) {
                                        this.codeValid = !(idServizio.equals("") || Integer.parseInt(idServizio) == 0 || Integer.parseInt(codiceCard) == 0);
                                    }
                                    else {
                                        if ("CARDNBF1".equals("CARDNBF1")) {
                                            this.codeValid = !(idServizio.equals("") || Integer.parseInt(idServizio) == 0 || Integer.parseInt(codiceCard) == 0);
                                            codeValid = this.isValidCode(codeReader) && codeValid;
                                        }
                                        else {
                                            this.errorsText.setVisibility(View.VISIBLE);
                                            this.errorsText.setText(getResources().getString(R.string.lbl_codicenonvalido));
                                        }
                                    }
                                }
                                else {
                                    if ("00".equals("03")) {

                                        if ("CARDNBF1".equals("NONE")) {
                                            this.codeValid = !(idServizio.equals("") || Integer.parseInt(idServizio) == 0);
                                        }
                                        else {
                                            if ("CARDNBF1".equals("CARDNBF1")) {
                                                this.codeValid = !(idServizio.equals("") || Integer.parseInt(idServizio) == 0);
                                                codeValid = this.isValidCode(codeReader) && codeValid;
                                            }
                                            else {
                                                this.errorsText.setVisibility(View.VISIBLE);
                                                this.errorsText.setText(getResources().getString(R.string.lbl_codicenonvalido));
                                            }
                                        }
                                    }
                                }
                            }

                            // A valid code opens RegistraUtenteActivity with the five-character
                            // service id as V01 and the full scanned text as V02.
                            if (this.codeValid) {

                                Intent nextActivity = new Intent(this, RegistraUtenteActivity.class);
                                nextActivity.putExtra("V01", idServizio);
                                nextActivity.putExtra("V02", codeReader);
                                this.finish();
                                this.startActivity(nextActivity);
                                return;
                            }
                            else {

                                this.errorsText.setVisibility(View.VISIBLE);
                                this.errorsText.setText(getResources().getString(R.string.lbl_codicenonvalido));
                                return;
                            }
                        }
                        catch (Exception e) {
                            this.errorsText.setVisibility(View.VISIBLE);
                            this.errorsText.setText(getResources().getString(R.string.lbl_codicenonvalido));
                        }
                    }
                    else {
                        // A result whose pendingAction is neither LOGIN nor REGISTRAZIONE is
                        // dropped without a message.
                        return;
                    }
                }
            }
            else {
                // A cancelled or failed scan returns with no message.
                return;
            }
        }

        // Reached when the request code is not 0, when SCAN_RESULT is null and no 1060
        // registration was started, or after either catch block above.
        this.errorsText.setVisibility(View.VISIBLE);
        this.errorsText.setText(getResources().getString(R.string.lbl_codicenonvalido));

    }

    /**
     * Back goes to exitOnDoubleBack from the parent class in place of the default behaviour.
     */
    @Override
    public void onBackPressed() {
        this.exitOnDoubleBack();
    }

    /**
     * Binds the views, restyles the icons and colours, prefills the credentials, wires the click
     * handlers and shows any ERRDESCR error passed in by the caller. Each decorative step sits in
     * its own try block, so a drawable that is not a bitmap, or a colour string that does not
     * parse, only leaves that one view unstyled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_layout);

        //get shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        this.loginButton = (Button) findViewById(R.id.login_btnLogin);
        this.recoverPasswordButton = (Button) findViewById(R.id.login_btnRecuperaPassword);
        this.errorsText = (TextView) findViewById(R.id.login_txtErrors);
        this.loginField = (EditText) findViewById(R.id.login_txtLogin);
        this.passwordField = (EditText) findViewById(R.id.login_txtPwd);
        this.facebookLayout = (LinearLayout) findViewById(R.id.login_facebookLayout);
        this.barCodeLayout = (LinearLayout) findViewById(R.id.login_barCodeLayout);
        this.newUserLayout = (LinearLayout) findViewById(R.id.login_nuovoUtenteLayout);

        this.titleText = (TextView) findViewById(R.id.login_txtTitle);

        this.facebookImage = (ImageView) findViewById(R.id.login_imgFacebook);
        this.logoImage = (ImageView) findViewById(R.id.login_imgLogo);
        this.listItem01Image = (ImageView) findViewById(R.id.login_imgListItem01);
        this.listItem02Image = (ImageView) findViewById(R.id.login_imgListItem02);
        this.listItem03Image = (ImageView) findViewById(R.id.login_imgListItem03);
        this.qrCodeImage = (ImageView) findViewById(R.id.login_imgQRCode);
        this.registerImage = (ImageView) findViewById(R.id.login_imgRegistrati);

        this.serverClient = new ServerRequestTask(this, "");

        try {
            // The cast needs the resource to load as a BitmapDrawable; anything else throws
            // ClassCastException, which the empty catch swallows, and the icon keeps its layout
            // background.
            Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_facebook)).getBitmap();
            Bitmap croppedBmp = cropCircleColored(bmp, false);
            Drawable drawable = new BitmapDrawable(getResources(), croppedBmp);
            this.facebookImage.setBackgroundDrawable(drawable);
        } catch (Exception e) { }

        try {
            // The logo uses the white-disc variant and is set as image content, while the three
            // icons are set as backgrounds.
            Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo_login)).getBitmap();
            Bitmap croppedBmp = cropCircle(bmp, false);
            Drawable drawable = new BitmapDrawable(getResources(), croppedBmp);
            this.logoImage.setImageDrawable(drawable);
        } catch (Exception e) { }

        try {
            Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_qrcode)).getBitmap();
            Bitmap croppedBmp = cropCircleColored(bmp, false);
            Drawable drawable = new BitmapDrawable(getResources(), croppedBmp);
            this.qrCodeImage.setBackgroundDrawable(drawable);
        } catch (Exception e) { }

        try {
            Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_registrati)).getBitmap();
            Bitmap croppedBmp = cropCircleColored(bmp, false);
            Drawable drawable = new BitmapDrawable(getResources(), croppedBmp);
            this.registerImage.setBackgroundDrawable(drawable);
        } catch (Exception e) { }

        //set the input text to the saved preferences
        this.loginField.setText(preferences.getString("pref_login", ""));
        // The password falls back from pref_password to pref_pwd and then to an empty string, so a
        // value stored under either key prefills the field.
        this.passwordField.setText(preferences.getString("pref_password", preferences.getString("pref_pwd", "")));

        try {
            // Moves the cursor to the end of each prefilled value.
            this.loginField.setSelection(this.loginField.getText().toString().length());
            this.passwordField.setSelection(this.passwordField.getText().toString().length());
        } catch (Exception e) { }

        try {
            getResources().getDrawable(R.drawable.ic_infologin).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        catch (Exception e) {
            getResources().getDrawable(R.drawable.ic_infologin).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        try {
            Drawable listItemArrowOpened = getResources().getDrawable(R.drawable.list_item_arrow);
            // The colour string is lbl_prefcolor followed by 2C0000. If the joined text is not a
            // colour that Color.parseColor accepts, its IllegalArgumentException is caught and the
            // arrows keep their layout background.
            listItemArrowOpened.setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor)+"2C0000"), PorterDuff.Mode.SRC_ATOP);

            // setBackground exists from API level 16 onward; older versions take the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                this.listItem01Image.setBackground(listItemArrowOpened);
                this.listItem02Image.setBackground(listItemArrowOpened);
                this.listItem03Image.setBackground(listItemArrowOpened);
            }
            else {
                this.listItem01Image.setBackgroundDrawable(listItemArrowOpened);
                this.listItem02Image.setBackgroundDrawable(listItemArrowOpened);
                this.listItem03Image.setBackgroundDrawable(listItemArrowOpened);
            }
        }
        catch (Exception e) {
        }


        try {
            // The button text colour is lbl_prefcolor joined with lbl_logincolor; a result that
            // does not parse sets both buttons to black instead.
            this.loginButton.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_logincolor)));
            this.recoverPasswordButton.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_logincolor)));
        }
        catch (Exception e) {
            this.loginButton.setTextColor(Color.BLACK);
            this.recoverPasswordButton.setTextColor(Color.BLACK);
        }

        this.facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Facebook sign-in is handed to FacebookLoginActivity, and this screen is finished
                // so that it is not left on the back stack.
                Intent nextActivity = new Intent(LoginActivity.this, FacebookLoginActivity.class);
                finish();
                startActivity(nextActivity);

            }
        });

        // Scan-to-login: sets pendingAction to LOGIN, then either asks for the camera under
        // request code 101 or, if the permission is already held, launches the scanner for result
        // code 0.
        this.barCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();

                pendingAction = "LOGIN";

                String[] perm = {Manifest.permission.CAMERA};

                // When the permission has to be requested, onRequestPermissionsResult case 101
                // launches the scanner later with the same extras.
                if (!EasyPermissions.hasPermissions(getBaseContext(), perm)) {
                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(LoginActivity.this,
                            101,
                            perm)
                            .setRationale("\"" + getString(R.string.lbl_app_name) + "\" " + getString(R.string.permission_camera))
                            .setNegativeButtonText(getString(R.string.btn_annulla))
                            .setPositiveButtonText(getString(R.string.btn_ok))
                            .build());
                }
                else {
                    // setPackage below restricts this SCAN action to this app's own package, so
                    // only a scanner activity inside the app can receive it.
                    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                    intent.putExtra("SCAN_FORMATS", "QR_CODE,CODE_128");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                    intent.putExtra("INFOTESTATA", getString(R.string.lbl_descrqrcode02));

                    try {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        intent.putExtra("SCAN_WIDTH", metrics.widthPixels);
                        // The height is half the screen in pixels; a 1080x1920 display gives
                        // SCAN_WIDTH 1080 and SCAN_HEIGHT 960. If the metrics cannot be read, both
                        // extras are left out.
                        intent.putExtra("SCAN_HEIGHT", metrics.heightPixels / 2);
                    }
                    catch (Exception e) {
                    }

                    intent.setPackage(getPackageName());
                    startActivityForResult(intent, 0);

                    lastScanCode = "";
                }
            }
        });

        // New-user action: sets pendingAction to REGISTRAZIONE. Because the literal 01 equals 01,
        // it goes straight to RegistraUtenteActivity with V01 1060 and an empty V02, finishing
        // this screen first.
        this.newUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] perm;
                Intent intentLocal;
                hideKeyboard();

                pendingAction = "REGISTRAZIONE";

                if ("01".equals("01")) {

                    intentLocal = new Intent(LoginActivity.this, RegistraUtenteActivity.class);
                    intentLocal.putExtra("V01", "1060");
                    intentLocal.putExtra("V02", "");
                    finish();

                } else {

                    if ("01".equals("02")) {
                        if ("".equals("")) {
                            return;
                        }
                        intentLocal = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
                    } else {
                        if ("01".equals("03")) {

                            perm = new String[]{Manifest.permission.CAMERA};

                            // This scan path asks for the camera under request code 201. On a
                            // grant, onRequestPermissionsResult starts a QR-only scan that carries
                            // the same INFOTESTATA and IDSERVIZIO extras.
                            if (!EasyPermissions.hasPermissions(getBaseContext(), perm)) {
                                EasyPermissions.requestPermissions(new PermissionRequest.Builder(
                                        LoginActivity.this,
                                        201,
                                        perm)
                                        .setRationale("\"" + getString(R.string.lbl_app_name) + "\" " + getString(R.string.permission_camera))
                                        .setNegativeButtonText(getString(R.string.btn_annulla))
                                        .setPositiveButtonText(getString(R.string.btn_ok))
                                        .build());
                                return;
                            }

                            intentLocal = new Intent("com.google.zxing.client.android.SCAN");
                            intentLocal.putExtra("SCAN_FORMATS", "QR_CODE");
                            intentLocal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentLocal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                            if ("00".equals("01")) {
                                intentLocal.putExtra("INFOTESTATA", getString(R.string.lbl_descrqrcode01));
                            }
                            else if ("00".equals("02")) {
                                intentLocal.putExtra("INFOTESTATA", getString(R.string.lbl_descrqrcode02));
                            }
                            else if ("00".equals("03")) {
                                intentLocal.putExtra("INFOTESTATA", getString(R.string.lbl_descrqrcode03));
                            }
                            else {
                                intentLocal.putExtra("INFOTESTATA", "");
                            }

                            try {
                                DisplayMetrics metrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                intentLocal.putExtra("SCAN_WIDTH", metrics.widthPixels);
                                intentLocal.putExtra("SCAN_HEIGHT", metrics.heightPixels / 2);
                                if (!"1060".equals("")) {
                                    intentLocal.putExtra("IDSERVIZIO", "1060");
                                }
                            } catch (Exception e) {
                            }

                            intentLocal.setPackage(getPackageName());
                            startActivityForResult(intentLocal, 0);

                            lastScanCode = "";
                        }
                        return;
                    }
                }
                // Only the first branch reaches this call; the other branches return before it.
                startActivity(intentLocal);
            }
        });

        // getStringExtra returns null when ERRDESCR is absent, so equals throws and the catch
        // hides errorsText; an empty value hides it as well.
        try {
            if (!getIntent().getStringExtra("ERRDESCR").equals("")) {
                this.errorsText.setVisibility(View.VISIBLE);
                this.errorsText.setText(getIntent().getStringExtra("ERRDESCR"));
            }
            else {
                this.errorsText.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e) {
            this.errorsText.setVisibility(View.INVISIBLE);
        }

        // Builds a dialog with a centred title and one text field. OK sends a FORGOTPWD request
        // with the entered text, and Cancel only closes the dialog.
        this.recoverPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();

                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                TextView title = new TextView(LoginActivity.this);

                title.setText(getString(R.string.lbl_recpasswordtitle));
                title.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                title.setTextSize(15);
                title.setTextColor(Color.WHITE);
                title.setPadding(0, 10, 0, 10);

                builder.setCustomTitle(title);

                LinearLayout ll = new LinearLayout(LoginActivity.this);
                ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ll.setOrientation(LinearLayout.VERTICAL);

                final EditText input = new EditText(LoginActivity.this);

                // Specifica i vincoli di layout
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                lp.setMargins(10, 0, 10, 0);
                input.setLayoutParams(lp);
                input.setHint(getString(R.string.lbl_inserisciemailrec));
                input.setTextSize(13);
                input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                ll.addView(input);

                builder.setView(ll);
                // The builder listeners are placeholders. The real ones are attached after show(),
                // because a button set on the builder closes the dialog on any click, and
                // getButton returns null until the dialog is shown.
                builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setNegativeButton(getString(R.string.btn_annulla), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();

                // Replaces the default click handling, so empty or blank input leaves the dialog
                // open and sends nothing.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Hides the keyboard opened for the text field; any failure here is
                            // ignored.
                            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                            if (v != null) {
                                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                        catch (Exception e) {
                        }

                        // The check trims the input, but v01 carries the text as typed: an entry
                        // of ' abc ' is accepted and sent with its spaces.
                        if (!input.getText().toString().trim().equals("") && input.getText().toString().trim() != null) {
                            dialog.dismiss();

                            List<RequestParam> params = new ArrayList<RequestParam>();
                            params.add(new RequestParam("v01", input.getText().toString()));

                            // The request is kept in task, and the FORGOTPWD branch of
                            // handleDocument shows its reply.
                            task = new ServerRequestTask(LoginActivity.this, "FORGOTPWD", params).execute();
                        }
                    }
                });

                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets the window's soft-input mode to always hidden before closing, so
                        // the keyboard does not reopen over the login form.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.dismiss();
                    }
                });
            }
        });

        // Login with typed credentials: both fields must be non-empty. The values are saved to
        // preferences, and MainActivity starts without extras, whereas the scan path passes
        // TIPOLOGIN 04.
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();

                if (!loginField.getText().toString().equals("") && !passwordField.getText().toString().equals("")) {

                    SharedPreferences.Editor editor = preferences.edit();

                    try {
                        if (!loginField.getText().toString().equals(preferences.getString("pref_login", "")) || !passwordField.getText().toString().equals(preferences.getString("pref_password", preferences.getString("pref_pwd", "")))) {
                            editor.putString("", "");
                        }
                    }
                    catch (Exception e) {
                        editor.putString("", "");
                    }

                    editor.putString("pref_login", loginField.getText().toString());
                    editor.putString("pref_password", passwordField.getText().toString());
                    // Each new login clears pref_firstconnect and sets onServerExpirationTimeMs to
                    // -1.
                    editor.putString("pref_firstconnect", "");
                    editor.putLong("onServerExpirationTimeMs", -1);

                    // commit writes synchronously, so the stored values are in place before
                    // MainActivity starts.
                    editor.commit();

                    Intent nextActivity = new Intent(LoginActivity.this, MainActivity.class);
                    finish();
                    startActivity(nextActivity);

                } else {

                    // If either field is empty, the screen stays and shows the fill-in message.
                    errorsText.setVisibility(View.VISIBLE);
                    errorsText.setText(getResources().getString(R.string.msg_alert_completare_login));
                }
            }
        });
    }

    /**
     * Handles the platform's permission result directly for the two camera request codes and
     * launches the scanner on a grant. It then forwards to EasyPermissions, which calls
     * onPermissionsGranted or onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Intent intent;

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 101:

                // Only the first entry is checked because each request here asks for CAMERA alone.
                // An empty array, which the platform returns when the request is interrupted,
                // counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Same scan-to-login extras as the direct launch in onCreate: QR and Code 128
                    // formats, the lbl_descrqrcode02 header, half-height size and result code 0.
                    intent = new Intent("com.google.zxing.client.android.SCAN");
                    intent.putExtra("SCAN_FORMATS", "QR_CODE,CODE_128");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                    intent.putExtra("INFOTESTATA", getString(R.string.lbl_descrqrcode02));

                    try {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        intent.putExtra("SCAN_WIDTH", metrics.widthPixels);
                        intent.putExtra("SCAN_HEIGHT", metrics.heightPixels / 2);
                    }
                    catch (Exception e) {
                    }

                    intent.setPackage(getPackageName());
                    startActivityForResult(intent, 0);

                    this.lastScanCode = "";

                } else { // permission denied

                    this.errorsText.setVisibility(View.VISIBLE);
                    this.errorsText.setText(getResources().getString(R.string.msg_alert_camera));
                }

                break;

            // Registration scan: QR codes only, with the IDSERVIZIO extra 1060 added.
            case 201: // Registrati

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    intent = new Intent("com.google.zxing.client.android.SCAN");
                    intent.putExtra("SCAN_FORMATS", "QR_CODE");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                    // These literal comparisons are fixed and resolve to the last branch, so
                    // INFOTESTATA is set to an empty string.
                    if ("00".equals("01")) {
                        intent.putExtra("INFOTESTATA", getString(R.string.lbl_descrqrcode01));
                    }
                    else if ("00".equals("02")) {
                        intent.putExtra("INFOTESTATA", getString(R.string.lbl_descrqrcode02));
                    }
                    else if ("00".equals("03")) {
                        intent.putExtra("INFOTESTATA", getString(R.string.lbl_descrqrcode03));
                    }
                    else {
                        intent.putExtra("INFOTESTATA", "");
                    }

                    try {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        intent.putExtra("SCAN_WIDTH", metrics.widthPixels);
                        intent.putExtra("SCAN_HEIGHT", metrics.heightPixels / 2);
                        if (!"1060".equals("")) {
                            intent.putExtra("IDSERVIZIO", "1060");
                        }
                    }
                    catch (Exception e) {
                    }

                    intent.setPackage(getPackageName());
                    startActivityForResult(intent, 0);

                    this.lastScanCode = "";

                } else { // permission denied

                    this.errorsText.setVisibility(View.VISIBLE);
                    this.errorsText.setText(getResources().getString(R.string.msg_alert_camera));
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Forwarding lets EasyPermissions dispatch the result to this activity's
        // PermissionCallbacks methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Touches that no child view consumes close the keyboard, and returning true marks the event
     * as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();

        return true;
    }
}
