/*
 * Shows a swipeable gallery of images whose locations arrive pipe-separated in the PARAM01 intent
 * extra, with two description lines per page taken from PARAM03 and PARAM02. onCreate styles the
 * header and menu button, sets up the side SlideMenu, then calls checkConnection. If online, it
 * shows a non-cancellable loading dialog and starts a worker thread. The worker caches each image
 * through cacheImageAndSave, reads it back from app storage and collects the decoded drawables in
 * imageDrawables. A posted UI runnable then dismisses the dialog and, if any image loaded, binds
 * ImagePagerAdapter, the circle indicator and a scroll listener that updates the descriptions.
 * When offline, only an alert appears.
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.nbf.menu.MenuActivity;
import it.nbf.menu.DefaultSettings;
import it.nbf.slidemenu.SlideMenu;

import java.io.FileInputStream;
import java.util.ArrayList;

public class CatalogoActivity extends MenuActivity {

	//Controlli interfaccia	
    private Button menuButton;
    /**
     * Logo passed to the slide menu: the stored pref_menulogo image, or the bundled logo_menu when
     * decoding that fails.
     */
    private BitmapDrawable menuLogoDrawable;
    /**
     * Holds the stored custom menu icon, or the bundled ic_menu fallback, before it is scaled and
     * tinted.
     */
    private Bitmap menuIconBitmap;
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    
    private ViewPager viewPager; 
    /**
     * Looked up only after at least one image has loaded, so it stays null when none do.
     */
    private CirclePageIndicator pageIndicator;
	private TextView titleText;
    private TextView descriptionText1;
    private TextView descriptionText2;
    
	/**
	 * Per-page description texts, re-split from PARAM02 and PARAM03 on every page scroll.
	 * descriptionsOne comes from PARAM03 and feeds descriptionText1; descriptionsTwo comes from
	 * PARAM02 and feeds descriptionText2.
	 */
	private String descriptionsTwo[];
	private String descriptionsOne[];
		
 	/**
 	 * Covers the screen while images load and is dismissed only from the posted UI runnable.
 	 */
 	private ProgressDialog loadingDialog;
 		
	//Menu laterale
	private SlideMenu slideMenu;
		
	//Preferenze
	private SharedPreferences preferences;
	
	//Altre variabili globali
	private ArrayList<Drawable> imageDrawables = new ArrayList<Drawable>(); 

	/**
	 * The hardware back key uses the inherited double-press exit instead of closing the activity
	 * at once.
	 */
	@Override
	public void onBackPressed() {
	     exitOnDoubleBack();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Inizializza...
		
		//Imposta il layout
		setContentView(R.layout.catalogo_layout);
				
		//Preferenze>
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
				
		//Imposta l'aggancio ai controlli interfaccia
        menuButton       = (Button)  	 findViewById(R.id.catalogo_menuButton);
        descriptionText1 = (TextView)  findViewById(R.id.catalogo_txtDescr1);
        descriptionText2 = (TextView)  findViewById(R.id.catalogo_txtDescr2);
        titleText        = (TextView)  findViewById(R.id.catalogo_txtTitle);  
	 	headerLayout     = (LinearLayout) findViewById(R.id.catalogo_Header);
	    contentLayout    = (LinearLayout) findViewById(R.id.catalogo_Layout);
	 	viewPager        = (ViewPager) findViewById(R.id.catalogo_viewPager);
	 	
	    try {
	    	// When TITOLO is absent, getStringExtra returns null and toString throws, so the catch
	    	// shows the default catalog title.
	    	titleText.setText(getIntent().getStringExtra("TITOLO").toString());
	    } catch (Exception  e) {
	    	titleText.setText(getResources().getString(R.string.title_catalogo));
	    }
    
		//Stile>
	 	styleHeader(headerLayout,titleText,preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)),preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
	 	styleLayout(contentLayout,preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
	    
	    //Stile del pulsante>
	    styleButton(menuButton,preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)),preferences.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));	    
	 	
	    styleButton(menuButton,preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)),preferences.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));	    
		 
	    // A non-empty pref_tb06 puts text on the menu button; an icon is built only when it is
	    // empty.
	    if (!preferences.getString("pref_tb06", "").equals("")) menuButton.setText(preferences.getString("pref_tb06", ""));
	    else {
	    	try {
	    		// The icon named by pref_menuicon (default ic_menu) is scaled to the bundled
	    		// ic_menu size and tinted with pref_cb06. Any failure falls back to the bundled
	    		// icon, tinted the same way.
	    		menuIconBitmap = decodeStoredBitmap(preferences.getString("pref_menuicon", "ic_menu"));
		    	menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), menuIconBitmap), null, null, null);
		    	BitmapDrawable spd;
		    	spd = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(menuIconBitmap,BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(),BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(), true));
		    	menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(spd,preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
	    	} catch (Exception e) {
	    		menuIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
	    		menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), menuIconBitmap), null, null, null);

	    		BitmapDrawable spd;
	    		spd = new BitmapDrawable(getResources(),menuIconBitmap);
	    		menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(spd,preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);    	
	    	}
	    }
	    
	    //*******************************
	    //Menu completo
	    //*******************************
	    
		try {
			// The outer catch handles any failure while finding, initialising or populating the
			// slide menu by hiding the menu button.
			slideMenu = (SlideMenu) findViewById(R.id.catalogo_slideMenu);
			
	        //Imposta lo slidemenu			
			try {
		    	// pref_tad03 is in seconds and is converted to milliseconds, so "0.5" gives 500.
		    	// The empty default fails to parse and falls back to DefaultSettings.Menu.animationSeconds.
		    	slideMenu.init(this, R.menu.activity_menu, this,(int) (Double.parseDouble(preferences.getString("pref_tad03", "") + "")*1000), getString(R.string.lbl_prefcolor)  + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor)  + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
			} catch (Exception  e) {
				// The same init, but with the default animation length from DefaultSettings; each
				// color is the lbl_prefcolor prefix joined with a stored color code.
				slideMenu.init(this, R.menu.activity_menu, this,(DefaultSettings.Menu.animationSeconds)*1000, getString(R.string.lbl_prefcolor)  + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
			}
		   	
	        //Recupera il logo dalla memoria
		   	try {
	    		// If decoding the pref_menulogo image fails, the catch falls back to the bundled
	    		// logo_menu drawable.
	    		Bitmap scaleLogoBitmap = decodeStoredBitmap(preferences.getString("pref_menulogo", ""));
	    		menuLogoDrawable = new BitmapDrawable(getResources(), scaleLogoBitmap);
	    	} catch (Exception e) {
	    		menuLogoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
	    	}
		   			   	
	        // Fills the menu using pref_c03 as its color, together with the logo bitmap chosen
	        // above.
	        populateMenu(slideMenu,getString(R.string.lbl_prefcolor) + preferences.getString("pref_c03", getResources().getString(R.string.lbl_c03)),menuLogoDrawable.getBitmap());	   	
		   	
		   	//Clicklistener
		   	menuButton.setOnClickListener(new View.OnClickListener(){    		
		        public void onClick(View arg0){
		        	// Opens the menu with the same pref_cc03 and pref_cbc03 colors that were
		        	// passed to init.
		        	slideMenu.show(getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor)  + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
		        }
		   	});
		} catch (Exception e) {
			// INVISIBLE keeps the button's space, so the header layout does not shift.
			menuButton.setVisibility(View.INVISIBLE);
		}
		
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
	        // layout when first shown.
	        loadingDialog.setContentView(R.layout.activity_dialog);
	        
	        //Dipendeza dalla preferenza>
	        LinearLayout.LayoutParams lp;
	        LinearLayout layout = (LinearLayout) loadingDialog.findViewById(R.id.dialog_layoutProgressBar);
	        ProgressBar progressBar;
	       
	        // pref_ais10 picks the spinner: 0 or 1 adds a normal spinner, 2 adds a large one, and
	        // any other value adds none. An unset preference reads as 0.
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
		    new Thread(new Runnable() {
		    	@Override
		    	public void run() {

		    		//Controlla se riceve var passate dall'activity chiamante
		    		try {
		    			// Images load only from a non-empty PARAM01. When the extra is absent,
		    			// equals throws and the outer catch skips straight to the UI step, leaving
		    			// imageDrawables empty.
		    			if (!getIntent().getStringExtra("PARAM01").equals("") && getIntent().getStringExtra("PARAM01") != null) {
		    				
		    				//Recupera gli URL delle immagini delle pages
		    				//Svuota eventuali item precedenti
		    				imageDrawables.clear();
		    				
							// A limit of -1 keeps trailing empty entries, so img/a.jpg|img/b.jpg|
							// gives three entries and the last one still gets a pass through the
							// loop.
							final String a[] = getIntent().getStringExtra("PARAM01").split("\\|",-1);
							
							if (a.length > 0) {
								
								//Dimensioni schermo
				    			DisplayMetrics metrics = new DisplayMetrics();
				    			getWindowManager().getDefaultDisplay().getMetrics(metrics);
								
								//Gestione della cache immagini
								for (int i=0; i < a.length; i++) {
									//Salva ed aggiorna l'immagine
									try {
										// The file name is everything after the last '/', so
										// img/p1.jpg gives p1.jpg. It is passed as both the second
										// and third argument of cacheImageAndSave.
										cacheImageAndSave(a[i],a[i].substring(a[i].lastIndexOf('/') + 1),a[i].substring(a[i].lastIndexOf('/') + 1));
										
										// The preference keyed by that file name gives the stored
										// file to open, defaulting to the file name itself.
										// Decoded bitmaps are appended in PARAM01 order. An
										// exception for one entry skips only that image, and the
										// loop goes on.
										FileInputStream is = openFileInput(preferences.getString(a[i].substring(a[i].lastIndexOf('/') + 1), a[i].substring(a[i].lastIndexOf('/') + 1)));					
							            if(is != null) {
							            	Bitmap bitmapImage = BitmapFactory.decodeStream(is);
							            	is.close();
											imageDrawables.add(new BitmapDrawable(getResources(),bitmapImage));
							            }
									} catch (Exception e) {} //Nessuna immagine all'interno
								} //Fine del for di lista immagini
							}	//Length >0
		    			}
		    		} catch (Exception  e) {}
		    		
		    		// Posted after the loop, so imageDrawables is complete before the adapter
		    		// reads it on the UI thread.
		    		runOnUiThread(new Runnable() {
		    			@Override
		    			public void run() {
				 		            
		    				//Elabora
				    		loadingDialog.dismiss();
				    		
				    		// With no images loaded, the pager gets no adapter and the indicator
				    		// is never set up.
				    		if (imageDrawables.size() > 0) {
				    			try {
					    			//Imposta il viewpager
					 	            viewPager.setAdapter(new ImagePagerAdapter(imageDrawables));
					 	            
		                            //Page indicator
		                            pageIndicator = (CirclePageIndicator) findViewById(R.id.catalogo_indicator); 
		                            // The fill color is the lbl_prefcolor prefix plus pref_bc02. A
		                            // malformed color makes parseColor throw, and the catch leaves
		                            // the adapter set but the indicator and scroll listener
		                            // unconfigured.
		                            pageIndicator.setFillColor(Color.parseColor(getString(R.string.lbl_prefcolor) + preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
		                            // Binds the indicator to the pager; the listener set next
		                            // forwards scroll events to it.
		                            pageIndicator.setViewPager(viewPager);
		                            	
		                            //Gestisce lo swipe
		                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

		    							@Override
		    							public void onPageScrolled(int arg0,
		    									float arg1, int arg2) {	
		    								// Scroll offsets are forwarded by hand so the
		    								// indicator follows the swipe.
		    								pageIndicator.onPageScrolled(arg0, arg1, arg2);
		    								try {
		    									// The arrays are re-split only when both PARAM02 and
		    									// PARAM03 are non-empty. An absent extra throws in
		    									// equals, and the catch leaves the texts unchanged.
		    									if (!getIntent().getStringExtra("PARAM02").equals("") && getIntent().getStringExtra("PARAM02") != null && !getIntent().getStringExtra("PARAM03").equals("") && getIntent().getStringExtra("PARAM03") != null) {
		    										descriptionsTwo = getIntent().getStringExtra("PARAM02").split("\\|",-1);
		    										descriptionsOne = getIntent().getStringExtra("PARAM03").split("\\|",-1);
		    									}
		    									
		    									// arg0 is the index of the leftmost visible page, so
		    									// while on page 2 both texts show entry 2. An index
		    									// past the end of either array throws, and any text
		    									// not yet set keeps its previous value.
		    									descriptionText1.setText(descriptionsOne[arg0]); 
		    									descriptionText2.setText(descriptionsTwo[arg0]); 
		    								} catch (Exception e) { }
		    							}
		    							@Override
		    							public void onPageScrollStateChanged(int arg0) {}
		    							@Override
		    							public void onPageSelected(int arg0) {
		    								}
		    							});			
							} catch (Exception  e) {}
				    		}
		    			}
		    		});
		    	}
		    }).start();		
	    } else {
	    	//Avvisa utente problema di connettività
	        AlertDialog offAlertDialog = new AlertDialog.Builder(this).create();
	        offAlertDialog.setMessage(getString(R.string.msg_alert_offline_ko));
	        offAlertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { dialog.cancel(); } });
	       	offAlertDialog.show(); }	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
	    // The action-bar home item opens the slide menu with the same colors as the menu button;
	    // the call still goes on to the superclass.
	    if(item.getItemId() == android.R.id.home) slideMenu.show(getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)) ); 
	    return super.onOptionsItemSelected(item);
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
	
	/**
	 * Each page is a BannerImageView holding one drawable from the list. The adapter keeps the
	 * list it was given rather than a copy, so the page count is the size of imageDrawables.
	 */
	private class ImagePagerAdapter extends PagerAdapter
	{
	    private ArrayList<Drawable> images; 
	 
	 
	    public ImagePagerAdapter(ArrayList<Drawable> images)
	    {
	        this.images = images;
	    }
	 
	    @Override
	    public int getCount()
	    {
	        return images.size();
	    }
	 
	    @SuppressLint("InlinedApi")
	    @Override                          
	    public Object instantiateItem(ViewGroup container, int position)
	    {
	        // The page view itself serves as the key object, which is why isViewFromObject
	        // compares by identity and destroyItem removes it directly.
	        return createPageView(container, position);
	    }
	 
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object)
	    {
	        container.removeView((View) object);
	    }
	 
	    @Override
	    public boolean isViewFromObject(View rootView, Object object)
	    {
	        return (rootView == object);
	    }
	 
	    @SuppressLint("InlinedApi")
	    public View createPageView(ViewGroup container, int position)
	    {
	        // A new view is built on each instantiation and added at full container size. The
	        // pager removes it through destroyItem once it leaves the kept page range.
	        BannerImageView view = new BannerImageView(container.getContext(), true);
	        view.setImageDrawable(images.get(position));
	        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);	         
	        return view;
	    }
	}
}
