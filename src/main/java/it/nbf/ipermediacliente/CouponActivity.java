/*
 * Shows the user's coupon list and handles the requests behind it. onCreate styles the screen from
 * shared preferences and sets up the slide menu. If no credentials are stored it sends the user to
 * PreferenceActivity; otherwise, when online, it asks the server for the first block of coupons
 * with the operation "COUPONLIST". handleDocument receives the reply, shows a server message or
 * error if there is one, and otherwise caches each coupon image and binds the list. Tapping a
 * coupon either sends a new COUPONLIST request (status "N") or opens CouponDetailActivity with the
 * coupon's fields, and both paths read the shared couponsResponse.
 */
package it.nbf.ipermediacliente;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.menu.Coupon;
import it.nbf.menu.CouponListResponse;
import it.nbf.menu.DefaultSettings;
import it.nbf.menu.MenuActivity;
import it.nbf.menu.RequestParam;
import it.nbf.menu.ServerRequestTask;
import it.nbf.slidemenu.SlideMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * task, online, checkConnection and the style helpers are used here without being declared, so
 * they come from MenuActivity, which also makes this class receive replies through handleDocument.
 */
public class CouponActivity extends MenuActivity {
	private TextView titleView;
	private TextView emptyView;
	private ListView couponList;
	private LinearLayout mainLayout;
	private LinearLayout headerLayout;
	
	private Button menuButton;
    private Bitmap menuIconBitmap;
    private BitmapDrawable logoDrawable;
	
	/**
	 * Sent as "nbloc" only in the first COUPONLIST request from onCreate; later requests take
	 * nbloc from the last reply instead.
	 */
	private Integer firstBlock = 1;
    
    /**
     * Last parsed list reply. The click listener reads its nbloc and removes rows from its coupon
     * list, so it is always assigned before the listener that uses it is installed.
     */
    private CouponListResponse couponsResponse;
    
    /**
     * Coupon last tapped, taken from the adapter by position and then used to choose between a new
     * request and the detail screen.
     */
    private Coupon selectedCoupon;
    
    private CouponAdapter adapter;
    
    /**
     * Handed to every CouponListResponse and emptied in onCreate, so each new instance of the
     * activity starts from an empty list.
     */
    private List<Coupon> coupons = new LinkedList<Coupon>();
    
    private SharedPreferences preferences;
	
	private SlideMenu slideMenu;
	
    @Override
    public void handleDocument(Boolean result, Document responseXML, String operation, String message){
	    
    	try {
    		AlertDialog alertDialog;
    		
    		if (result) {
    			if(operation.equals("COUPONLIST")) {
    				
    				// A non-empty message takes precedence over a non-empty error, and the list is
    				// bound only when both are empty strings.
    				couponsResponse = new CouponListResponse(responseXML, CouponActivity.this, coupons);
    				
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
    		    		
    		    		// Caches each coupon image under a key built from its last path segment:
    		    		// the path "img/a.png" gives "pref_coupa.png". A path without '/' makes
    		    		// lastIndexOf return -1, so +1 gives 0 and the whole string is used.
    		    		for(int c=0; c < couponsResponse.getCoupons().size(); c++) {
    		    		
    		    			this.cacheImageAndSave(couponsResponse.getCoupons().get(c).getImage(), "pref_coup"+
    		    				couponsResponse.getCoupons().get(c).getImage().substring(couponsResponse.getCoupons().get(c).getImage().lastIndexOf('/')+1), "pref_coup"+
    								couponsResponse.getCoupons().get(c).getImage().substring(couponsResponse.getCoupons().get(c).getImage().lastIndexOf('/')+1));
    		    			
    		    		}
    		    		
    		    		// A new adapter replaces the previous one on every successful reply, so
    		    		// the list shows only the latest block and not an accumulation of blocks.
    		    		adapter = new CouponAdapter(this, R.layout.couponrow_layout, couponsResponse.getCoupons());
    		    		
    		    		// Assign adapter to listView
    		    		couponList.setAdapter(adapter);
    		    		
    		    		//Se è stato trovato almeno un coupon
    		    		if(couponsResponse.getCoupons().size() > 0) {
		    				// The click listener is installed only when the reply holds at least
		    				// one coupon; an empty reply shows the empty label instead.
		    				AdapterView.OnItemClickListener btnListener = new AdapterView.OnItemClickListener() {
		    		    	    @Override
		    		    	    public void onItemClick(AdapterView<?> parent, final View view, int position,long id) {
		  
		    		    	        selectedCoupon = (Coupon) parent.getItemAtPosition(position);
		    		    	        
		    		    	        //Se il coupon non è stato ancora scaricato
		    		    	        if(selectedCoupon.getStatus().equals("N")) {
		    		    	        	// The new request sends only nbloc and not the tapped
		    		    	        	// coupon's code, and its reply rebuilds the whole list
		    		    	        	// through this same method, because the operation is again
		    		    	        	// "COUPONLIST".
		    		    	        	List<RequestParam> requestParams = new ArrayList<RequestParam>();
		    								
		    		    					requestParams.add(new RequestParam("nbloc", couponsResponse.getNbloc().toString()));
		    		    					
		    		    					// Removes the row from the list the adapter holds
		    		    					// and tells the list, until the new response arrives.
		    		    					couponsResponse.getCoupons().remove(position);
		    		    					adapter.notifyDataSetChanged();
		    		    					
		    								// The request uses the "nbloc" from this response, not
		    								// firstBlock.
		    								task = new ServerRequestTask(CouponActivity.this, "COUPONLIST", requestParams).execute();
		    								
		    		    	        }
		    		    	        else {
		    		    	        	// Any other status opens CouponDetailActivity. Every
		    		    	        	// coupon field travels as a string extra, and PARAM02 and
		    		    	        	// PARAM03 are forwarded from this activity's own intent;
		    		    	        	// they are null if that intent did not carry them.
		    		    	        	Intent myIntent = new Intent(CouponActivity.this, CouponDetailActivity.class);
		    		    	        	myIntent.putExtra("CODICE", selectedCoupon.getCode());
		    		    	        	myIntent.putExtra("TITOLO", selectedCoupon.getTitle());
		    		    	        	myIntent.putExtra("SOTTOTITOLO", selectedCoupon.getSubtitle());
		    		    				myIntent.putExtra("BARCODE", selectedCoupon.getBarcode());
		    		    	        	myIntent.putExtra("TIPO", selectedCoupon.getType());
		    		    				myIntent.putExtra("PREZZOINTERO", selectedCoupon.getFullPrice());
		    		    				myIntent.putExtra("PREZZOSCONTATO", selectedCoupon.getDiscountedPrice());
		    		    				myIntent.putExtra("PUBBLICITA", selectedCoupon.getAdvertising());
		    		    				myIntent.putExtra("PERCSCONTO", selectedCoupon.getDiscountPercent());
		    		    				myIntent.putExtra("VALIDITA", selectedCoupon.getValidity());
		    		    				myIntent.putExtra("CAP", selectedCoupon.getPostalCode());
		    		    				myIntent.putExtra("CITTA", selectedCoupon.getCity());
		    		    				myIntent.putExtra("PROV", selectedCoupon.getProvince());
		    		    				myIntent.putExtra("IMMAGINE", selectedCoupon.getImage());
		    		    				myIntent.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
		    		    				myIntent.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
		    			                CouponActivity.this.startActivity(myIntent);
		    		    	        }
		    		    	    }
		    		    	};
		    		    	
		    		    	couponList.setOnItemClickListener(btnListener);
    		    		}
    		    		else {
    		        		// 0 equals View.VISIBLE, so the empty label is shown. It is also
    		        		// registered as the list's empty view, so the ListView toggles it from
    		        		// then on.
    		        		emptyView.setVisibility(0);
    		        		
    		        		couponList.setEmptyView(emptyView);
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
			// Any exception ends here with the generic lbl_erroreope dialog. This includes a null
			// operation, a null message or error returned by the response, or a failing image
			// cache.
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
    public void onBackPressed() {
    	
    	// super.onBackPressed is not called, so whether the back key leaves this screen depends
    	// entirely on exitOnDoubleBack.
    	exitOnDoubleBack();
    	
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // setContentView must run before the findViewById calls below; otherwise they return null
	    // and the later styling calls throw.
	    setContentView(R.layout.coupon_layout);
	    
	    // Every colour, label and icon key below is read from these default preferences, each
	    // falling back to a string resource when the key is absent.
	    preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
	    menuButton = (Button)findViewById(R.id.coupon_menuButton);
		
		couponList = (ListView) findViewById(R.id.lst_coupon);
		
		emptyView = (TextView) findViewById(R.id.coupon_lblEmpty);
		titleView = (TextView) findViewById(R.id.coupon_txtTitle);
		
		headerLayout = (LinearLayout)findViewById(R.id.coupon_Header);
		mainLayout = (LinearLayout)findViewById(R.id.coupon_Layout);
		
    	coupons.clear();
    	
	    try {
	    	// TITOLO from the starting intent becomes the title, and title_coupon is used only if
	    	// this call throws.
	    	titleView.setText(getIntent().getStringExtra("TITOLO"));
	    }
	    catch(Exception e) {
	    	titleView.setText(getResources().getString(R.string.title_coupon));
	    }
	    
	    // pref_c01 is passed both to the header here and to the menu button below, and pref_cb06
	    // is used both for the button style and for the icon tint.
	    styleHeader(headerLayout, titleView, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
	    
	    styleLayout(mainLayout, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
    	
    	styleButton(menuButton, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
	    
		// A non-empty pref_tb06 makes the menu button show that text; otherwise it shows an icon
		// instead.
		if(!preferences.getString("pref_tb06", "").equals("")) {
		    menuButton.setText(preferences.getString("pref_tb06", ""));
		}
		else {
		    try {
			    // The stored icon named by pref_menuicon (default "ic_menu") is scaled to the
			    // pixel width and height of the bundled ic_menu drawable, so a custom image takes
			    // the same size, and is then tinted with pref_cb06.
			    menuIconBitmap = decodeStoredBitmap(preferences.getString("pref_menuicon", "ic_menu"));
			    
				BitmapDrawable newicon = new BitmapDrawable(getResources(), 
						Bitmap.createScaledBitmap(menuIconBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(),  BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(), true));
				
			    menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(newicon, preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null); 
		    }
			catch (Exception e) {
				//use default icon
				menuIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
			    // If decoding, scaling or tinting throws, the bundled ic_menu bitmap is used
			    // instead, tinted with the same pref_cb06 colour.
			    menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), menuIconBitmap), null, null, null); 
			    
				BitmapDrawable newicon = new BitmapDrawable(getResources(), menuIconBitmap);
			    menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(newicon, preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
			}
		}
		
	    // All slide menu setup is inside this try. If any step throws, the menu button is made
	    // INVISIBLE, which hides it but keeps its space in the layout.
	    try {    	
	    	slideMenu = (SlideMenu)findViewById(R.id.coupon_slideMenu);
	    	
	    	//Prendo il timeout del server memorizzato nelle preferenze
	    	try {
	    		// "pref_tad03" holds seconds, for example "2.5" gives 2500 ms; if it is empty or
	    		// cannot be parsed, DefaultSettings.Menu.animationSeconds is used instead.
	    		slideMenu.init(CouponActivity.this, R.menu.activity_menu, CouponActivity.this, (int) (1000*Double.parseDouble(preferences.getString("pref_tad03", ""))),
	    				getString(R.string.lbl_prefcolor)+preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
			}
			catch(Exception e) {
	    		//Se si verifica un problema setto il timeout di default
	    		slideMenu.init(CouponActivity.this, R.menu.activity_menu, CouponActivity.this, (int) (1000*DefaultSettings.Menu.animationSeconds), 
	    				getString(R.string.lbl_prefcolor)+preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
	    	}

	    	try {
			    // pref_menulogo names the stored logo; if decoding it throws, the bundled
			    // logo_menu drawable is used instead.
			    Bitmap myBitmap = decodeStoredBitmap(preferences.getString("pref_menulogo", ""));
			    
			    logoDrawable = new BitmapDrawable(getResources(), myBitmap);
	    	}
	    	catch(Exception e) {
	    		logoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
	    	}
	    	
	    	// Menu colours are built by putting the lbl_prefcolor string in front of the stored
	    	// value, in the same way as for init and show.
	    	populateMenu(slideMenu, getString(R.string.lbl_prefcolor)+preferences.getString("pref_c03", getResources().getString(R.string.lbl_c03)), logoDrawable.getBitmap());
	    
	    	// Opens the slide menu with the same two colours that init received.
	    	menuButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					slideMenu.show(getString(R.string.lbl_prefcolor)+preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), 
		    				getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
				}
		    	
		    });
	    }
	    catch(Exception e) {
	    	menuButton.setVisibility(View.INVISIBLE);
	    }
	    
	    //Se è la prima volta che avvio l'applicazione o non sono settate delle credenziali
	    if(preferences.getString("pref_login", "").equals("") || preferences.getString("pref_password", preferences.getString("pref_pwd", "")).equals("")) {
	    	// Credentials count as missing when pref_login is empty or the password is empty. The
	    	// password is read from pref_password, and from pref_pwd only when the pref_password
	    	// key is absent. The user is sent to PreferenceActivity and this activity finishes, so
	    	// no coupon request is sent.
	    	Intent myIntent = new Intent(CouponActivity.this, PreferenceActivity.class);
			CouponActivity.this.startActivity(myIntent);
	    	finish();
	    }
	    else {
	    	// online is read right after checkConnection, and the list is requested only when it
	    	// is true.
	    	checkConnection();
	    	
			//Verifico che ci sia una connessione dati e una connessione dati al server
	    	if(online) {
	    		
	    		List<RequestParam> requestParams = new ArrayList<RequestParam>();
				
				// The first request asks for block firstBlock, which is "1".
				requestParams.add(new RequestParam ("nbloc", firstBlock.toString()));
				
				// "COUPONLIST" is the operation name that handleDocument matches when the reply
				// arrives.
				task = new ServerRequestTask(CouponActivity.this, "COUPONLIST", requestParams).execute();

			}
		    else {
		    	// Offline: only this alert is shown and the list stays unbound, since onResume
		    	// does not retry the request.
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
	    
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The action bar's home item opens the slide menu; every item, home included, is then
	    // passed on to super.
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	slideMenu.show(getString(R.string.lbl_prefcolor)+preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), 
    				getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));

	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    // The connection state is refreshed on each resume, but nothing is requested or reloaded
	    // here.
	    checkConnection();
	    
		if(!online) {}
	    
	}
	
}
