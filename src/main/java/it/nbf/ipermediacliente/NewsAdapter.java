/*
 * Turns NewsItem objects into list rows, reusing recycled row views through a holder kept in each
 * view's tag. getView hands every position to bindNewsRow. For row type "S", bindNewsRow first
 * makes every part of the row visible, then fills or hides parts according to the item's social
 * type code; any other row type gets a centred, title-only row. Pictures come from the item's
 * image URL through Picasso, or else from the bundled logo, rounded by makeRoundedBitmap and sized
 * with dpToPx. Text and background colours are read from shared preferences, and each falls back
 * to a resource default when the stored value cannot be parsed.
 */
package it.nbf.ipermediacliente;

import android.annotation.SuppressLint;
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
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.nbf.menu.MenuActivity;
import it.nbf.menu.NewsItem;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<NewsItem> {

	/**
	 * Only its resources are read, to load the ic_fblist and ic_twlist icons shown in social rows.
	 */
	MenuActivity handler;
	/**
	 * Kept from construction; used to open the default shared preferences, to decode the bundled
	 * logo and as the unused argument of makeRoundedBitmap.
	 */
	Context context;

	public NewsAdapter(Context context, int textViewResourceId, List<NewsItem> items, MenuActivity handler) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Clips the bitmap to a rounded rectangle and then strokes a border on top. cornerRadius is in
	 * pixels, and context is not used.
	 */
	public static Bitmap makeRoundedBitmap(Bitmap bitmap, String borderColor, int cornerRadius, int strokeWidth, Context context) {
		// ARGB_8888 gives the output an alpha channel, so the area outside the rounded rectangle
		// can stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.FILL);
		
		// Clearing to fully transparent leaves only the rounded white shape opaque, which the
		// SRC_IN step below uses as its mask.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

		// SRC_IN keeps source pixels only where the destination is already opaque, so the bitmap
		// shows only inside the rounded shape. This must come after the shape is drawn, or nothing
		// would be masked.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		// If borderColor cannot be parsed, the paint keeps the opaque white set above, so the
		// border is drawn in white.
		try{
			paint.setColor(Color.parseColor(borderColor));
		} catch (Exception err) {

		}

		paint.setStyle(Paint.Style.STROKE);
		// The stroke is centred on the rectangle's edge, so its outer half falls outside the
		// canvas and is cut off. A width of 0, which every call in this adapter passes, gives
		// Android's one-pixel hairline.
		paint.setStrokeWidth(strokeWidth);

		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

		return output;
	}


	/**
	 * Scales by the screen's measured horizontal dpi over the 160 dpi baseline, then rounds. For
	 * example, with xdpi 320 and dp 110 the result is round(110 × 2) = 220 px. Because it uses
	 * xdpi, the result follows the physical density rather than the density bucket.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
		return px;
	}


	/**
	 * Builds or refreshes the row for position. A null convertView is inflated with no parent,
	 * which is why the lint warning is suppressed, and it gets a new holder. Otherwise the holder
	 * is read back from the tag. A recycled view still carries the previous item's visibility,
	 * text and sizes, so every branch below must set what it relies on.
	 */
	@SuppressLint("InflateParams")
	public View bindNewsRow(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		NewsViewHolder viewHolder = null;
		// The item's row type and social type must be non-null, because equals is called on both
		// of them.
		NewsItem objItemNews = getItem(position);
		// Preferences are read on every bind, so a colour change shows on the next rows that are
		// bound.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			rowView = inflater.inflate(R.layout.newsrow_layout, null);
			viewHolder = new NewsViewHolder();
			viewHolder.titleText = (TextView) rowView.findViewById(R.id.newsrow_txtTitolo);
			viewHolder.descriptionText = (TextView) rowView.findViewById(R.id.newsrow_txtDescr);
			viewHolder.socialLogo = (ImageView) rowView.findViewById(R.id.newsrow_imgLogoSocial);
			viewHolder.mainLogoLayout = (LinearLayout) rowView.findViewById(R.id.newsrow_mainlogoLayout);
			viewHolder.logoLayout = (LinearLayout) rowView.findViewById(R.id.newsrow_logoLayout);
			viewHolder.logoImage = (ImageView) rowView.findViewById(R.id.newsrow_imgLogoLayout);
			viewHolder.socialLogoLayout = (LinearLayout) rowView.findViewById(R.id.newsrow_imgLogoSocialLayout);
			viewHolder.mainLayout = (LinearLayout) rowView.findViewById(R.id.newsrow_mainLayout);
			
			try{
				// Tinting happens only when a new row is inflated. The colour is the lbl_prefcolor
				// prefix followed by pref_bc02, or followed by the lbl_bc02 default if that
				// combination does not parse. The drawable object returned here is not stored.
				rowView.getResources().getDrawable(R.drawable.ic_fblist).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
			} catch (Exception err) {
				rowView.getResources().getDrawable(R.drawable.ic_fblist).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);
			}
			try{
				rowView.getResources().getDrawable(R.drawable.ic_twlist).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
			} catch (Exception err) {
				rowView.getResources().getDrawable(R.drawable.ic_twlist).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);
			}
			
			// With the holder stored in the tag, recycled rows skip every findViewById call.
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (NewsViewHolder) rowView.getTag();
		}

		// Row type "S" gets the full layout, and any other row type gets the title-only layout in
		// the else branch.
		if (objItemNews.getRowType().equals("S")) {
			// Everything is shown first because a recycled row may have any part hidden by its
			// previous item. Each social branch then hides what it does not use.
			viewHolder.titleText.setVisibility(View.VISIBLE);
			viewHolder.descriptionText.setVisibility(View.VISIBLE);
			viewHolder.logoLayout.setVisibility(View.VISIBLE);
			viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
			viewHolder.socialLogo.setVisibility(View.VISIBLE);
			viewHolder.logoImage.setVisibility(View.VISIBLE);
			viewHolder.socialLogoLayout.setVisibility(View.VISIBLE);
			// A recycled title-only row leaves its title centred and padded.
			viewHolder.titleText.setGravity(Gravity.START | Gravity.TOP);
			viewHolder.titleText.setPadding(0, 0, 0, 0);
			
			// Type "01" shows title and description only, with all picture and icon parts hidden.
			if (objItemNews.getSocialType().equals("01")) {
				viewHolder.titleText.setText(objItemNews.getTitle());
				viewHolder.descriptionText.setText(objItemNews.getDescription());
				
				viewHolder.logoLayout.setVisibility(View.GONE);
				viewHolder.mainLogoLayout.setVisibility(View.GONE);
				viewHolder.socialLogo.setVisibility(View.GONE);
				viewHolder.logoImage.setVisibility(View.GONE);
				viewHolder.socialLogoLayout.setVisibility(View.GONE);
			} else if (objItemNews.getSocialType().equals("02") || objItemNews.getSocialType().equals("05")) {
				viewHolder.titleText.setText(objItemNews.getTitle());
				viewHolder.descriptionText.setText(objItemNews.getDescription());
				viewHolder.logoLayout.setVisibility(View.GONE);
				viewHolder.mainLogoLayout.setVisibility(View.GONE);
				viewHolder.logoImage.setVisibility(View.GONE);
				viewHolder.socialLogoLayout.setVisibility(View.VISIBLE);
				viewHolder.socialLogo.setVisibility(View.VISIBLE);
				viewHolder.socialLogo.setBackgroundDrawable(this.handler.getResources().getDrawable(R.drawable.ic_fblist));
			} else if (objItemNews.getSocialType().equals("03")) {
				viewHolder.titleText.setText(objItemNews.getTitle());
				viewHolder.descriptionText.setText(objItemNews.getDescription());
				viewHolder.logoImage.setVisibility(View.VISIBLE);
				viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
				viewHolder.socialLogoLayout.setVisibility(View.VISIBLE);
				viewHolder.socialLogo.setVisibility(View.VISIBLE);
				viewHolder.socialLogo.setBackgroundDrawable(this.handler.getResources().getDrawable(R.drawable.ic_fblist));
				// A null or empty URL uses the bundled logo with 5 px corners, so Picasso is never
				// asked to load an empty path.
				if (objItemNews.getImageUrl() == null || objItemNews.getImageUrl().equals("")) {
					viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
					viewHolder.logoLayout.setVisibility(View.VISIBLE);
					viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(110), dpToPx(110)));
					Bitmap bmpLogo = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.logo);
					viewHolder.logoImage.setImageBitmap(makeRoundedBitmap(bmpLogo, "#FFFFFF", 5, 0, this.context));
				} else {
					try {
						// Picasso loads in the background. Only errors thrown while the request is
						// being started reach the catch; a download that fails later does not
						// bring in the logo fallback.
						Picasso.with(getContext()).load(objItemNews.getImageUrl()).into(viewHolder.logoImage);
						viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
						viewHolder.logoLayout.setVisibility(View.VISIBLE);
						viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(110), dpToPx(110)));
					} catch (Exception e) {
						viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
						viewHolder.logoLayout.setVisibility(View.VISIBLE);
						viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(110), dpToPx(110)));
						Bitmap bmpLogo = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.logo);
						viewHolder.logoImage.setImageBitmap(makeRoundedBitmap(bmpLogo, "#FFFFFF", 5, 0, this.context));
					}
				}
			} else if (objItemNews.getSocialType().equals("04")) {
				viewHolder.titleText.setText(objItemNews.getTitle());
				viewHolder.descriptionText.setText(objItemNews.getDescription());
				viewHolder.socialLogo.setVisibility(View.GONE);
				viewHolder.socialLogoLayout.setVisibility(View.GONE);
				if (objItemNews.getImageUrl() == null || objItemNews.getImageUrl().equals("")) {
					viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
					viewHolder.logoLayout.setVisibility(View.VISIBLE);
					viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(110), dpToPx(110)));
					Bitmap bmpLogo = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.logo);
					viewHolder.logoImage.setImageBitmap(makeRoundedBitmap(bmpLogo, "#FFFFFF", 5, 0, this.context));
				} else {
					try {
						Picasso.with(getContext()).load(objItemNews.getImageUrl()).into(viewHolder.logoImage);
						viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
						viewHolder.logoLayout.setVisibility(View.VISIBLE);
						viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(110), dpToPx(110)));
					} catch (Exception e) {
						viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
						viewHolder.logoLayout.setVisibility(View.VISIBLE);
						viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(110), dpToPx(110)));
						Bitmap bmpLogo = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.logo);
						viewHolder.logoImage.setImageBitmap(makeRoundedBitmap(bmpLogo, "#FFFFFF", 5, 0, this.context));
					}
				}
				// These lines run after both image paths, so the text parts end up hidden
				// whichever path was taken.
				viewHolder.descriptionText.setVisibility(View.GONE);
				viewHolder.titleText.setVisibility(View.GONE);
			} else if (objItemNews.getSocialType().equals("06")) {
				viewHolder.titleText.setText(objItemNews.getTitle());
				viewHolder.descriptionText.setText(objItemNews.getDescription());
				viewHolder.logoLayout.setVisibility(View.GONE);
				viewHolder.mainLogoLayout.setVisibility(View.GONE);
				viewHolder.logoImage.setVisibility(View.GONE);
				viewHolder.socialLogoLayout.setVisibility(View.VISIBLE);
				viewHolder.socialLogo.setVisibility(View.VISIBLE);
				viewHolder.socialLogo.setBackgroundDrawable(this.handler.getResources().getDrawable(R.drawable.ic_twlist));
			} else if (objItemNews.getSocialType().equals("07")) {
				viewHolder.titleText.setText(objItemNews.getTitle());
				viewHolder.descriptionText.setText(objItemNews.getDescription());
				viewHolder.titleText.setSingleLine(false);
				if (objItemNews.getImageUrl() == null || objItemNews.getImageUrl().equals("")) {
					viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
					viewHolder.logoLayout.setVisibility(View.VISIBLE);
					viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40)));
					Bitmap bmpLogo = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.logo);
					viewHolder.logoImage.setImageBitmap(makeRoundedBitmap(bmpLogo, "#FFFFFF", 5, 0, this.context));
				} else {
					// The visibility comes from the reset above; the size is the 40 dp of this type.
					try {
						Picasso.with(getContext()).load(objItemNews.getImageUrl()).into(viewHolder.logoImage);
						viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40)));
					} catch (Exception e) {
						viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
						viewHolder.logoLayout.setVisibility(View.VISIBLE);
						viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40)));
						Bitmap bmpLogo = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.logo);
						viewHolder.logoImage.setImageBitmap(makeRoundedBitmap(bmpLogo, "#FFFFFF", 5, 0, this.context));
					}
				}
				viewHolder.socialLogo.setBackgroundDrawable(this.handler.getResources().getDrawable(R.drawable.ic_twlist));
				viewHolder.socialLogoLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// Non-"S" rows hide everything but the title. A detail row resets the padding and
			// gravity set here.
			viewHolder.descriptionText.setVisibility(View.GONE);
			viewHolder.logoLayout.setVisibility(View.GONE);
			viewHolder.mainLogoLayout.setVisibility(View.GONE);
			viewHolder.socialLogo.setVisibility(View.GONE);
			viewHolder.logoImage.setVisibility(View.GONE);
			viewHolder.socialLogoLayout.setVisibility(View.GONE);
			
			viewHolder.titleText.setVisibility(View.VISIBLE);
			viewHolder.titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
			// Adds 10 dp above and below the title; for example, with xdpi 320 that is 20 px each.
			viewHolder.titleText.setPadding(0, dpToPx(10), 0, dpToPx(10));
			// The main layout is given full width and a wrap-content height.
			viewHolder.mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		//Imposta i colori del testo
		try {
			// The title and description take pref_fc02, and links in the description take
			// pref_bc02. If any of the three fails to parse, the catch reapplies all three from
			// the resource defaults. A failure there is not caught.
			viewHolder.titleText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));
			viewHolder.descriptionText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));
			viewHolder.descriptionText.setLinkTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))));			
		} catch (Exception err) {
			viewHolder.titleText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_fc02)));
			viewHolder.descriptionText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) +rowView.getResources().getString(R.string.lbl_fc02)));
			viewHolder.descriptionText.setLinkTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)));			
		}
		try {
			// The main layout and, below, the row view itself both take pref_c02, so the whole row
			// has one background colour.
			viewHolder.mainLayout.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
		} catch (Exception err) {
			viewHolder.mainLayout.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_c02)));
		}

		//Imposta i colori di sfondo
		try {
			rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPrefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
		} catch (Exception err) {
			rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_c02)));
		}

		return rowView;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// All row building happens in bindNewsRow.
		return bindNewsRow(position, convertView, parent);
	}


	/**
	 * Holds the view references found once per inflated row and reused for as long as that view is
	 * recycled.
	 */
	private class NewsViewHolder {
		public TextView titleText;
		public TextView descriptionText;
		public LinearLayout mainLogoLayout;
		public LinearLayout socialLogoLayout;
		public LinearLayout logoLayout;
		public LinearLayout mainLayout;
		public ImageView socialLogo;
		public ImageView logoImage;
	}
}
