/*
 * Shows a Code 128 barcode for the string passed in the CODICE intent extra, styled from shared
 * preferences. onCreate wires and styles the header, code text and back button, then calls
 * checkConnection. When the inherited online flag is set, it shows a non-cancellable loading
 * dialog and starts a worker thread. The worker renders the barcode into the barcodeBitmap field
 * at a size taken from the screen width, then posts to the UI thread. That step dismisses the
 * dialog, shows the bitmap rotated by -90 degrees and prints the code in groups of four. When
 * offline, only an alert is shown and no barcode is generated.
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
import android.graphics.Matrix;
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
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import it.nbf.menu.MenuActivity;

/**
 * Styling helpers, icon decoding, checkConnection and the online flag are inherited from
 * MenuActivity, not declared here.
 */
public class BarcodeActivity extends MenuActivity {
	
	//Controlli interfaccia
    private Button backButton;
    /**
     * Holds the decoded back icon, either the stored custom one or the bundled ic_back fallback,
     * before it is scaled and tinted.
     */
    private Bitmap backIconBitmap;
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    
	private TextView titleText;
    private TextView codeText;
    
    private ImageView barcodeImage;
    
 	/**
 	 * Covers the screen while the barcode thread runs and is dismissed only from the posted UI
 	 * runnable.
 	 */
 	private ProgressDialog loadingDialog;
 		
	//Preferenze
	private SharedPreferences preferences;
	
	//Altre variabili globali
	private Bitmap barcodeBitmap;
	
	/**
	 * The hardware back key goes through the inherited double-press exit, while the on-screen back
	 * button finishes the activity on a single tap.
	 */
	@Override
	 public void onBackPressed() {
		exitOnDoubleBack();
	}
	
	/**
	 * Order matters: the layout is set first so findViewById resolves, preferences are read before
	 * styling, and the thread starts only after the dialog it dismisses exists.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Inizializza...
		
		//Imposta il layout
		setContentView(R.layout.barcodecoupon_layout);
				
		//Preferenze>
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
				
		//Imposta l'aggancio ai controlli interfaccia
        backButton     = (Button)  	 findViewById(R.id.barcodecoupon_btnIndietro);
        barcodeImage   = (ImageView) findViewById(R.id.barcodecoupon_imgBarcode);
        codeText       = (TextView)  findViewById(R.id.barcodecoupon_txtBarcode);
        titleText      = (TextView)  findViewById(R.id.barcodecoupon_txtTitle);  
        headerLayout   = (LinearLayout) findViewById(R.id.barcodecoupon_Header);
        contentLayout  = (LinearLayout) findViewById(R.id.barcodecoupon_Layout);
        
	    try {
    		// A non-empty TITOLO becomes the title and an empty one gives the QR code title. When
    		// the extra is absent, getStringExtra returns null, equals throws, and the catch sets
    		// the barcode title instead.
    		if (getIntent().getStringExtra("TITOLO").equals("") || getIntent().getStringExtra("TITOLO") == null)
    			titleText.setText(getString(R.string.title_qrcode));
    		else 
    			titleText.setText(getIntent().getStringExtra("TITOLO"));
    	} catch (Exception  e) {
			titleText.setText(getString(R.string.title_barcode));
    	}
        
	 	//Stile>
	 	styleHeader(headerLayout,titleText,preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)),preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
	 	// Each color is stored as a string preference and falls back to the matching resource
	 	// default when unset.
	 	styleLayout(contentLayout,preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
	 	styleText(codeText,preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
	 	
	    //Stile del pulsante>
	    styleButton(backButton,preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)),preferences.getString("pref_cb07", getResources().getString(R.string.lbl_cb07)));	    
		 
	    // A non-empty pref_tb07 puts text on the back button; an icon is built only when it is
	    // empty.
	    if (!preferences.getString("pref_tb07", "").equals("")) backButton.setText(preferences.getString("pref_tb07", ""));
	    else {
	    	try {
	    		// The stored icon name defaults to ic_back. Any failure decoding, scaling or
	    		// tinting it drops to the catch, which uses the bundled ic_back instead.
	    		backIconBitmap = decodeStoredBitmap(preferences.getString("pref_backicon", "ic_back"));
	    		backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), backIconBitmap), null, null, null);

	    		BitmapDrawable spd;
	    		// The custom icon is rescaled to the pixel size of the bundled ic_back, so a
	    		// stored image of any size matches the default. It is then tinted with pref_cb07,
	    		// replacing the untinted drawable set just above.
	    		spd = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(backIconBitmap,BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getWidth(),BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getHeight(), true));
	    		backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(spd,preferences.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);    	
	    	} catch (Exception e) {
	    		backIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
	    		backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), backIconBitmap), null, null, null);

	    		BitmapDrawable spd;
	    		// The fallback uses the bundled bitmap at its own size, tinted with the same
	    		// pref_cb07 color.
	    		spd = new BitmapDrawable(getResources(),backIconBitmap);
	    		backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(spd,preferences.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);    	
	    	}
	    }

	   	//Clicklistener
	   	backButton.setOnClickListener(new View.OnClickListener(){    		
	        public void onClick(View arg0){
	        	finish();
	        }
	   	});
	    
        //Verifica connessione
	   	checkConnection();
		 
	    //Abilitazione funzioni
	   	if (online) {
	   		
	   		//DIALOG
	        loadingDialog = new ProgressDialog(this);
	        // Because the dialog is not cancellable, it stays up until the UI runnable dismisses
	        // it.
	        loadingDialog.setCancelable(false);
	        loadingDialog.show();
	        // The content view is replaced after show(), because the dialog installs its own
	        // layout when first shown and would overwrite an earlier one.
	        loadingDialog.setContentView(R.layout.activity_dialog);
	        
	        //Dipendeza dalla preferenza>
	        LinearLayout.LayoutParams lp;
	        LinearLayout layout = (LinearLayout) loadingDialog.findViewById(R.id.dialog_layoutProgressBar);
	        ProgressBar progressBar;
	       
	        // pref_ais10 picks the spinner: 0 or 1 adds a normal spinner, 2 adds a large one, and
	        // any other value adds none, leaving only the text. An unset preference reads as 0.
	        if (preferences.getString("pref_ais10", "0").equals("0")) {
	           progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyle);
	           lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	           progressBar.setLayoutParams(lp);
	           progressBar.setPadding(0,0,0,10);
	           layout.addView(progressBar);
	        }
	        
	        else 
	        if (preferences.getString("pref_ais10", "1").equals("1")) {
		        progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyle);
		        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        progressBar.setLayoutParams(lp);
		        progressBar.setPadding(0,0,0,10);
		        layout.addView(progressBar);
	        }	
	        
	        else 
	        if (preferences.getString("pref_ais10","").equals("2")) {
		        progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleLarge);
		        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        progressBar.setLayoutParams(lp);
		        progressBar.setPadding(0,0,0,10);
		        layout.addView(progressBar);
	        }
	       
		    // The loading text is set whether or not a spinner was added.
		    TextView text = (TextView) loadingDialog.findViewById(R.id.dialog_txtDescr);            
		    text.setText(getString(R.string.lbl_caricamento));
			 
		    //THREAD 	
		    try {
		    	new Thread(new Runnable() {
			    	@Override
			    	public void run() {
					   
			    		//Genera il barcode dal codice ricevuto
			    		try {
			    			//Dimensioni schermo
			    			DisplayMetrics metrics = new DisplayMetrics();
			    			// The barcode size follows the screen width. On a 1080-pixel-wide
			    			// screen, imgWidth is 972 (90%) and imgHeight is 216 (20%).
			    			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			    			
			    			//Barcode
			    			Integer imgWidth = 0;
			    			Integer imgHeight = 0;
			    			int width = 0;
	
			    			//Width
			    			width = metrics.widthPixels;
			    			imgWidth = (int) ((double) width * 0.9);
			    			
			    			//Height
			    			width = metrics.widthPixels;
			    			imgHeight = (int) ((double) width * 0.20);
			    			
				    		// ZXing renders the Code 128 pattern into a matrix at least imgWidth
				    		// by imgHeight. A null or unencodable CODICE throws here, the empty
				    		// catch swallows it, and barcodeBitmap stays null; the UI step handles
				    		// that by hiding the image.
				    		BitMatrix matrix = new Code128Writer().encode(getIntent().getStringExtra("CODICE"),BarcodeFormat.CODE_128, imgWidth, imgHeight);
				    		barcodeBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
	
				    		// Copies pixel by pixel: set matrix bits become black and unset ones
				    		// white, over the requested area only.
				    		for (int i = 0; i < imgWidth; i++) 
				    		   for (int j = 0; j < imgHeight; j++) barcodeBitmap.setPixel(i, j, matrix.get(i, j) ? Color.BLACK : Color.WHITE); 
			    		} catch (Exception  e) {}
					   
			    		// barcodeBitmap is written before this post, so the UI runnable reads the
			    		// finished bitmap; views are touched only on the UI thread.
			    		runOnUiThread(new Runnable() {
			    			@Override
			    			public void run() {
			    			 		            
			    				//Elabora
					    		loadingDialog.dismiss();
					    		
					    		//Bitmap buono
					    		try {
						    		//Ruota l'immagine
					    			Matrix m = new Matrix();
					    			// Rotating by -90 degrees turns the wide, short bitmap into a
					    			// tall, narrow one, so 972×216 becomes 216×972.
					    			m.postRotate(-90);
					    			Bitmap rotatedBitmap = Bitmap.createBitmap(barcodeBitmap, 0, 0, barcodeBitmap.getWidth(), barcodeBitmap.getHeight(), m, true);
					    			barcodeImage.setImageBitmap(rotatedBitmap);
					    		} catch (Exception  e) {
					    			// Reached when barcodeBitmap is null after a failed encode.
					    			// INVISIBLE hides the image but keeps its layout space.
					    			barcodeImage.setVisibility(View.INVISIBLE);	
					    		}
					    		
					    		try {
						    		// An empty CODICE leaves the code text as it is.
						    		if (getIntent().getStringExtra("CODICE").equals("")) { }
						    		else {
						    			String code = getIntent().getStringExtra("CODICE").toString();
						    			// Splits the first 20 characters into five groups of four,
						    			// so 12345678901234567890 shows as 1234 5678 9012 3456
						    			// 7890. A code shorter than 20 characters, or an absent
						    			// extra, throws and the catch clears the text. Characters
						    			// after the 20th are not shown.
						    			codeText.setText(code.substring(0,4) + " " + code.substring(4,8) + " " + code.substring(8,12) + " " + code.substring(12,16) + " " + code.substring(16,20));
						    		}
					    		} catch (Exception  e) {
					    			codeText.setText("");
					    		}   
			    		}});
		    	}}).start();
		    }  catch (Exception e) {}	 
	    } else {
	    	//Avvisa utente problema di connettività
	        AlertDialog offAlertDialog = new AlertDialog.Builder(this).create();
	        // When offline, no dialog or thread starts; only this alert appears, and its OK button
	        // just closes it.
	        offAlertDialog.setMessage(getString(R.string.msg_alert_offline_ko));
	        offAlertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { dialog.cancel(); } });
	       	offAlertDialog.show(); }	
	}
	
	@Override
	public void onResume(){
		// Refreshes the inherited online flag each time the activity returns to the foreground.
		super.onResume();	
			
		//Verifica connessione
    	checkConnection();
		 //Controlla se abilitato alle funzioni
   		if (online) {
   		}
	}
}
