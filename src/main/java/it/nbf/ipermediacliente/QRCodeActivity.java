/*
 * Shows a QR code for the string passed in the CODICE intent extra, together with that code
 * printed in groups of four characters. onCreate styles the screen from preferences and wires the
 * back button to finish, then checks connectivity. When online, it shows a non-cancelable loading
 * dialog and starts a worker thread that renders the QR bitmap, then hands off to the UI thread to
 * dismiss the dialog and fill the image and label. When offline, only an alert is shown and no
 * code is generated.
 */
package it.nbf.ipermediacliente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import it.nbf.menu.MenuActivity;

public class QRCodeActivity extends MenuActivity {
	private SharedPreferences preferences;
	private Button backButton;
	/**
	 * qrBitmap is written by the worker thread and read in the runOnUiThread block that the worker
	 * posts after writing it.
	 */
	private Bitmap backIconBitmap, qrBitmap;
	private ImageView qrImage;
	private ProgressDialog loadingDialog;
	private TextView titleView, codeLabel;
	private LinearLayout contentLayout, headerLayout;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcodecoupon_layout);
		// Carico le preferenze.
		preferences = PreferenceManager.getDefaultSharedPreferences(QRCodeActivity.this);
		backButton = (Button) findViewById(R.id.qrcodecoupon_btnIndietro);
		qrImage = (ImageView) findViewById(R.id.qrcodecoupon_imgQRCode);
		codeLabel = (TextView) findViewById(R.id.barcodecoupon_txtQRCode);
		titleView = (TextView) findViewById(R.id.qrcodecoupon_txtTitle);
		contentLayout =  (LinearLayout) findViewById(R.id.qrcodecoupon_Layout);
		headerLayout =  (LinearLayout) findViewById(R.id.qrcodecoupon_Header);

		try {
			// Imposto il titolo
			if (!getIntent().getStringExtra("TITOLO").equals("") && getIntent().getStringExtra("TITOLO") != null) {
				titleView.setText(getIntent().getStringExtra("TITOLO"));
			} else {
				titleView.setText(getString(R.string.title_qrcode));
			}
		} catch (Exception e) {
			titleView.setText(getString(R.string.title_qrcode));
		}

		styleHeader(headerLayout, titleView, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
		styleLayout(contentLayout, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
		styleText(codeLabel, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));

		// pref_tb07 text is used if non-empty; otherwise the pref_backicon image is scaled to the
		// bundled ic_back size and tinted with pref_cb07.
		styleButton(backButton, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_cb07", getResources().getString(R.string.lbl_cb07)));

		if (!preferences.getString("pref_tb07", "").equals("")) {
			backButton.setText(preferences.getString("pref_tb07", ""));
		} else {
			try {
				backIconBitmap = decodeStoredBitmap(preferences.getString("pref_backicon", "ic_back"));

				BitmapDrawable icDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(backIconBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getHeight(), true));

				backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icDrawable, preferences.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);
			} catch (Exception e){
				// Fallback to the bundled ic_back, tinted with the same pref_cb07 colour.
				backIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);

				backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), backIconBitmap), null, null, null);

				BitmapDrawable icDrawable = new BitmapDrawable(getResources(), backIconBitmap);

				backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icDrawable, preferences.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);
			}
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Verifico la connessione.
		checkConnection();

		// online is the inherited flag set by the checkConnection call just above; the QR code is
		// generated only on this branch.
		if (online) {

			loadingDialog = new ProgressDialog(this);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			// setContentView comes after show because the dialog builds its own content the first
			// time it is shown, which would otherwise replace the custom activity_dialog layout.
			loadingDialog.setContentView(R.layout.activity_dialog);

			LinearLayout dialogLayout = (LinearLayout) loadingDialog.findViewById(R.id.dialog_layoutProgressBar);
			// pref_ais10 picks the spinner: "0", or an unset key (this check defaults to "0"), and
			// "1" give the standard size, "2" gives the large one, and any other value adds no
			// spinner, leaving only the loading text.
			if (preferences.getString("pref_ais10", "0").equals("0")) {
				ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
				LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				progressBar.setLayoutParams(progressBarParams);
				progressBar.setPadding(0, 0, 0, 10);

				dialogLayout.addView(progressBar);
			} else if (preferences.getString("pref_ais10", "1").equals("1")) {
				// Android standard.
				ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
				LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				progressBar.setLayoutParams(progressBarParams);
				progressBar.setPadding(0, 0, 0, 10);

				dialogLayout.addView(progressBar);
			} else if (preferences.getString("pref_ais10", "").equals("2")) {
				// Android grande.
				ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
				LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				progressBar.setLayoutParams(progressBarParams);
				progressBar.setPadding(0, 0, 0, 10);

				dialogLayout.addView(progressBar);
			}

			TextView dialogDescr = (TextView) loadingDialog.findViewById(R.id.dialog_txtDescr);

			dialogDescr.setText(getString(R.string.lbl_caricamento));

			try {
				// Avvio un thread per il caricamento del QRCode.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
							Integer dimensioni = 0;

							dimensioni = metrics.widthPixels;

							// The code is rendered as a square at 90% of the screen width, e.g. a
							// 1080 px wide screen gives 972 x 972.
							dimensioni = (int) (dimensioni.doubleValue() * 0.9);

							// A missing or empty CODICE throws here; both catches swallow the
							// error, so the UI step below still runs and dismisses the dialog.
							BitMatrix bitMatrix = new QRCodeWriter().encode(getIntent().getStringExtra("CODICE"), BarcodeFormat.QR_CODE, dimensioni, dimensioni);

							qrBitmap = Bitmap.createBitmap(dimensioni, dimensioni, Bitmap.Config.ARGB_8888);

							// Copies the matrix pixel by pixel, set bits black and the rest white;
							// at 972 px that is about 945,000 setPixel calls, which is why this
							// runs on the worker thread.
							for (int x = 0; x < dimensioni; x++) {
								for (int y = 0; y < dimensioni; y++) {
									qrBitmap.setPixel(x, y, bitMatrix.get(x, y)?Color.BLACK:Color.WHITE);
								}
							}
						} catch (WriterException e) {
						} catch (Exception ex) {

						}

						// The dialog and views are touched only from the UI thread, after the
						// bitmap work has finished or failed.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();

								try {
									qrImage.setImageBitmap(qrBitmap);
								} catch (Exception e) {
									qrImage.setVisibility(View.INVISIBLE);
								}

								try {
									if (!getIntent().getStringExtra("CODICE").equals("")) {
										String codice = getIntent().getStringExtra("CODICE").toString();
										// Prints the first 20 characters as five space-separated
										// groups of four, e.g. "12345678901234567890" becomes
										// "1234 5678 9012 3456 7890"; characters past 20 are not
										// shown, and a code shorter than 20 throws and empties the
										// label through the catch.
										codeLabel.setText(codice.substring(0, 4) + " " + codice.substring(4, 8) + " " + codice.substring(8, 12) + " " + codice.substring(12, 16) + " " + codice.substring(16, 20));
									}
								} catch (Exception e) {
									codeLabel.setText("");
								}
							}
						});
					}
				}).start();
			} catch (Exception e) {}
		} else {
			// Connessione assente.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(getString(R.string.msg_alert_offline_ko));
			// The OK button only closes the alert; the screen stays open without a QR code, and
			// the back button remains the way out.
			alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.show();
		}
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
		checkConnection();

		if (!online) {

		}
	}

	// Closes the loading dialog with its window; the worker's later dismiss then does nothing.
	@Override
	public void onDestroy() {
		// loadingDialog is created only on the online path, hence the null check.
		if (loadingDialog != null) loadingDialog.dismiss();
		super.onDestroy();
	}
}
