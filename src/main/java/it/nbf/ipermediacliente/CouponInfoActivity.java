/*
 * Shows the detail sections of one coupon, identified by the CODICE extra of the starting intent.
 * onCreate binds and styles the views and wires the back button. When online, it sends a
 * "COUPONGET" request with the code as "v01". handleDocument parses the reply into a CouponDetail
 * and fills description, usage, pickup and usage validity, conditions and contacts; each section's
 * label is made visible only when that section has text. The back key is ignored, so the back
 * button's finish is how this screen closes itself.
 */
package it.nbf.ipermediacliente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.menu.CouponDetail;
import it.nbf.menu.CouponInfoResponse;
import it.nbf.menu.MenuActivity;
import it.nbf.menu.RequestParam;
import it.nbf.menu.ServerRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class CouponInfoActivity extends MenuActivity {
	private TextView descrTitleView;
	private TextView descrText;
	private TextView usageText;
	private TextView contactsText;
	private TextView conditionsText;
	private TextView pickupValidityView;
	private TextView usageValidityView;
	
	private TextView descrLabel;
	private TextView contactsLabel;
	private TextView conditionsLabel;
	private TextView pickupValidityLabel;
	private TextView usageValidityLabel;
	private TextView usageLabel;
	
	private Button backButton;
	
	/**
	 * Detail taken from the latest COUPONGET reply once that reply carries no message and no
	 * error.
	 */
	private CouponDetail couponInfo;
	
	private TextView titleView;
	private LinearLayout mainLayout;
	private LinearLayout headerLayout;
	
	/**
	 * Holds the back button's icon bitmap, either decoded from preferences or the bundled ic_back.
	 */
	private Bitmap descrImage;
    
    /**
     * Last parsed COUPONGET reply; its message and error are checked before its detail is read.
     */
    private CouponInfoResponse couponsResponse;
    
    private SharedPreferences preferences;
	
    @Override
    public void handleDocument(Boolean result, Document responseXML, String operation, String message){
	    
    	try {
    		AlertDialog alertDialog;
    		
    		if (result) {
    			if(operation.equals("COUPONGET")) {
    				
    				couponsResponse = new CouponInfoResponse(responseXML, CouponInfoActivity.this);
    				
    				//Mostro un eventuale messaggio
    		    	if(!couponsResponse.getMessage().equals("")) {
    		    		alertDialog = new AlertDialog.Builder(this).create();
    					alertDialog.setMessage(couponsResponse.getMessage());
    					alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
    					    public void onClick(DialogInterface dialog, int which) {
    					        dialog.cancel();
    					    }
    					});
    					alertDialog.show();
    		    	}
    		    	//Se sono presenti errori li riporto a video
    		    	else if(!couponsResponse.getError().equals("")) {
    	    			alertDialog = new AlertDialog.Builder(this).create();
    					alertDialog.setMessage(couponsResponse.getError());
    					alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
    					    public void onClick(DialogInterface dialog, int which) {
    					        dialog.cancel();
    					    }
    					});
    					alertDialog.show();
    	    		} 
    		    	else {  
    		    		
    		    		couponInfo = couponsResponse.getCouponInfo();
			    		
		    				// The description title is set inside its own try with an empty catch,
		    				// so a failure there leaves the view unchanged while the remaining
		    				// sections are still filled.
		    				try {
		    					descrTitleView.setText(!couponInfo.getDescrTitle().equals("") && couponInfo.getDescrTitle()!=null ? couponInfo.getDescrTitle() : "");
		    				}
		    				catch(Exception e) {
		    					
		    				}
		    				
			    			// Description and conditions are rendered as HTML with Html.fromHtml,
			    			// while usage and contacts are set as plain text.
			    			if(!couponInfo.getDescr().equals(""))  {
			    				
			    				descrText.setText(Html.fromHtml(couponInfo.getDescr()));
			    				
			    				// Each section's label is made visible only in the branch that
			    				// sets its text, so a section with empty text never gets its label
			    				// shown by this code.
			    				descrLabel.setVisibility(android.view.View.VISIBLE);
			    			}
			    			
			    			if(!couponInfo.getUsage().equals(""))  {
			    				
			    				usageText.setText(couponInfo.getUsage());
			    				
			    				usageLabel.setVisibility(android.view.View.VISIBLE);
			    			} 
			    			
			    			// Pickup validity needs both ends. With start A and end B it reads
			    			// lbl_dal, A, lbl_al and B joined by single spaces; if either end is
			    			// empty, the line and its label are left untouched.
			    			if(!couponInfo.getPickupFrom().equals("")&&!couponInfo.getPickupTo().equals(""))  {
			    				
			    				pickupValidityView.setText(getString(R.string.lbl_dal)+ " " +couponInfo.getPickupFrom()+ " " +getString(R.string.lbl_al)+ " " +couponInfo.getPickupTo());
			    				
			    				pickupValidityLabel.setVisibility(android.view.View.VISIBLE);
			    			}
			    			
			    			// Usage validity follows the same format and the same rule that both
			    			// ends must be non-empty.
			    			if(!couponInfo.getUsageFrom().equals("")&&!couponInfo.getUsageTo().equals(""))  {
			    				
			    				usageValidityView.setText(getString(R.string.lbl_dal)+ " " +couponInfo.getUsageFrom()+ " " +getString(R.string.lbl_al)+ " " +couponInfo.getUsageTo());
			    				
			    				usageValidityLabel.setVisibility(android.view.View.VISIBLE);
			    			}
			    			
			    			if(!couponInfo.getConditions().equals(""))  {
			    				
			    				conditionsText.setText(Html.fromHtml(couponInfo.getConditions()));
			    				
			    				conditionsLabel.setVisibility(android.view.View.VISIBLE);
			    			}
			    			
			    			if(!couponInfo.getContacts().equals(""))  {
			    				
			    				contactsText.setText(couponInfo.getContacts());
			    				
			    				contactsLabel.setVisibility(android.view.View.VISIBLE);
			    			}
			    			
		    		} 
    			}
    		
    		}
    		else {
    			alertDialog = new AlertDialog.Builder(this).create();
    			alertDialog.setMessage(message);
    			alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
    			    public void onClick(DialogInterface dialog, int which) {
    			        dialog.cancel();
    			    }
    			});
    			alertDialog.show();
    		}
    	}
		catch(Exception e) {
			// Any exception shows the generic lbl_erroreope dialog, for example a null operation
			// or a detail field that is null when compared with equals. Sections filled before the
			// failure keep their text.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(getString(R.string.lbl_erroreope));
			alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			        dialog.cancel();
			    }
			});
			alertDialog.show();
		}
    }
    
    @Override
    public void onBackPressed() {}
	
    @SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The layout must be set before the findViewById calls below can find these views.
	    setContentView(R.layout.couponinfo_layout);

	    preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    backButton = (Button)findViewById(R.id.couponinfo_btnIndietro);

	    descrText = (TextView)findViewById(R.id.couponinfo_txtDescr);
	    descrTitleView = (TextView)findViewById(R.id.couponinfo_txtDescrTitle);
	    usageText = (TextView)findViewById(R.id.couponinfo_txtModalitaUtilizzo);
	    pickupValidityView = (TextView)findViewById(R.id.couponinfo_txtValiditaRitiro);
	    usageValidityView = (TextView)findViewById(R.id.couponinfo_txtValiditaUtilizzo);
	    conditionsText = (TextView)findViewById(R.id.couponinfo_txtCondizioni);
	    contactsText = (TextView)findViewById(R.id.couponinfo_txtContatti);
	    
	    // These are the section labels that handleDocument makes visible next to each filled
	    // section.
	    descrLabel = (TextView)findViewById(R.id.couponinfo_txtLblDescr);
	    usageLabel = (TextView)findViewById(R.id.couponinfo_txtLblModalitaUtilizzo);
	    pickupValidityLabel = (TextView)findViewById(R.id.couponinfo_txtLblValiditaRitiro);
	    usageValidityLabel = (TextView)findViewById(R.id.couponinfo_txtLblValiditaUtilizzo);
	    conditionsLabel = (TextView)findViewById(R.id.couponinfo_txtLblCondizioni);
	    contactsLabel = (TextView)findViewById(R.id.couponinfo_txtLblContatti);

	    titleView = (TextView)findViewById(R.id.couponinfo_txtTitle);
	    
	    headerLayout = (LinearLayout)findViewById(R.id.couponinfo_Header);
	    mainLayout = (LinearLayout)findViewById(R.id.couponinfo_Layout);
	    
    	try {
	    	// If the intent has no TITOLO, getStringExtra returns null, equals throws and the
	    	// catch sets title_dettcoupon. An empty TITOLO falls back to the same default title
	    	// through the condition.
	    	titleView.setText(!getIntent().getStringExtra("TITOLO").equals("") && getIntent().getStringExtra("TITOLO")!=null ? 
	    			getIntent().getStringExtra("TITOLO") : getString(R.string.title_dettcoupon));
    	}
    	catch(Exception e) {
    		titleView.setText(getString(R.string.title_dettcoupon));
    	}
    	
	    styleHeader(headerLayout, titleView, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
	    
	    styleLayout(mainLayout, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
    	
    	// Only these four body texts get the pref_fc02 colour; the description title and both
    	// validity views are not styled here.
    	styleText(descrText, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
    	styleText(usageText, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
    	styleText(conditionsText, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
    	styleText(contactsText, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
    	
    	// pref_c01 is passed both to the header above and to the back button, and pref_cb07 is
    	// also the tint for its icon.
    	styleButton(backButton, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_cb07", getResources().getString(R.string.lbl_cb07)));
    	
    	styleLinkText(contactsText, preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
    	
		// A non-empty pref_tb07 makes the back button show that text. Otherwise the icon named by
		// pref_backicon (default "ic_back") is scaled to the bundled ic_back size and tinted with
		// pref_cb07.
		if(!preferences.getString("pref_tb07", "").equals("")) {
		    backButton.setText(preferences.getString("pref_tb07", ""));
		}
		else {
		    try {
			    descrImage = decodeStoredBitmap(preferences.getString("pref_backicon", "ic_back"));
			    
				BitmapDrawable newicon = new BitmapDrawable(getResources(), 
						Bitmap.createScaledBitmap(descrImage, BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getWidth(),  BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getHeight(), true));
				
			    backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(newicon, preferences.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null); 
		    }
			catch (Exception e) {
				//use default icon
				descrImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
			    // If decoding, scaling or tinting throws, the bundled ic_back bitmap is used
			    // instead, tinted with the same colour.
			    backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), descrImage), null, null, null); 
			    
				BitmapDrawable newicon = new BitmapDrawable(getResources(), descrImage);
			    backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(newicon, preferences.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);
			}
		}
	    
	    // online is read only after the back button is wired, so the button can close the screen
	    // even when offline.
	    checkConnection();
		
	    backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
	    	
	    });

	    // When offline, the detail is not requested.
	    if(online) {

		    try {
			    List<RequestParam> requestParams = new ArrayList<RequestParam>();
				
			    // The coupon code goes to the server as "v01". If building or starting the request
			    // throws, the catch below shows lbl_erroreope.
			    requestParams.add(new RequestParam("v01", getIntent().getStringExtra("CODICE")));
			    
			    task = new ServerRequestTask(CouponInfoActivity.this, "COUPONGET", requestParams).execute();
		    }
		    catch(Exception e) {
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setMessage(getString(R.string.lbl_erroreope));
				alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.cancel();
				    }
				});
				alertDialog.show();
		    }
	    } 
	    else {
	    	// Offline: only this alert is shown, and onResume rechecks the connection but sends no
	    	// request either.
	    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(getString(R.string.msg_alert_offline_ko));
			alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			        dialog.cancel();
			    }
			});
			alertDialog.show();
	    }
	    
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    checkConnection();
	    
		if(!online) {}
	    
	}
	
}
