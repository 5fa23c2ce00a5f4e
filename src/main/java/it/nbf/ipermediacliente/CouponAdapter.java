/*
 * Builds the list rows for coupons: getView hands each position to bindView, which inflates or
 * reuses a row and fills a view holder. When the coupon's status is "S", bindView loads the stored
 * logo through the hosting MenuActivity, rounds it with makeRoundedBitmap and sets it as the row
 * background. It then fills the title, place, validity and a type-specific price, percentage or
 * advertising line. Colors come from default SharedPreferences keys, each appended to the
 * lbl_prefcolor string and parsed, with resource defaults as fallback. Every row finally gets the
 * pref_c02 background color, and exceptions inside are caught, which can leave a row only partly
 * filled.
 */
package it.nbf.ipermediacliente;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.menu.Coupon;
import it.nbf.menu.MenuActivity;

import java.text.DecimalFormat;
import java.util.List;

// The customized adapter for the coupon list.
@SuppressLint({"ResourceAsColor", "InflateParams"})
public class CouponAdapter extends ArrayAdapter<Coupon> {
	
	// Kept to read default preferences and strings, and in bindView cast to MenuActivity to decode
	// stored logos; with any other Context that cast throws and the exception is caught there.
	Context context; 
	
	// resourceId only reaches ArrayAdapter; bindView always inflates couponrow_layout itself.
	public CouponAdapter(Context context, int resourceId,
            List<Coupon> items) {
        super(context, resourceId, items);
        this.context = context;
    }

	// Round the corners of the bitmap and draw a border
	public Bitmap makeRoundedBitmap(Bitmap bitmap, String color, int cornerRadius, int border, Context cont) {
		
		// The output is a new ARGB_8888 bitmap of the source size, so the corners that get cut
		// away can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // Clear to fully transparent first, then draw an opaque rounded rectangle that acts as the
        // mask; only its alpha matters, not its white color.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
  
        // SRC_IN keeps source pixels only where the mask is already opaque, so the bitmap shows
        // inside the rounded rectangle and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        
        // Draw a border
        try {
        	// If the color string cannot be parsed, the exception is swallowed and the paint keeps
        	// its white color.
        	paint.setColor(Color.parseColor(color));
		} catch (Exception e) {
		}
        // The border is stroked along the same rounded outline, with the border argument as stroke
        // width in pixels.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        
        return output;
	}
	
	// A reference to each element in the list
	private class CouponViewHolder {
		public LinearLayout rowLayout;
		public LinearLayout contentLayout;
		public TextView titleText;
		public TextView cittaProvText;
		public TextView descr1Text;
		public TextView descr2Text;
		public TextView descr3Text;
	}
	
	@SuppressLint("InflateParams")
	@TargetApi(16)
    public View bindView(int position, View convertView, ViewGroup parent) {
		
		
		View rowView = convertView;
		// Stays null if inflation below throws; later uses then throw and are caught by the
		// surrounding try blocks.
		CouponViewHolder viewHolder = null;
		// Get the correct item from the list
		Coupon rowItem = getItem(position);
		// The preferences used for the customization 
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Use the recycled view if possible
		try {
			// A new row is inflated when there is nothing to recycle and also for every coupon
			// whose status is not "S", so only "S" rows reuse convertView and its tagged holder.
			if (rowView == null || !rowItem.getStatus().equals("S")) {
				// Inflate the template
				LayoutInflater inflater = (LayoutInflater) this
		        .getContext()
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewHolder = new CouponViewHolder();
				// Inflated with no parent, so the root's layout attributes from the XML are not
				// turned into LayoutParams here.
				rowView = inflater.inflate(R.layout.couponrow_layout, null);
				// Find each element 
				viewHolder.rowLayout = (LinearLayout) rowView.findViewById(R.id.couponrow_Layout);
				viewHolder.contentLayout = (LinearLayout) rowView.findViewById(R.id.couponrow_content);
				viewHolder.cittaProvText = (TextView) rowView.findViewById(R.id.couponrow_txtCittaProv);
				viewHolder.descr1Text = (TextView) rowView.findViewById(R.id.couponrow_txtDescr1);
				viewHolder.descr2Text = (TextView) rowView.findViewById(R.id.couponrow_txtDescr2);
				viewHolder.descr3Text = (TextView) rowView.findViewById(R.id.couponrow_txtDescr3);
				viewHolder.titleText = (TextView) rowView.findViewById(R.id.couponrow_txtTitolo);
				// Storing the holder as the tag is what lets the else branch reach the child views
				// again without findViewById.
				rowView.setTag(viewHolder);
			} else {
				// Recycle the old one
				viewHolder = (CouponViewHolder) rowView.getTag();
			}
		} catch (Exception e) {
			// Not supposed to happen
		}
		// Rows whose logo is not marked "S" get a new row, with only the background color below.
		try {
			// If the logo has already been downloaded
			if (rowItem.getStatus().equals("S")) {
				// Select the correct file
				Bitmap bm;
				try {
					// The preference key is "pref_coup" plus the image path after its last '/',
					// e.g. "img/logo.png" gives "pref_couplogo.png". The string stored there, or
					// "" when missing, goes to the activity's decodeStoredBitmap.
					bm = ((MenuActivity) context).decodeStoredBitmap(sharedPrefs.getString("pref_coup"+rowItem.getImage().substring(rowItem.getImage().lastIndexOf('/') + 1), ""));
					// setBackground exists from API 16 on, and older versions take
					// setBackgroundDrawable. Corners are rounded by 5 pixels with a border width
					// of zero.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						// Round it
						viewHolder.rowLayout.setBackground(new BitmapDrawable(makeRoundedBitmap(bm, "#D3D3D3", 5, 0, context)));
					} else {
						// Round it
						viewHolder.rowLayout.setBackgroundDrawable(new BitmapDrawable(makeRoundedBitmap(bm, "#D3D3D3", 5, 0, context)));
					}
				} catch (Exception e) {
					// On any failure above, the logo is decoded again and set with
					// setBackgroundDrawable. An exception here leaves this catch and is swallowed
					// by the outer one, which skips the rest of the row setup.
					bm = ((MenuActivity) context).decodeStoredBitmap(sharedPrefs.getString("pref_coup"+rowItem.getImage().substring(rowItem.getImage().lastIndexOf('/') + 1), ""));
					// Round it
					viewHolder.rowLayout.setBackgroundDrawable(new BitmapDrawable(makeRoundedBitmap(bm, "#D3D3D3", 5, 0, context)));
				}
				// Tints the content area's drawable with the pref_fc02 color (SRC_ATOP keeps the
				// drawable's own shape) and sets its alpha to 150 of 255, so the logo shows
				// through. A missing background or an unparsable color jumps to the outer catch.
				viewHolder.contentLayout.getBackground().setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))), PorterDuff.Mode.SRC_ATOP);
				viewHolder.contentLayout.getBackground().setAlpha(150);
				// Validity is shown after the lbl_validofino label and a space; descr1 and descr3
				// use the pref_c02 color.
				viewHolder.descr3Text.setText(context.getString(R.string.lbl_validofino) + " " + rowItem.getValidity());
				viewHolder.descr1Text.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
				viewHolder.descr3Text.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
				try {
					// The place line shows when either city or province is non-empty, and a null
					// value throws so the catch hides the line instead. Example: city "Roma" with
					// province "RM" gives "Roma (RM)", while an empty province leaves "Roma " with
					// a trailing space.
					if (!rowItem.getCity().equals("") && rowItem.getCity() != null || !rowItem.getProvince().equals("") && rowItem.getProvince() != null) {
						viewHolder.cittaProvText.setVisibility(View.VISIBLE);
						viewHolder.cittaProvText.setText(rowItem.getCity() + " " + (rowItem.getProvince().equals("") ? "" : "(" + rowItem.getProvince() + ")"));
						viewHolder.cittaProvText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
						viewHolder.cittaProvText.getBackground().setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)  + sharedPrefs.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
						// Alpha 32 of 255 keeps the tinted label background faint.
						viewHolder.cittaProvText.getBackground().setAlpha(32);
					} else {
						viewHolder.cittaProvText.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					viewHolder.cittaProvText.setVisibility(View.INVISIBLE);	
				}	
				viewHolder.titleText.setText(rowItem.getTitle());
				
				try {
					// Type "P" shows two equal-weight columns, the full price struck through and
					// the discounted price in bold. Types "S" and "A" show a percentage or an
					// advertising text in descr2 alone, with descr1 gone. Other types change
					// neither view.
					if (rowItem.getType().equals("P")) {
						
						viewHolder.descr1Text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
						
						viewHolder.descr1Text.setVisibility(View.VISIBLE);
						
						viewHolder.descr2Text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
						
						viewHolder.descr2Text.setVisibility(View.VISIBLE);
						
						try {
							viewHolder.descr2Text.setTypeface(null, Typeface.BOLD);
						} catch (Exception e) {}
						
						// Prices are read as hundredths, so "1250" becomes 12.5 and shows as
						// "12.50" after the euro label. DecimalFormat uses the default locale, so
						// the separator may be a comma. A non-numeric price throws, and the catch
						// below then hides both price views.
						viewHolder.descr1Text.setText(context.getString(R.string.lbl_euro) + " " + new DecimalFormat("0.00").format(Float.parseFloat(rowItem.getFullPrice()) / 100.0).toString());
						
						// OR-ing adds the strike-through while keeping the view's other paint
						// flags.
						viewHolder.descr1Text.setPaintFlags(viewHolder.descr1Text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						
						viewHolder.descr2Text.setText(context.getString(R.string.lbl_euro) + " " + new DecimalFormat("0.00").format(Float.parseFloat(rowItem.getDiscountedPrice()) / 100.0).toString());
						
						viewHolder.descr2Text.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))));
						
					} else if (rowItem.getType().equals("S")) {
						
						viewHolder.descr1Text.setVisibility(View.GONE);
						
						// The text is the lbl_sconto label, the percentage value and the lbl_perc
						// label, separated by spaces.
						viewHolder.descr2Text.setText(context.getString(R.string.lbl_sconto) + " " + rowItem.getDiscountPercent() + " " + context.getString(R.string.lbl_perc));
						
						
						viewHolder.descr2Text.setVisibility(View.VISIBLE);
						viewHolder.descr2Text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
						viewHolder.descr2Text.setPadding(10, 0, 10, 0);
						
						try {
							viewHolder.descr2Text.setTypeface(null, Typeface.BOLD);
						} catch (Exception e) {}
						
						try {
							// If the stored pref_bc02 value does not parse, the lbl_bc02 resource
							// default is used instead.
							viewHolder.descr2Text.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)  + sharedPrefs.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))));
						} catch (Exception e) {
							viewHolder.descr2Text.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)));
						}
						
					} else if (rowItem.getType().equals("A")) {
						
						viewHolder.descr1Text.setVisibility(View.GONE);
						
						viewHolder.descr2Text.setText(rowItem.getAdvertising());
						
						
						viewHolder.descr2Text.setVisibility(View.VISIBLE);
						viewHolder.descr2Text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
						viewHolder.descr2Text.setPadding(10, 0, 10, 0);
						
						try {
							viewHolder.descr2Text.setTypeface(null, Typeface.BOLD);
						} catch (Exception e) {}
						
						try {
							viewHolder.descr2Text.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))));
						} catch (Exception e) {
							viewHolder.descr2Text.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)));
						}
					}
				} catch (Exception e) {
					// Any failure in the type branch hides both lines but keeps their space in the
					// layout.
					viewHolder.descr1Text.setVisibility(View.INVISIBLE);
					viewHolder.descr2Text.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			// Not supposed to happen
		} 
		
		// Set background color	
		try {
			// Applied to every row, including those not marked "S"; a stored pref_c02 value that
			// does not parse falls back to the lbl_c02 resource.
			rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
		} catch (Exception e) {
			rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_c02)));
		}
		return rowView;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent){
        // All row building goes through bindView.
        return bindView(position, convertView, parent);
    }
	
	
}
