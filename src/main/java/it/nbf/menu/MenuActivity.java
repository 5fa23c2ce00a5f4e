/*
 * Shared base for the app's screens: it starts the screen chosen by a slide-menu action, builds
 * that menu from delimited rows in a private file, draws prices from per-character glyph bitmaps,
 * colours views from preferences with resource fallbacks, checks 20-character codes by checksums,
 * and caches downloaded images as private files. saveMenuItems writes the menu file, readFileText
 * and loadMenuItems read it back, and populateMenu turns it into menu entries. prefs is reassigned
 * by several methods, but onMenuItemClick reads it without assigning it, so one of those must run
 * before a PDV or PDVPERS click. checkConnection sets online, which populateMenu reads.
 */
package it.nbf.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.nbf.slidemenu.SlideMenu;
import it.nbf.slidemenu.listener.ItemClickListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Base activity for the app's screens and the receiver of slide-menu clicks through
 * onMenuItemClick. Deprecation warnings are suppressed for the whole class because it uses
 * Resources.getDrawable(int) and NetworkInfo, both deprecated in later platform levels.
 */
@SuppressWarnings("deprecation")
public class MenuActivity extends Activity implements ItemClickListener{

	/**
	 * Time in milliseconds of the last back press that showed the exit toast. Being static, it is
	 * shared by every instance of this class and its subclasses, so presses on two screens within
	 * two seconds still count as a double press when both screens call exitOnDoubleBack. It starts
	 * at 0, so the first press never exits.
	 */
	private static long lastBackTime;
	
	/**
	 * Set only by checkConnection, which populateMenu calls before filtering; it stays false until
	 * that first call.
	 */
	protected boolean online = false;
	/**
	 * Default shared preferences, null until renderPriceBitmap, applyButtonColors, populateMenu,
	 * cacheImageAndSave or cacheImage assigns it within this class. onMenuItemClick reads it for
	 * the PDV and PDVPERS actions without assigning it.
	 */
	protected SharedPreferences prefs;
	protected Boolean busy = false;
	protected AsyncTask task;
	protected String pendingValue = "";
	protected String pendingText = "";
	
	/**
	 * Builds one bitmap showing the price string by drawing a glyph bitmap for each recognised
	 * character side by side from the left edge. Recognised characters are the euro sign, the
	 * digits 0 to 9, comma, point, minus and plus. Each glyph is read from the private file whose
	 * name is stored under a per-character preference key, and a missing file falls back to the
	 * bundled drawable. Any other character, space included, is drawn as nothing. Returns null if
	 * any step throws.
	 */
	@SuppressWarnings("unused")
	public Bitmap renderPriceBitmap(String price, Boolean shadow, String imageprefix){
		
		Bitmap euroresource;
		Bitmap blank_digit;
		Integer offset = 0;
		Bitmap digit_euro;
		Bitmap backgroundimage;
		Bitmap combinedimage;
		Canvas canvas;
		Boolean useCustom = false;
		
		// Reassigned here so the glyph file names are read from the default shared preferences on
		// every call.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		try{
			// The bundled euro glyph fixes the cell size: its width, times the count of non-space
			// characters, gives the output width, and its height gives the output height.
			euroresource = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.digit_euro);
			blank_digit = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.digit_euro);
			digit_euro = Bitmap.createBitmap(blank_digit.getWidth(), blank_digit.getHeight(), Bitmap.Config.ARGB_8888);
						
	        // Width is reserved for every character except spaces, but only recognised characters
	        // are drawn. For "12,50 €" with a 40-pixel euro glyph there are 6 non-space
	        // characters, so the canvas is 240 pixels wide. Glyphs narrower than 40 pixels leave
	        // transparent space on the right, and wider ones can reach past the right edge, where
	        // the canvas clips them.
	        backgroundimage = Bitmap.createBitmap(euroresource.getWidth() * price.replace(" ", "").length(), blank_digit.getHeight(), Bitmap.Config.ARGB_8888);
	        
	        canvas = new Canvas(backgroundimage);
	        
	        // Walks the original string, spaces included; a space reaches the final else branch
	        // and is skipped without moving the offset.
	        for(int i = 0; i < price.length(); i++){
	        	
	        	// Each character is taken as a one-character string, so the euro sign compares as
	        	// a single UTF-16 unit.
	        	String pricechar = price.substring(i, i + 1);
	        	useCustom = false;
	        	Bitmap digitresource;
	        	if(pricechar.equals("€")){
	        		useCustom = true;
	        		// decodeStoredBitmap throws when no private file has the stored name, which
	        		// switches to the bundled glyph; the default name digit_euro only resolves if
	        		// a file was saved under that name. A file that exists but does not decode
	        		// yields null instead of throwing, and the later getWidth call then throws,
	        		// making the whole method return null.
	        		try{digitresource = decodeStoredBitmap(prefs.getString("pref_digiteuro", "digit_euro"));
	        		}catch (Exception e){
	        			if (this.getPackageName().equals("it.nbf.sanishopcliente")){digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_euro);}else{digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_euro);}
	        		}
	        	} else if(pricechar.equals("0")){
	        		// The digits 0 to 9 follow the same pattern, with keys pref_digit0 to
	        		// pref_digit9 and defaults digit_0 to digit_9, each falling back to the
	        		// matching bundled drawable.
	        		useCustom = true;
	        		try{digitresource = decodeStoredBitmap(prefs.getString("pref_digit0", "digit_0"));
	        		}catch (Exception e){
	        			if (this.getPackageName().equals("it.nbf.sanishopcliente")){digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_0);}else{digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_0);}
	        		}
	        	} else if(pricechar.equals("1")){
	        		useCustom = true;
	        		try{digitresource = decodeStoredBitmap(prefs.getString("pref_digit1", "digit_1"));
	        		}catch (Exception e){
	        			if (this.getPackageName().equals("it.nbf.sanishopcliente")){digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_1);}else{digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_1);}
	        		}
	        	} else if(pricechar.equals("2")){
	        		useCustom = true;
	        		try{digitresource = decodeStoredBitmap(prefs.getString("pref_digit2", "digit_2"));
	        		}catch (Exception e){
	        			if (this.getPackageName().equals("it.nbf.sanishopcliente")){digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_2);}else{digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_2);}
	        		}
	        	} else if(pricechar.equals("3")){
	        		useCustom = true;
	        		try{digitresource = decodeStoredBitmap(prefs.getString("pref_digit3", "digit_3"));
	        		}catch (Exception e){
	        			if (this.getPackageName().equals("it.nbf.sanishopcliente")){digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_3);}else{digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_3);}
	        		}
	        	} else if(pricechar.equals("4")){
	        		useCustom = true;
	        		try{digitresource = decodeStoredBitmap(prefs.getString("pref_digit4", "digit_4"));
	        		}catch (Exception e){
	        			if (this.getPackageName().equals("it.nbf.sanishopcliente")){digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_4);}else{digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_4);}
	        		}
	        	} else if(pricechar.equals("5")){
	        		useCustom = true;
	        		try{digitresource = decodeStoredBitmap(prefs.getString("pref_digit5", "digit_5"));
	        		}catch (Exception e){
	        			if (this.getPackageName().equals("it.nbf.sanishopcliente")){digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_5);}else{digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_5);}
	        		}
	        	} else if(pricechar.equals("6")){
	        		useCustom = true;
	        		try{digitresource = decodeStoredBitmap(prefs.getString("pref_digit6", "digit_6"));
	        		}catch (Exception e){
	        			if (this.getPackageName().equals("it.nbf.sanishopcliente")){digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_6);}else{digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_6);}
	        		}
	        	} else if(pricechar.equals("7")){
	        		useCustom = true;
	        		try{digitresource = decodeStoredBitmap(prefs.getString("pref_digit7", "digit_7"));
	        		}catch (Exception e){
	        			if (this.getPackageName().equals("it.nbf.sanishopcliente")){digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_7);}else{digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_7);}
	        		}
	        	} else if(pricechar.equals("8")){
	        		useCustom = true;
	        		try{digitresource = decodeStoredBitmap(prefs.getString("pref_digit8", "digit_8"));
	        		}catch (Exception e){
	        			if (this.getPackageName().equals("it.nbf.sanishopcliente")){digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_8);}else{digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_8);}
	        		}
	        	} else if(pricechar.equals("9")){
	        		useCustom = true;
	        		try{digitresource = decodeStoredBitmap(prefs.getString("pref_digit9", "digit_9"));
	        		}catch (Exception e){
	        			if (this.getPackageName().equals("it.nbf.sanishopcliente")){digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_9);}else{digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_9);}
	        		}
	        	} else if(pricechar.equals(",")){
	        		// Comma and point have separate glyphs, so either decimal separator renders
	        		// exactly as typed; no separator conversion happens.
	        		useCustom = true;
	        		try{digitresource = decodeStoredBitmap(prefs.getString("pref_digitcomma", "digit_comma"));
	        		}catch (Exception e){
	        			if (this.getPackageName().equals("it.nbf.sanishopcliente")){digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_comma);}else{digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_comma);}
	        		}
	        	} else if(pricechar.equals(".")){
	        		useCustom = true;
	        		try{digitresource = decodeStoredBitmap(prefs.getString("pref_digitpoint", "digit_point"));
	        		}catch (Exception e){
	        			if (this.getPackageName().equals("it.nbf.sanishopcliente")){digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_point);}else{digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_point);}
	        		}
	        	} else if(pricechar.equals("-")){
	        		// Minus and plus use the keys pref_digitminus and pref_digitplus, whose
	        		// defaults are digit_minussign and digit_plussign.
	        		useCustom = true;
	        		try{digitresource = decodeStoredBitmap(prefs.getString("pref_digitminus", "digit_minussign"));
	        		}catch (Exception e){
	        			if (this.getPackageName().equals("it.nbf.sanishopcliente")){digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_minussign);}else{digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_minussign);}
	        		}
	        	} else if(pricechar.equals("+")){
	        		useCustom = true;
	        		try{digitresource = decodeStoredBitmap(prefs.getString("pref_digitplus", "digit_plussign"));
	        		}catch (Exception e){
	        			if (this.getPackageName().equals("it.nbf.sanishopcliente")){digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_plussign);}else{digitresource = BitmapFactory.decodeResource(this.getResources(), R.drawable.digit_plussign);}
	        		}
	        	} else {
	        		// Unrecognised characters get a transparent cell-sized bitmap, but useCustom
	        		// stays false, so it is never drawn and the offset does not move.
	        		useCustom = false;
	        		digitresource = Bitmap.createBitmap(blank_digit.getWidth(), blank_digit.getHeight(), Bitmap.Config.ARGB_8888);
	        	}
	        	
	        	// The offset advances by each glyph's own width rather than the cell width, so
	        	// glyphs pack edge to edge. For glyph widths 30, 30 and 12 the next glyph starts
	        	// at x = 72.
	        	if(useCustom){
		        	canvas.drawBitmap(digitresource, offset, 0, null);
		        	offset += digitresource.getWidth();
	        	}
	        }
	        
		} catch (Exception e){
			// Any failure, from a resource that does not decode to a stored file that yields null,
			// discards the partial image, so callers have to handle a null result.
			return null;
		}
        
        // The Canvas is discarded, but everything it drew stays in this bitmap.
        return backgroundimage;
       
    }
	
	/**
	 * Colours the drawable's visible pixels with SRC_ATOP, which keeps the drawable's own alpha
	 * and replaces its colour. The colour text is lbl_prefcolor followed by the percentage
	 * argument; when that does not parse, lbl_bc02 is used instead. The same drawable object is
	 * changed and returned, so the caller's reference is tinted too.
	 */
	public Drawable tintDrawable(Drawable drawable, String percentage){
		
		try {
			drawable.setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor) + percentage), PorterDuff.Mode.SRC_ATOP);
		} catch (Exception e) {
			drawable.setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);
		}
		
		return drawable;
	}
	
	public void handleDocument(Boolean success, Document doc, String type, String extra){
		// to be overridden in child
	}
	
	public void handleDocumentWithDialog(Boolean success, Document doc, String type, String extra, ProgressDialog progress){
		// to be overridden in child
	}

	/**
	 * Needs two back presses within 2000 ms to leave. The first shows the exit toast and records
	 * the time; a press before that time plus 2000 ms calls Activity's own onBackPressed. Example:
	 * a toast at 10000 ms, then a press at 11500 exits because 12000 > 11500, while a press at
	 * 12500 shows the toast again and restarts the window.
	 */
	public void exitOnDoubleBack(){
		if(lastBackTime + 2000 > System.currentTimeMillis()){
			// super resolves to Activity's implementation, so a subclass that overrides
			// onBackPressed to call this method does not loop back into its own override.
			super.onBackPressed();
		}
		else {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.msg_alert_exit), Toast.LENGTH_SHORT).show();
			lastBackTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Scales by the screen's measured horizontal density, xdpi, divided by the 160 dpi baseline,
	 * rather than by the rounded density bucket, so the result follows the physical screen.
	 * Example: xdpi 320 gives a factor of 2, so 10 dp becomes 20 px; xdpi 267 gives 16.6875, which
	 * rounds to 17.
	 */
	public int dpToPx(int dp){
	    DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
	    int pixels = (int) Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	    return pixels;
	}
	
	/**
	 * Background and text colours are parsed separately, so a bad background falls back to lbl_c01
	 * while a good text colour is still applied, and a bad text colour falls back to lbl_fc01.
	 * Each value is appended to lbl_prefcolor before parsing; a null argument becomes the text
	 * null, which does not parse and also takes the fallback. An exception from a fallback parse
	 * is not caught here.
	 */
	public void styleButton(Button obj, String backgroundColor, String textColor){
		try
        {
			obj.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + backgroundColor));
        }
        catch (Exception e)
        {
        	obj.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c01)));
        }
        try
        {
        	obj.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + textColor));
        }
        catch (Exception e)
        {
        	obj.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_fc01)));
        }
	}
	
	/**
	 * Same scheme as styleButton with different defaults: lbl_c02 for the background and lbl_bc02
	 * for both the text and link colours. The link colour comes from the same textColor argument,
	 * so links inside the button text match the plain text.
	 */
	public void styleButtonWithLinks(Button obj, String backgroundColor, String textColor){
		try
        {
			obj.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + backgroundColor));
        }
        catch (Exception e)
        {
        	obj.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c02)));
        }
        try
        {
        	obj.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + textColor));
        }
        catch (Exception e)
        {
        	obj.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_bc02)));
        }
        try{
        	obj.setLinkTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + textColor));
		}catch (Exception e){
			obj.setLinkTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_bc02)));
        }
	}
	
	/**
	 * All three colours share one try, so any bad value resets all three to the defaults lbl_c01
	 * and lbl_fc01, even ones already applied. Example: a valid backgroundColor with an invalid
	 * textColor first sets both backgrounds, then the text colour throws and both backgrounds are
	 * overwritten with lbl_c01.
	 */
	public void styleHeader(LinearLayout headerbg, TextView header, String backgroundColor, String textColor){
		try
        {
			headerbg.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + backgroundColor));
			header.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + backgroundColor));
			header.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + textColor));
        }
        catch (Exception e)
        {
        	headerbg.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c01)));
        	header.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c01)));
        	header.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_fc01)));
        }
	}
	
	/**
	 * Falls back to lbl_c02 when the given colour does not parse.
	 */
	public void styleLayout(LinearLayout backgroundLayout, String backgroundColor){
		try{
			backgroundLayout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + backgroundColor));
		} catch (Exception e){
			backgroundLayout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c02)));
		}
	}
	
	/**
	 * The divider colour falls back to lbl_cbc03 when the given value does not parse. thickness is
	 * in pixels, and a null value throws when unboxed.
	 */
	public void styleDivider(ListView list, String color, Integer thickness){
		try
        {
			list.setDivider(new ColorDrawable(Color.parseColor(getString(R.string.lbl_prefcolor) + color)));
        }
        catch (Exception e)
        {
        	list.setDivider(new ColorDrawable(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_cbc03))));
        }
	    // Set after the drawable because ListView.setDivider resets the divider height from the
	    // drawable's intrinsic height, and a ColorDrawable has none; reversing the order would
	    // lose the thickness.
	    list.setDividerHeight(thickness);
	}
	
	/**
	 * The text colour falls back to lbl_fc02 when the given value does not parse.
	 */
	public void styleText(TextView text, String color){
		try
        {
			text.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + color));
        }
        catch (Exception e)
        {
        	text.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_fc02)));
        }
	}
	
	/**
	 * Only the colour of link spans changes; plain text keeps its colour. The fallback is
	 * lbl_fc02, the same default as styleText.
	 */
	public void styleLinkText(TextView textwithlinks, String color){
		try{
			textwithlinks.setLinkTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + color));
		} catch (Exception e){
			textwithlinks.setLinkTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_fc02)));
        }
	}
	
	/**
	 * Accepts only 20-character codes whose first character is 1. Positions: 0 is the type, 1-2
	 * the first checksum, 3-16 a 14-character body, 17-18 the second checksum, 19 the last digit.
	 * Three tests must all pass: the hash check of type plus body against the second checksum, the
	 * digit sum of type, body and second checksum against the first, and a Luhn check of the
	 * reassembled string, which equals the original code. Non-digits throw NumberFormatException;
	 * null throws NullPointerException.
	 */
	public boolean isValidCode(String idcoupon){
		String type;
		String codice;
		String checksum1;
		String checksum2;
		String ultimecifre;
		
		if(idcoupon.length() == 20){
			type = idcoupon.substring(0, 1);
			codice = idcoupon.substring(3, 17);
			checksum1 = idcoupon.substring(1, 3);
			checksum2 = idcoupon.substring(17, 19);
			ultimecifre = idcoupon.substring(19);
			// The type test comes first and && stops at the first failing test, so codes of other
			// types return false before any checksum is computed.
			if(type.equals("1") && verifyHashCheck(type + codice, checksum2) && verifyDigitSum(type + codice + checksum2, checksum1) && isValidLuhn(type + checksum1 + codice + checksum2 + ultimecifre)){
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
		
	}
	
	public boolean isType2Code(String idcoupon){
		// Only the length and the first character are checked, with no checksum verification; a
		// null code throws NullPointerException.
		if((!idcoupon.equals("")) && idcoupon.length() == 20 && idcoupon.substring(0, 1).equals("2")){
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isType3Code(String idcoupon){
		// Same test as isType2Code, with 3 as the required first character.
		if((!idcoupon.equals("")) && idcoupon.length() == 20 && idcoupon.substring(0, 1).equals("3")){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Adds 9 minus each digit and compares the last two decimal characters of the sum with
	 * checksum. Example: for "123" the sum is 8 + 7 + 6 = 21, so the checksum must be "21"; a
	 * 17-digit input sums to at most 153, which compares "53". A sum below 10 has one character
	 * and substring(-1) throws StringIndexOutOfBoundsException; a non-digit character throws
	 * NumberFormatException.
	 */
	private boolean verifyDigitSum(String codice, String checksum){
		Integer checksumcalculated = 0;
		
		for(char character: codice.toLowerCase().toCharArray()){
            checksumcalculated = checksumcalculated + (9 - Integer.parseInt(String.valueOf(character)));
        }
		
		if(checksumcalculated.toString().substring(checksumcalculated.toString().length() - 2).equals(checksum)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Takes the MD5 hex of the input, then the MD5 hex of that hex text, adds the value of each of
	 * the 32 hex digits, and compares the last two decimal characters of the total with checksum.
	 * Each digit adds 0 to 15, so the total lies between 0 and 480. Example: a total of 237 must
	 * match "37".
	 */
	private boolean verifyHashCheck(String codice, String checksum){
		String md5;
		Integer checksumcalculated = 0;
		
		// The second MD5 is over the 32-character lowercase hex text from the first, not over the
		// raw digest bytes, so both steps must stay in this form for existing checksums to match.
		md5 = md5(codice);
		md5 = md5(md5);
		
		// md5 yields lowercase hex, so each character is 0-9 or a-f; letters map to 10-15 and
		// digits to their own value.
		for(char character: md5.toLowerCase().toCharArray()){
			if(character == 'a'){
				checksumcalculated = checksumcalculated + 10;
			} else if(character == 'b'){
				checksumcalculated = checksumcalculated + 11;
			} else if(character == 'c'){
				checksumcalculated = checksumcalculated + 12;
			} else if(character == 'd'){
				checksumcalculated = checksumcalculated + 13;
			} else if(character == 'e'){
				checksumcalculated = checksumcalculated + 14;
			} else if(character == 'f'){
				checksumcalculated = checksumcalculated + 15;
			} else {
				checksumcalculated = checksumcalculated + Integer.parseInt(String.valueOf(character));
			}
	    }
		
		if(checksumcalculated.toString().substring(checksumcalculated.toString().length() - 2).equals(checksum)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Luhn test: from the rightmost digit, every second digit is doubled and reduced by 9 when
	 * above 9, and the total must be a multiple of 10. Example: "1234" gives 4 + 6 + 2 + 2 = 14,
	 * which fails; "26" gives 6 + 4 = 10, which passes. Any non-digit character throws
	 * NumberFormatException.
	 */
	private boolean isValidLuhn(String codice) {
		int[] digits = new int[codice.length()];
		int luhnSum = 0;
		int j = 0;
		for(char character: codice.toLowerCase().toCharArray()){
            digits[j] = Integer.parseInt(String.valueOf(character));
            j++;
        }
		for(int i = 0; i < digits.length; i++) {
		    // Indexing from the right makes parity count from the last digit, so the code's length
		    // does not change which digits are doubled.
		    int d = digits[digits.length - i - 1];
		 
		    if(i % 2 == 1) {
		        d *= 2;
		    }
		    // Subtracting 9 equals adding the two digits of the doubled value: 7 doubles to 14,
		    // and 14 - 9 = 5 = 1 + 4.
		    if(d > 9) {
		        d -= 9;
		    }
		    luhnSum += d;
		}
		return luhnSum % 10 == 0;
	}
	
	/**
	 * Returns the MD5 digest as 32 lowercase hex characters, or null if the MD5 algorithm is
	 * unavailable. The input bytes use the platform default charset.
	 */
	private String md5(String codice) {
	    MessageDigest md;
	    try {
	        md = MessageDigest.getInstance("MD5");
	        byte[] bytes = md.digest(codice.getBytes());
	        // Signum 1 makes the digest a non-negative number, so toString(16) has no minus sign,
	        // but leading zero digits are dropped and the loop below restores them. Example: a
	        // digest starting with byte 0x0a gives 31 hex characters, and one 0 is added in front.
	        BigInteger i = new BigInteger(1,bytes);
	        String s = i.toString(16);
	        while (s.length() < 32) {
	            s = "0" + s;
	        }
	        return s;
	    }
	    catch (NoSuchAlgorithmException e) {
	        return null;
	    }
	}
	
	/**
	 * Starts the screen that matches the clicked item's action. Internal actions build an explicit
	 * intent to the package name plus "." plus a class name, carrying a per-action subset of the
	 * params as PARAM01 to PARAM06 extras; link actions open the title as a URI instead. Matching
	 * here is case-sensitive, unlike populateMenu and loadMenuItems, which upper-case the action.
	 * An action equal to preventback does nothing, and a null action throws before the try.
	 */
	@Override
	public void onMenuItemClick(int id, String action, String sectionCode, String sectionTitle, String label, String titolo, String param01, String param02, String param03, String param04, String param05, String param06, String preventback){
    	// ACTION_VIEW only matters for the link actions; setClassName makes the internal intents
    	// explicit, so the action string does not affect how they resolve.
    	Intent myIntent = new Intent(Intent.ACTION_VIEW);
        
        if(!action.equals(preventback)){
	        if(action.equals("HOME")){
	            // The class is found by name at run time, so a renamed activity or one missing
	            // from the manifest gives no compile error; it fails only when started, inside the
	            // try whose exception is swallowed.
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".HomeActivity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	            myIntent.putExtra("PARAM04", param04);
	            myIntent.putExtra("PARAM05", param05);
	            myIntent.putExtra("PARAM06", param06);
	        } else if(action.equals("CARD")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".CardDetailActivity");
	            myIntent.putExtra("PARAM04", param04);
	        } else if(action.equals("GAME")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".GameActivity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	            myIntent.putExtra("PARAM04", param04);
	            myIntent.putExtra("PARAM05", param05);
	            myIntent.putExtra("PARAM06", param06);
	        } else if(action.equals("PDVLIST")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PdvActivity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	            myIntent.putExtra("PARAM04", param04);
	            myIntent.putExtra("PARAM05", param05);
	            myIntent.putExtra("PARAM06", param06);
	        } else if(action.equals("PDV")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PdvDetailActivity");
	            // PDV and PDVPERS read the stored point-of-sale fields from prefs, not from the
	            // params. prefs must have been assigned before this runs.
	            myIntent.putExtra("IDPDV", prefs.getString("pref_pdv_idpdv", ""));
	            myIntent.putExtra("RAGSOC", prefs.getString("pref_pdv_ragsoc", ""));
	            myIntent.putExtra("INDIRIZZO", prefs.getString("pref_pdv_indirizzo", ""));
	            myIntent.putExtra("INDIRIZZOPERCORSO", prefs.getString("pref_pdv_indirizzopercorso", ""));
	            myIntent.putExtra("CAP", prefs.getString("pref_pdv_cap", ""));
	            myIntent.putExtra("CITTA", prefs.getString("pref_pdv_citta", ""));
	            myIntent.putExtra("PROV", prefs.getString("pref_pdv_prov", ""));
	            myIntent.putExtra("NAZIONE", prefs.getString("pref_pdv_nazione", ""));
	            myIntent.putExtra("TEL", prefs.getString("pref_pdv_tel", ""));
	            myIntent.putExtra("FAX", prefs.getString("pref_pdv_fax", ""));
	            myIntent.putExtra("EMAIL", prefs.getString("pref_pdv_email", ""));
	            myIntent.putExtra("PIVA", prefs.getString("pref_pdv_piva", ""));
	            myIntent.putExtra("DESCRAGG", prefs.getString("pref_pdv_descragg", ""));
	            myIntent.putExtra("RIGATESTO03", prefs.getString("pref_pdv_rigatesto03", ""));
	            myIntent.putExtra("LAT", prefs.getString("pref_pdv_lat", ""));
	            myIntent.putExtra("LON", prefs.getString("pref_pdv_lon", ""));
	            myIntent.putExtra("URL", prefs.getString("pref_pdv_url", ""));
	            myIntent.putExtra("FACEBOOK", prefs.getString("pref_pdv_facebook", ""));
	            myIntent.putExtra("TWITTER", prefs.getString("pref_pdv_twitter", ""));
	            myIntent.putExtra("INSTAGRAM", prefs.getString("pref_pdv_instagram", ""));
	            myIntent.putExtra("YOUTUBE", prefs.getString("pref_pdv_youtube", ""));
	            myIntent.putExtra("PINTEREST", prefs.getString("pref_pdv_pinterest", ""));
	            myIntent.putExtra("PREF", prefs.getString("pref_pdv_pref", ""));
	            myIntent.putExtra("IMMAGINE", prefs.getString("pref_pdv_immagine", ""));
	            myIntent.putExtra("IMMAGINI", prefs.getString("pref_pdv_immagini", ""));
	            myIntent.putExtra("GALLERIA", prefs.getString("pref_pdv_galleria", ""));
	            myIntent.putExtra("PC01", prefs.getString("pref_pdv_pc01", ""));
	            // PREVACT is fixed to N for the detail screens started from the menu.
	            myIntent.putExtra("PREVACT", "N");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	            myIntent.putExtra("PARAM04", param04);
	            myIntent.putExtra("PARAM05", param05);
	            myIntent.putExtra("PARAM06", param06);
	        } else if(action.equals("PDVLISTPERS")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PdiActivity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	            myIntent.putExtra("PARAM04", param04);
	            myIntent.putExtra("PARAM05", param05);
	        } else if(action.equals("PDVPERS")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PdvDetailPersActivity");
	            myIntent.putExtra("IDPDV", prefs.getString("pref_pdi_idpdv", ""));
	            myIntent.putExtra("RAGSOC", prefs.getString("pref_pdi_ragsoc", ""));
	            myIntent.putExtra("INDIRIZZO", prefs.getString("pref_pdi_indirizzo", ""));
	            myIntent.putExtra("INDIRIZZOPERCORSO", prefs.getString("pref_pdi_indirizzopercorso", ""));
	            myIntent.putExtra("CAP", prefs.getString("pref_pdi_cap", ""));
	            myIntent.putExtra("CITTA", prefs.getString("pref_pdi_citta", ""));
	            myIntent.putExtra("PROV", prefs.getString("pref_pdi_prov", ""));
	            myIntent.putExtra("NAZIONE", prefs.getString("pref_pdi_nazione", ""));
	            myIntent.putExtra("TEL", prefs.getString("pref_pdi_tel", ""));
	            myIntent.putExtra("FAX", prefs.getString("pref_pdi_fax", ""));
	            myIntent.putExtra("EMAIL", prefs.getString("pref_pdi_email", ""));
	            myIntent.putExtra("PIVA", prefs.getString("pref_pdi_piva", ""));
	            myIntent.putExtra("DESCRAGG", prefs.getString("pref_pdi_descragg", ""));
	            myIntent.putExtra("LAT", prefs.getString("pref_pdi_lat", ""));
	            myIntent.putExtra("LON", prefs.getString("pref_pdi_lon", ""));
	            myIntent.putExtra("URL", prefs.getString("pref_pdi_url", ""));
	            myIntent.putExtra("FACEBOOK", prefs.getString("pref_pdi_facebook", ""));
	            myIntent.putExtra("TWITTER", prefs.getString("pref_pdi_twitter", ""));
	            myIntent.putExtra("INSTAGRAM", prefs.getString("pref_pdi_instagram", ""));
	            myIntent.putExtra("YOUTUBE", prefs.getString("pref_pdi_youtube", ""));
	            myIntent.putExtra("PINTEREST", prefs.getString("pref_pdi_pinterest", ""));
	            myIntent.putExtra("PREF", prefs.getString("pref_pdi_pref", ""));
	            myIntent.putExtra("IMMAGINE", prefs.getString("pref_pdi_immagine", ""));
	            myIntent.putExtra("IMMAGINI", prefs.getString("pref_pdi_immagini", ""));
	            myIntent.putExtra("GALLERIA", prefs.getString("pref_pdi_galleria", ""));
	            myIntent.putExtra("PC01", prefs.getString("pref_pdi_pc01", ""));
	            myIntent.putExtra("PREVACT", "N");
	        } else if(action.equals("MAP")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".MappaActivity");
	            myIntent.putExtra("PARAM01", param01);
	        } else if(action.equals("MAPPERS")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".MappaPersActivity");
	            myIntent.putExtra("PARAM01", param01);
	        } else if(action.equals("MOVLIST")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".MovimentoActivity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	            myIntent.putExtra("PARAM04", param04);
	            myIntent.putExtra("PARAM05", param05);
	            myIntent.putExtra("PARAM06", param06);
	        } else if(action.equals("CONTACTS")){
	            // CONTACTS, PROFILE, REFERENZELIST, SETTINGS and CREDITS start their screens with
	            // no extras besides TITOLO.
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".ContattiActivity");
	        } else if(action.equals("PROFILE")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".ProfileActivity");
	        } else if(action.equals("CATALOG")){
	            // Each catalog action forwards PARAM01 to PARAM03 to its own activity class.
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".CatalogoActivity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	        } else if(action.equals("CATALOG01")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Catalogo01Activity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	        } else if(action.equals("CATALOG02")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Catalogo02Activity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	        } else if(action.equals("CATALOG03")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Catalogo03Activity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	        } else if(action.equals("CATALOG04")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Catalogo04Activity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	        } else if(action.equals("CATALOG05")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Catalogo05Activity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	        } else if(action.equals("CATALOG06")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Catalogo06Activity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	        } else if(action.equals("CATALOG07")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Catalogo07Activity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	        } else if(action.equals("CATALOG08")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Catalogo08Activity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	        } else if(action.equals("CATALOG09")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Catalogo09Activity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	        } else if(action.equals("INVITEFRIEND")){
	            // INVITEFRIEND forwards PARAM01 to PARAM04.
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".AmicoActivity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	            myIntent.putExtra("PARAM04", param04);
	        } else if(action.equals("REFERENZELIST")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".ReferenzeActivity");
	        } else if(action.equals("SETTINGS")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PreferenceActivity");
	        } else if(action.equals("CREDITS")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".InfoActivity");
	        } else if(action.equals("COUPONLIST")){
	            // The list actions from COUPONLIST to CARDPREFLIST forward PARAM02 and PARAM03
	            // only; RANKLIST also adds PARAM04 and PARAM05.
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".CouponActivity");
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	        } else if(action.equals("PREMIOLIST")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PremioActivity");
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	        } else if(action.equals("NEWSLIST")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".NewsActivity");
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	        } else if(action.equals("CONVERTIUP")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".ConvertiUpActivity");
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	        } else if(action.equals("TRASFERISCISALDO")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".TrasferisciSaldoActivity");
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	        } else if(action.equals("CARDPREFLIST")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".CardPrefListActivity");
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	        } else if(action.equals("RANKLIST")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".RankActivity");
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	            myIntent.putExtra("PARAM04", param04);
	            myIntent.putExtra("PARAM05", param05);
	        } else if(action.equals("MOVIMENTOREG")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".MovRegActivity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	            myIntent.putExtra("PARAM04", param04);
	            myIntent.putExtra("PARAM05", param05);
	            myIntent.putExtra("PARAM06", param06);
	        } else if(action.equals("PERS01")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Pers01Activity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	            myIntent.putExtra("PARAM04", param04);
	            myIntent.putExtra("PARAM05", param05);
	            myIntent.putExtra("PARAM06", param06);
	        } else if(action.equals("PERS0001")){
	            // PERS0001 forwards none of the params and passes a fixed DONA extra of S.
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Pers0001Activity");
	            myIntent.putExtra("DONA", "S");
	        } else if(action.equals("RVCCARD")){
	            myIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".RVCCardActivity");
	            myIntent.putExtra("PARAM01", param01);
	            myIntent.putExtra("PARAM02", param02);
	            myIntent.putExtra("PARAM03", param03);
	            myIntent.putExtra("PARAM04", param04);
	            myIntent.putExtra("PARAM05", param05);
	            myIntent.putExtra("PARAM06", param06);
	        }
	        
	        try{

	        	// Link actions replace the whole intent, so TITOLO and the params are not sent and
	        	// titolo itself is the address. Uri.parse does not validate it; a title that no
	        	// installed app can view makes startActivity throw, which is swallowed. This
	        	// screen is not finished for links, so back returns to it.
	        	if(action.equals("RVCCREDITS")
		        		|| action.equals("URL")
		        		|| action.equals("URL01")
		        		|| action.equals("URL02")
		        		|| action.equals("URL03")
		        		|| action.equals("URL04")
		        		|| action.equals("URL05")
		        		|| action.equals("URL06")
		        		|| action.equals("URL07")
		        		|| action.equals("URL08")
		        		|| action.equals("URL09")){
	        		// link entries open the title as an external URL
	        		myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(titolo));
		        } else {
		        	// This screen finishes before the next one starts, so back navigation does not
		        	// return here. An action with no screen to start leaves this screen open; the
		        	// startActivity that follows then throws, and the exception is swallowed.
		        	if (myIntent.resolveActivity(getPackageManager()) != null) finish();
			        // finish only schedules the close, so execution continues and the intent still
			        // gets TITOLO and is started.
			        myIntent.putExtra("TITOLO", titolo);
		        }
	        	// Passing 0 for both animations requests no transition animation between this
	        	// screen and the next.
	        	overridePendingTransition(0, 0);
	            startActivity(myIntent);
	        } catch (Exception e){
	        	
	        };
        }
    }
	
	/**
	 * Deletes any old offline_data file, then writes the serialized data followed by one newline
	 * as private content. Every failure, including an exception from serialize, is swallowed, so a
	 * failed save can leave the file missing, empty or partly written without the caller knowing.
	 */
	protected void saveOfflineData(OfflineData myoffdata) {

	    // delete old data
	    try {
	        deleteFile("offline_data");
	    } catch (Exception e) {}

	    try {
	        final FileOutputStream fos = openFileOutput("offline_data", Context.MODE_PRIVATE);

            try {
                // If the serialized text itself contains newlines, loadOfflineData reads it back
                // as several lines and hands each to addLine separately.
                fos.write((myoffdata.serialize() + "\n").getBytes());
            } catch (IOException e) {
            }
            finally
            {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }

	    } catch (Exception e) {
	    }
	}
	
	/**
	 * Same as saveOfflineData without the delete step; MODE_PRIVATE replaces the existing file
	 * contents rather than appending, so the saved result is the same.
	 */
	protected void writeOfflineData(OfflineData myoffdata) {

	    try {

	        final FileOutputStream fos = openFileOutput("offline_data", Context.MODE_PRIVATE);

            try {
                fos.write((myoffdata.serialize() + "\n").getBytes());
            } catch (IOException e) {
            }
            finally
            {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }

	    } catch (Exception e) {
	    }
	}
	
	/**
	 * Reads offline_data line by line into a new OfflineData through addLine. When the file does
	 * not exist, openFileInput throws, the exception is swallowed and the freshly constructed
	 * object is returned, so callers never receive null.
	 */
	protected OfflineData loadOfflineData() {

	    OfflineData tmplist = new OfflineData();
	    String prevData = "";

	    try {
	        final InputStream inStream = openFileInput("offline_data");

	        if(inStream != null) {

	            final InputStreamReader tmp = new InputStreamReader(inStream);
	            final BufferedReader reader = new BufferedReader(tmp);

	            try {
                    while( (prevData = reader.readLine()) != null ) {
                        tmplist.addLine(prevData);
                    }
                } catch (IOException e) {
                }

	            // close file
	            try {
                    // Closing the underlying stream releases the file; the readers wrapped around
                    // it hold no other resource.
                    inStream.close();
                } catch (IOException e) {
                }
	        }

	    } catch (Exception e) {}

	    return tmplist;

	}
	
	/**
	 * Parses the menu file named by type into MenuItem2 objects. The text is split into rows on
	 * ";_;" and each row into fields on ";-;"; the limit -1 keeps trailing empty strings, so empty
	 * last fields still count. Each row needs at least 15 fields, indices 0 to 14, with field 2
	 * the action and field 6 an icon file name. A short row throws, ends the loop and keeps the
	 * rows already read; an empty file gives an empty list.
	 */
	protected List<MenuItem2> loadMenuItems(String type) {
		Boolean reloadicons = false;
		
	    List<MenuItem2> tmplist = new LinkedList<MenuItem2>();
	    String rowString = "";
	    String[] splitRowString;
	    String[] splitFieldString;
	    String myresourceId;
	    
	    try {
	    	// readFileText drops the line breaks between rows, so rows are separated only by the
	    	// ";_;" markers within the text.
	    	rowString = readFileText(type);
	    	splitRowString = rowString.split(";_;", -1);
	    	
	    	// Without this test an empty file would split into one empty row.
	    	if(rowString.length() > 0){
		    	for(int k = 0; k < splitRowString.length; k++){
		    		try {
		    			// A trailing ";_;" leaves a last row of one empty field; reading field 6
		    			// or field 2 then throws and the loop stops without adding it.
		    			splitFieldString = splitRowString[k].split(";-;", -1);
		    			
		    			if(splitFieldString.length > 0){
		    				
		    				myresourceId = "";
		    				try{
		    					// The stored icon name is kept only when a private file of that
		    					// name decodes. A missing file throws and a corrupt one returns
		    					// null, and both leave the name empty so a default is chosen
		    					// below.
		    					if(decodeStoredBitmap(splitFieldString[6]) != null){
		    						myresourceId = splitFieldString[6];
		    					} else {
		    						myresourceId = "";
		    					}
		    	    			reloadicons = myresourceId.equals("");
		    				} catch (Exception e){}
	    					if(myresourceId.equals("")){
	    						reloadicons = true;
	    						// Actions are upper-cased, so the stored case does not matter. The
	    						// defaults are bundled drawable names such as ic_menu_home, and an
	    						// unknown action keeps an empty icon name.
	    						if(splitFieldString[2].toUpperCase().equals("HOME")){
		    						myresourceId = "ic_menu_home";
		    					} else if(splitFieldString[2].toUpperCase().equals("CARD")){
		    						myresourceId = "ic_menu_card";
		    					} else if(splitFieldString[2].toUpperCase().equals("GAME")){
		    						myresourceId = "ic_menu_game";
		    					} else if(splitFieldString[2].toUpperCase().equals("PDVLIST")){
		    						myresourceId = "ic_menu_pdvlist";
		    					} else if(splitFieldString[2].toUpperCase().equals("PDV")){
		    						myresourceId = "ic_menu_pdv";
		    					} else if(splitFieldString[2].toUpperCase().equals("PDVLISTPERS")){
		    						myresourceId = "ic_menu_pdvlistpers";
		    					} else if(splitFieldString[2].toUpperCase().equals("PDVPERS")){
		    						myresourceId = "ic_menu_pdvpers";
		    					} else if(splitFieldString[2].toUpperCase().equals("MAP")){
		    						myresourceId = "ic_menu_map";
		    					} else if(splitFieldString[2].toUpperCase().equals("MAPPERS")){
		    						myresourceId = "ic_menu_mappers";
		    					} else if(splitFieldString[2].toUpperCase().equals("MOVLIST")){
		    						myresourceId = "ic_menu_movlist";
		    					} else if(splitFieldString[2].toUpperCase().equals("CONTACTS")){
		    						myresourceId = "ic_menu_contatti";
		    					} else if(splitFieldString[2].toUpperCase().equals("PROFILE")){
		    						myresourceId = "ic_menu_profilo";
		    					} else if(splitFieldString[2].toUpperCase().equals("INVITEFRIEND")){
		    						myresourceId = "ic_menu_invitaamico";
		    					} else if(splitFieldString[2].toUpperCase().equals("SETTINGS")){
		    						myresourceId = "ic_menu_impostazioni";
		    					} else if(splitFieldString[2].toUpperCase().equals("CREDITS")){
		    						myresourceId = "ic_menu_info";
		    					} else if(splitFieldString[2].toUpperCase().equals("CATALOG")
		    							|| splitFieldString[2].toUpperCase().equals("CATALOG01")
		    							|| splitFieldString[2].toUpperCase().equals("CATALOG02")
		    							|| splitFieldString[2].toUpperCase().equals("CATALOG03")
		    							|| splitFieldString[2].toUpperCase().equals("CATALOG04")
		    							|| splitFieldString[2].toUpperCase().equals("CATALOG05")
		    							|| splitFieldString[2].toUpperCase().equals("CATALOG06")
		    							|| splitFieldString[2].toUpperCase().equals("CATALOG07")
		    							|| splitFieldString[2].toUpperCase().equals("CATALOG08")
		    							|| splitFieldString[2].toUpperCase().equals("CATALOG09")){
		    						myresourceId = "ic_menu_catalog";
		    					} else if(splitFieldString[2].toUpperCase().equals("COUPONLIST")){
		    						myresourceId = "ic_menu_couponlist";
		    					} else if(splitFieldString[2].toUpperCase().equals("REFERENZELIST")){
		    						myresourceId = "ic_menu_referenzelist";
		    					} else if(splitFieldString[2].toUpperCase().equals("NEWSLIST")){
		    						myresourceId = "ic_menu_newslist";
		    					} else if(splitFieldString[2].toUpperCase().equals("PREMIOLIST")){
		    						myresourceId = "ic_menu_premiolist";
		    					} else if(splitFieldString[2].toUpperCase().equals("CONVERTIUP")){
		    						myresourceId = "ic_menu_convertiup";
		    					} else if(splitFieldString[2].toUpperCase().equals("TRASFERISCISALDO")){
		    						myresourceId = "ic_menu_trasferiscisaldo";
		    					} else if(splitFieldString[2].toUpperCase().equals("CARDPREFLIST")){
		    						myresourceId = "ic_menu_preferiti";
		    					} else if(splitFieldString[2].toUpperCase().equals("RANKLIST")){
		    						myresourceId = "ic_menu_ranklist";
		    					} else if(splitFieldString[2].toUpperCase().equals("MOVIMENTOREG")){
		    						myresourceId = "ic_menu_movreg";
		    					} else if(splitFieldString[2].toUpperCase().equals("PERS01") || splitFieldString[2].toUpperCase().equals("RVCCARD")){
		    						myresourceId = "ic_menu_pers01";
		    					} else if(splitFieldString[2].toUpperCase().equals("RVCCREDITS")){
		    						myresourceId = "ic_menu_rvccredits";
		    					} else if(splitFieldString[2].toUpperCase().equals("URL")
		    							|| splitFieldString[2].toUpperCase().equals("URL01")
		    							|| splitFieldString[2].toUpperCase().equals("URL02")
		    							|| splitFieldString[2].toUpperCase().equals("URL03")
		    							|| splitFieldString[2].toUpperCase().equals("URL04")
		    							|| splitFieldString[2].toUpperCase().equals("URL05")
		    							|| splitFieldString[2].toUpperCase().equals("URL06")
		    							|| splitFieldString[2].toUpperCase().equals("URL07")
		    							|| splitFieldString[2].toUpperCase().equals("URL08")
		    							|| splitFieldString[2].toUpperCase().equals("URL09")){
		    						myresourceId = "ic_menu_url";
		    					} else if(splitFieldString[2].toUpperCase().equals("PERS0001")){
		    						myresourceId = "fidelityapp_group";
		    					} else {
		    						reloadicons = false;
		    					}
		    				}
		    				

		    				// Field 6 is replaced by the resolved icon name; the other fields pass
		    				// through in file order.
		    				tmplist.add(new MenuItem2(
		    						splitFieldString[0],
		    						splitFieldString[1],
		    						splitFieldString[2],
		    						splitFieldString[3],
		    						splitFieldString[4],
		    						splitFieldString[5],
		    						myresourceId,
		    						splitFieldString[7],
		    						splitFieldString[8],
		    						splitFieldString[9],
		    						splitFieldString[10],
		    						splitFieldString[11],
		    						splitFieldString[12],
		    						splitFieldString[13],
		    						splitFieldString[14]
		    						));
		    			}
		    		} catch (Exception e) {
		    			// a malformed row ends the reading
		    			break;
		    		}

	    		}
	    	}
	    } catch (Exception e) {}

	    return tmplist;

	}
	
	/**
	 * Writes one item per line: any newline inside a row from toRow becomes "#|#", so a row cannot
	 * be split across lines, and readFileText turns "#|#" back into newlines. The old file is
	 * deleted first, and an empty list leaves an empty file. IOExceptions are swallowed, so a
	 * failed write can leave only the first rows saved.
	 */
	protected void saveMenuItems(String filename, ArrayList<MenuItem2> menulist) {

	    // delete old data
	    try {
	        deleteFile(filename);
	    } catch (Exception e) {}

	    try {
	        final FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);

	        try {
	        	for(int i = 0; i < menulist.size(); i++){
	        		fos.write((menulist.get(i).toRow().replace("\n", "#|#") + "\n").getBytes());
	        	}
            } catch (IOException e) {
            }
            finally
            {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }

	    } catch (Exception e) {
	    }
	}
	
	/**
	 * Returns the whole private file as one string: each line has "#|#" turned back into a
	 * newline, and the lines are joined with nothing between them. Example: the lines "a#|#b" and
	 * "c" give a, a newline, then "bc". A missing file returns an empty string.
	 */
	protected String readFileText(String filename) {

	    String returnstring = "";
	    String fileString = "";

	    try {
	        final InputStream inStream = openFileInput(filename);

	        if(inStream != null) {

	            final InputStreamReader tmp = new InputStreamReader(inStream);
	            final BufferedReader reader = new BufferedReader(tmp);

	            try {
                    while( (fileString = reader.readLine()) != null ) {
                        returnstring = returnstring + fileString.replace("#|#", "\n");
                    }
                } catch (IOException e) {
                }

	            // close file
	            try {
                    inStream.close();
                } catch (IOException e) {
                }
	        }

	    } catch (Exception e) {}

	    return returnstring;

	}
	
	/**
	 * Sets online from the active network: true only when one exists and is connected or still
	 * connecting, so a connection being set up already counts as online. No active network leaves
	 * it false.
	 */
	protected void checkConnection(){
		ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
 		online = false;
 		
 		if (ni != null && ni.isConnectedOrConnecting()){
 			online = true;
 		}
	}
	
	/**
	 * selectedIndex picks which of the five buttons is shown as selected. The selected one gets the
	 * bc02 background and c02 text, and the others get the reverse. Values outside 0 to 4 change
	 * nothing. A color that fails to parse stops the rest of the buttons from being styled.
	 */
	public void applyButtonColors(Integer selectedIndex, GradientDrawable background, Button button1, Button button2, Button button3, Button button4, Button button5){
		// Colours are read from the preferences on every call, so a change to pref_bc02 or
		// pref_c02 shows the next time this runs; the lbl_bc02 and lbl_c02 resources are the
		// defaults. Each button's background must be a GradientDrawable, otherwise the cast throws
		// and styling stops at that button. A null selectedIndex throws on unboxing inside the try
		// and changes nothing.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		//------------------------------------------- colori bottoni links ----------------------------------------------------------------
		try
        {
			switch(selectedIndex){
						case 0:
							((GradientDrawable)button1.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							button1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							((GradientDrawable)button2.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							((GradientDrawable)button3.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							((GradientDrawable)button4.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							((GradientDrawable)button5.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							break;
						// Each case styles the selected button first and then the others in
						// ascending order, so a parse failure part way through leaves the selected
						// button already styled.
						case 1:
							((GradientDrawable)button2.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							button2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							((GradientDrawable)button1.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							((GradientDrawable)button3.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							((GradientDrawable)button4.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							((GradientDrawable)button5.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							break;
						case 2:
							((GradientDrawable)button3.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							button3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							((GradientDrawable)button1.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							((GradientDrawable)button2.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							((GradientDrawable)button4.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							((GradientDrawable)button5.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							break;
						case 3:
							((GradientDrawable)button4.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							button4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							((GradientDrawable)button1.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							((GradientDrawable)button2.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							((GradientDrawable)button3.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							((GradientDrawable)button5.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							break;
						case 4:
							((GradientDrawable)button5.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							button5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							((GradientDrawable)button1.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							((GradientDrawable)button2.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							((GradientDrawable)button3.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							((GradientDrawable)button4.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
							button4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							break;
			}
        }
        catch (Exception e)
        {
        	
        }
	}
	
	/**
	 * Rebuilds the slide menu from the private file menu_data: sets the header, clears the old
	 * items, then adds one SlideMenu.MenuItem per stored row that passes two filters. When
	 * offline, only rows whose offline flag is exactly S appear; the action must also be one of
	 * the known codes or empty, compared case-insensitively. Every failure is swallowed, so a
	 * broken file yields a partly filled or empty menu.
	 */
	public void populateMenu(SlideMenu menu, String img_logo, Bitmap bitmap_logo){
		try{
			List<MenuItem2> menuOptions;
			SlideMenu.MenuItem menuItem = null;
			Drawable mydrawable = null;
			Bitmap newlogo;
			
			LinkedList<String> menuLabels = new LinkedList<String>();
	    	
	    	menu.setHeader(img_logo, bitmap_logo);
	        menu.clear();
	        // Read after the clear, so an unreadable file shows an empty menu rather than the
	        // previous items.
	        menuOptions = loadMenuItems("menu_data"); 
	        
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Connectivity is checked once per rebuild; a later change in network state does not
			// update the menu until populateMenu runs again.
			checkConnection();
	        
	        for (int i = 0; i < menuOptions.size(); i++) {
	        	
	        	// The flag comparison is case-sensitive: a lower-case s hides the row while
	        	// offline.
	        	if(online || (!online && menuOptions.get(i).getOfflineFlag().equals("S"))){
		        	if(menuOptions.get(i).getAction().toUpperCase().equals("HOME")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("CARD")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("GAME")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("PDVLIST")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("PDV")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("PDVLISTPERS")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("PDVPERS")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("MAP")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("MAPPERS")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("MOVLIST")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("CONTACTS")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("PROFILE")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG01")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG02")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG03")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG04")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG05")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG06")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG07")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG08")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG09")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("COUPONLIST")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("REFERENZELIST")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("CREDITS")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("INVITEFRIEND")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("SETTINGS")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("PREMIOLIST")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("PERS01")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("NEWSLIST")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("CONVERTIUP")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("TRASFERISCISALDO")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("CARDPREFLIST")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("RANKLIST")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("RVCCARD")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("RVCCREDITS")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("MOVIMENTOREG")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("URL")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("URL01")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("URL02")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("URL03")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("URL04")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("URL05")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("URL06")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("URL07")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("URL08")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("URL09")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("PERS0001")
		        			|| menuOptions.get(i).getAction().toUpperCase().equals("")){
		        	
		        	// A fresh MenuItem per row, so items already added are not changed by later
		        	// iterations.
		        	menuItem = new SlideMenu.MenuItem();
		        	mydrawable = null;
		        	
		        	try{
		        		
		        		// A missing icon file throws and picks a bundled icon by action below. A
		        		// file that exists but does not decode returns null without throwing, and
		        		// the item then gets a BitmapDrawable with no bitmap instead of the
		        		// action's icon.
		        		newlogo = decodeStoredBitmap(menuOptions.get(i).getIconFile());
		        		mydrawable = new BitmapDrawable(getResources(), newlogo);
		        		
		            }
		            catch (Exception e)
		            {
		            	try{
		            	
		            	// An empty action matches no branch here, so its item is added with a null
		            	// icon.
		            	if(menuOptions.get(i).getAction().toUpperCase().equals("HOME")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_home);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("CARD")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_card);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("GAME")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_game);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("PDVLIST")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_pdvlist);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("PDV")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_pdv);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("PDVLISTPERS")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_pdvlistpers);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("PDVPERS")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_pdvpers);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("MAP")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_map);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("MAPPERS")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_mappers);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("MOVLIST")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_movlist);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("CONTACTS")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_contatti);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("PROFILE")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_profilo);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("INVITEFRIEND")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_invitaamico);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("SETTINGS")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_impostazioni);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("CREDITS")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_info);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("CATALOG")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG01")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG02")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG03")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG04")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG05")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG06")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG07")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG08")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("CATALOG09")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_catalog);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("COUPONLIST")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_couponlist);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("REFERENZELIST")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_referenzelist);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("NEWSLIST")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_newslist);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("PREMIOLIST")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_premiolist);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("CONVERTIUP")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_convertiup);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("TRASFERISCISALDO")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_trasferiscisaldo);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("CARDPREFLIST")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_preferiti);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("RANKLIST")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_ranklist);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("MOVIMENTOREG")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_movreg);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("PERS01") 
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("RVCCARD")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_pers01);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("RVCCREDITS")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_rvccredits);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("URL")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("URL01")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("URL02")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("URL03")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("URL04")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("URL05")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("URL06")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("URL07")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("URL08")
		            			|| menuOptions.get(i).getAction().toUpperCase().equals("URL09")){
		            		mydrawable = getResources().getDrawable(R.drawable.ic_menu_url);
		            	} else if(menuOptions.get(i).getAction().toUpperCase().equals("PERS0001")){
		            		mydrawable = getResources().getDrawable(R.drawable.fidelityapp_group);
		            	}
		            	} catch (Exception e1){
		            		// an entry without a usable icon is skipped
		            		continue;
		            	}
		            }
		        	try
	    			{
		        	// id is the row's index in the full loaded list, not among shown items, so
		        	// rows hidden by the filters leave gaps in the ids.
		        	menuItem.id = i;
		        	menuItem.icon = mydrawable;
		        	// Each colour is lbl_prefcolor plus a stored or default code from the
		        	// pref_c03, pref_cc03, pref_fc03 and pref_cfc03 keys; the strings are stored
		        	// unparsed, so an invalid value is not detected here.
		        	menuItem.backgroundColor = getString(R.string.lbl_prefcolor) + prefs.getString("pref_c03", getResources().getString(R.string.lbl_c03));
		        	menuItem.altBackgroundColor = getString(R.string.lbl_prefcolor) + prefs.getString("pref_cc03", getResources().getString(R.string.lbl_cc03));
		        	menuItem.textColor = getString(R.string.lbl_prefcolor) + prefs.getString("pref_fc03", getResources().getString(R.string.lbl_fc03));
		        	menuItem.altTextColor = getString(R.string.lbl_prefcolor) + prefs.getString("pref_cfc03", getResources().getString(R.string.lbl_cfc03));
		        	menuItem.title = menuOptions.get(i).getLabel();
	    			
		        	menuItem.action = menuOptions.get(i).getAction();
		        	menuItem.sectionCode = menuOptions.get(i).getSectionCode(); 
		        	menuItem.sectionTitle = menuOptions.get(i).getSectionTitle(); ;
		        	menuItem.label = menuOptions.get(i).getLabel();
		        	menuItem.screenTitle = menuOptions.get(i).getTitle();
		        	menuItem.param01 = menuOptions.get(i).getParam01();
		        	menuItem.param02 = menuOptions.get(i).getParam02();
		        	menuItem.param03 = menuOptions.get(i).getParam03();
		        	menuItem.param04 = menuOptions.get(i).getParam04();
		        	menuItem.param05 = menuOptions.get(i).getParam05();
		        	menuItem.param06 = menuOptions.get(i).getParam06();
		        	menuItem.preventBack = menuOptions.get(i).getPreventBack();
		        	menuItem.layoutType = menuOptions.get(i).getPreventBack();
		        	
		        	menu.addItem(menuItem);
			
	    			} catch (Exception e)
	    			{
	    				
	    			}
		        }
	        	}
	        }
	    }
		catch(Exception ex)
	    {
			
		}
	}
	
	/**
	 * Caches a remote image in private storage under the last path segment of its address and
	 * stores that file name in the preference prefname. If a private file with that name already
	 * exists, nothing is downloaded. Otherwise the image is fetched on the calling thread,
	 * decoded, re-encoded as PNG and saved; if it does not decode or any step throws,
	 * defaultresourcename is stored instead. The preference edit is committed at the end in every
	 * case.
	 */
	public void cacheImageAndSave(String imagehttp, String prefname, String defaultresourcename){
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String[] cachedimages = fileList();
        Boolean alreadyCached = false;
        SharedPreferences.Editor edit_pref = prefs.edit();

        for(String cachedimage:cachedimages){
        	if(!alreadyCached){
        		// The file name is everything after the final slash: an address ending in
        		// /img/logo.png gives logo.png, and one with no slash uses the whole string. Any
        		// private file with that name counts as cached, whatever its content, and a cached
        		// file is never refreshed.
        		alreadyCached = cachedimage.equals(imagehttp.substring(imagehttp.lastIndexOf('/') + 1));
        	}
        }
        
        if(!alreadyCached){
        	try{
		        // If getContent returns something other than an InputStream, the cast throws and
		        // the default name is stored.
		        InputStream is = (InputStream) new URL(imagehttp).getContent();
		         Drawable filedownload = Drawable.createFromStream( is, "imagename" );
		         is.close();
		         if(filedownload == null){
	    			 edit_pref.putString(prefname, defaultresourcename);
		         } else {
			         // The cast expects a bitmap image; a stream that decodes to another drawable
			         // type throws ClassCastException, and the default name is stored.
			         Bitmap bitmap = ((BitmapDrawable) filedownload).getBitmap();
		             FileOutputStream fos = openFileOutput(imagehttp.substring(imagehttp.lastIndexOf('/') + 1), Context.MODE_PRIVATE);
		             // PNG is lossless, so the quality value 90 is ignored; the saved file is PNG
		             // data whatever the source format or the name's extension.
		             bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
		             fos.close();
		             edit_pref.putString(prefname, imagehttp.substring(imagehttp.lastIndexOf('/') + 1));
		         }
	        }
	        catch (Exception e)
	        {
	        	edit_pref.putString(prefname, defaultresourcename);
	        }
        } else {
        	edit_pref.putString(prefname, imagehttp.substring(imagehttp.lastIndexOf('/') + 1));
        }
        // commit writes synchronously and blocks until the preference is on disk; its boolean
        // result is ignored.
        edit_pref.commit();
    }
	
	/**
	 * Decodes a picture stored in app-private storage under this name, and closes the file.
	 */
	public Bitmap decodeStoredBitmap(String filename) throws IOException {
		// openFileInput throws FileNotFoundException, an IOException, when no private file has
		// this name; data that exists but cannot be decoded gives null instead, so callers have to
		// handle both outcomes.
		FileInputStream in = openFileInput(filename);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			// Closed in finally so the file is released whether decoding returns normally or
			// throws.
			in.close();
		}
	}

	/**
	 * Like cacheImageAndSave, but the caller picks the local file name. The cache test only
	 * compares names: once cachedfilename exists, a different address passed later is not
	 * downloaded and the old image is kept.
	 */
	public void cacheImage(String imagehttp, String prefname, String defaultresourcename, String cachedfilename){
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String[] cachedimages = fileList();
        Boolean alreadyCached = false;
        SharedPreferences.Editor edit_pref = prefs.edit();

        for(String cachedimage:cachedimages){
        	if(!alreadyCached){
        		alreadyCached = cachedimage.equals(cachedfilename);
        	}
        }
        
        if(!alreadyCached){
        	try{
		        InputStream is = (InputStream) new URL(imagehttp).getContent();
		         // The second argument of createFromStream is only a source name for the drawable,
		         // not a file path.
		         Drawable filedownload = Drawable.createFromStream( is, cachedfilename );
		         is.close();
		         if(filedownload == null){
	    			 edit_pref.putString(prefname, defaultresourcename);
		         } else {
			         Bitmap bitmap = ((BitmapDrawable) filedownload).getBitmap();
		             FileOutputStream fos = openFileOutput(cachedfilename, Context.MODE_PRIVATE);
		             bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
		             fos.close();
		             edit_pref.putString(prefname, cachedfilename);
		         }
	        }
	        catch (Exception e)
	        {
	        	edit_pref.putString(prefname, defaultresourcename);
	        }
        } else {
        	edit_pref.putString(prefname, cachedfilename);
        }
        edit_pref.commit();
    }
	
	/**
	 * Hides the soft keyboard for the window of the focused view. With no focused view
	 * getCurrentFocus returns null, and the resulting exception is swallowed, so the call does
	 * nothing.
	 */
	public void hideKeyboard(){
		 try{
			 ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		 } catch (Exception e){
			 //do nothing
		 }
	}
	
}
