/*
 * A sliding side menu for an Activity. init reads entries from an XML menu resource into items,
 * and callers may add more with addItem. show can first lay a tinted overlay over the content;
 * showMenu then shifts the activity's content right by menuWidth and adds the inflated menu layout
 * beside it inside a FrameLayout. A row click passes the entry's fields to an ItemClickListener
 * when its action is non-empty, and hide then slides the content back and removes the menu. init
 * must run before show, hide, addItem or setAnimationDuration, and menuView, contentParent,
 * contentFrame and menuWidth are static, so every instance shares them.
 */
package it.nbf.slidemenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.slidemenu.ResourceIds.DrawableIds;
import it.nbf.slidemenu.ResourceIds.LayoutIds;
import it.nbf.slidemenu.ResourceIds.StringIds;
import it.nbf.slidemenu.ResourceIds.ViewIds;
import it.nbf.slidemenu.listener.ItemClickListener;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SlideMenu extends LinearLayout {
	private Activity activity;
	private boolean menuShown = false;
	/**
	 * Static and replaced on each showMenu, so hide on any instance acts on the last menu shown.
	 */
	private static View menuView;
	private View overlayView;
	private static ViewGroup contentParent;
	private static FrameLayout contentFrame;
	private ArrayList<MenuItem> items;
	/**
	 * 250 dp converted to pixels in init, e.g. 500 px at density 2.0; it is both the content shift
	 * and the animation distance.
	 */
	private static int menuWidth;
	private Drawable headerImage;
	private String headerColor;
	private ItemClickListener itemClickListener;
	private TranslateAnimation slideInAnimation, slideOutAnimation,
			contentAnimation;
	private boolean initialized = false;
	/**
	 * Set in showMenu and read later by the row click handler to colour the tapped row.
	 */
	private SharedPreferences prefs;
	/**
	 * -1 means not measured yet; measureStatusBarHeight fills it once, and onRestoreInstanceState
	 * can set it from saved state.
	 */
	private int statusBarHeight = -1;
	private Typeface font;
	private String backgroundColor;
	private String dividerColor;

	/**
	 * A menuXmlId of 0 leaves the menu empty until addItem is called.
	 */
	public SlideMenu(Activity activity, int menuXmlId,
			ItemClickListener itemClickListener, int animationDuration,
			String mainbgcolor, String dividercolor) {
		super(activity);

		backgroundColor = mainbgcolor;
		dividerColor = dividercolor;

		// Load the param values
		this.init(activity, menuXmlId, itemClickListener, animationDuration,
				mainbgcolor, dividercolor);
	}

	/**
	 * Delegates with menuXmlId 0, so every entry must come from addItem.
	 */
	public SlideMenu(Activity activity,
			ItemClickListener itemClickListener, int animationDuration,
			String mainbgcolor, String dividercolor) {
		this(activity, 0, itemClickListener, animationDuration, mainbgcolor,
				dividercolor);
	}

	/**
	 * These two constructors skip init, so activity, items and the animations stay null until init
	 * is called.
	 */
	public SlideMenu(Context context) {
		super(context);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private String resolveString(String str) {
		if (!str.contains("@"))
			return str;
		else {
			str = str.replace("@", "");
			str = activity.getResources().getString(Integer.valueOf(str));
			return str;
		}
	}

	/**
	 * Always starts a fresh, non-null list, even for id 0, so items added earlier are dropped and
	 * addItem works afterwards.
	 */
	private void loadMenuXml(int menuXmlId) {
		items = new ArrayList<MenuItem>();

		if (menuXmlId == 0)
			return;

		// Any exception stops parsing silently, and the items added up to that point are kept.
		try {
			XmlResourceParser xmlResourceParser = activity.getResources()
					.getXml(menuXmlId);
			// Pulls each event in turn; only "item" start tags become entries, and their title,
			// icon and id are read from the android namespace.
			xmlResourceParser.next();
			int eventType = xmlResourceParser.getEventType();
			String title;
			String icon;
			String id;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xmlResourceParser.getName().equals("item")) {
						title = xmlResourceParser.getAttributeValue(
								"http://schemas.android.com/apk/res/android",
								"title");
						icon = xmlResourceParser.getAttributeValue(
								"http://schemas.android.com/apk/res/android",
								"icon");
						id = xmlResourceParser.getAttributeValue(
								"http://schemas.android.com/apk/res/android",
								"id");

						MenuItem menuItem = new MenuItem();
						// The code expects references as "@" followed by a decimal id. A missing
						// id throws and ends parsing.
						menuItem.id = Integer.valueOf(id.replace("@", ""));

						// The icon is optional; without it the row shows no image.
						if (icon != null) {
							menuItem.icon = activity
									.getResources()
									.getDrawable(
											Integer.valueOf(icon.replace("@",
													"")));
						}
						menuItem.title = resolveString(title);
						// a standard row, with no action to start
						menuItem.layoutType = "N";
						// An empty action makes the click handler skip the listener, so rows
						// loaded from XML only close the menu.
						menuItem.action = "";
						items.add(menuItem);
					}
				}
				eventType = xmlResourceParser.next();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Puts the menu on screen. It moves contentParent right by menuWidth, wraps it in contentFrame
	 * if needed, and adds a freshly inflated menu on top. It then styles the header and list and
	 * wires the click handlers. The list colours come from the backgroundColor and dividerColor
	 * fields.
	 */
	@SuppressLint({ "NewApi", "InflateParams" })
	private void showMenu(boolean animate, String mainbgcolor,
			String dividercolor) {
		// The overlay only exists when enabled in the preferences
		if (overlayView != null)
			overlayView.setVisibility(VISIBLE);

		// Get statusbar height
		try {
			// Reflection probe: if the activity has a public getSupportActionBar returning
			// non-null, the status bar is measured only on API 11+. If the lookup or call throws,
			// or the result is null, it is measured unconditionally.
			Class<? extends Activity> clazz = activity.getClass();

			Method method = clazz.getMethod("getSupportActionBar",
					(Class<?>[]) null);
			method.invoke(activity, (Object[]) null).toString();

			if (Build.VERSION.SDK_INT >= 11)
				measureStatusBarHeight();
		} catch (Exception e) {
			measureStatusBarHeight();
		}

		try {
			// Takes the parent of android.R.id.content when that is a LinearLayout. Otherwise it
			// takes the content view itself below API 18, or its parent from API 18.
			contentParent = (LinearLayout) activity.findViewById(
					android.R.id.content).getParent();
		} catch (ClassCastException castException) {
			contentParent = (ViewGroup) (Build.VERSION.SDK_INT < 18 ? activity
					.findViewById(android.R.id.content) : activity
					.findViewById(android.R.id.content).getParent());
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, Gravity.LEFT);
		// These FrameLayout params are what hide later casts back and zeroes.
		contentParent.setLayoutParams(params);

		// Show the menu and animate the content
		if (animate)
			contentParent.startAnimation(slideInAnimation);

		// Move the view to the right
		if (Build.VERSION.SDK_INT <= 11 && Build.MANUFACTURER.contains("Sony")) {
			params.setMargins(menuWidth, 0, -menuWidth, 0);
		} else
			contentParent.setX(menuWidth);

		// Add menu to activity and move to the front
		try {
			// If the parent is not a FrameLayout, a new FrameLayout goes at index 0 of the parent
			// LinearLayout and contentParent moves into it. Menu and content can then overlap; any
			// other parent type throws out of this method.
			contentFrame = ((FrameLayout) contentParent.getParent());
		} catch (ClassCastException cce) {
			LinearLayout linearLayout = ((LinearLayout) contentParent
					.getParent());
			contentFrame = new FrameLayout(activity);
			linearLayout.addView(contentFrame, 0);
			linearLayout.removeView(contentParent);
			contentFrame.addView(contentParent);
		}

		// Inflate layout
		LayoutInflater vi = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent so its own FrameLayout params apply. The top margin of
		// statusBarHeight keeps it below the status bar.
		menuView = vi.inflate(LayoutIds.slidemenu, null);
		FrameLayout.LayoutParams menuLayout = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, Gravity.LEFT);
		menuLayout.setMargins(0, statusBarHeight, 0, 0);
		menuView.setLayoutParams(menuLayout);
		contentFrame.addView(menuView);

		// Header icon and color
		try {
			// Found through the activity because menuView is now in its hierarchy. A missing or
			// unparsable headerColor throws, and the header is left unstyled.
			ImageView header = (ImageView) activity
					.findViewById(ViewIds.slideMenu_header);
			LinearLayout logoLayout = (LinearLayout) activity
					.findViewById(ViewIds.slideMenu_logoLayout);
			header.setImageDrawable(headerImage);
			header.setBackgroundColor(Color.parseColor(headerColor));
			logoLayout.setBackgroundColor(Color.parseColor(headerColor));
		} catch (Exception e) {
		}

		// Get preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		// Create listView listener
		final ListView listView = (ListView) activity
				.findViewById(ViewIds.slideMenu_listView);
		// backgroundColor and dividerColor must be parsable colour strings; a bad or null value
		// throws out of showMenu.
		listView.setBackgroundColor(Color.parseColor(backgroundColor));
		listView.setDivider(new ColorDrawable(Color.parseColor(dividerColor)));
		listView.setDividerHeight(1);

		// The adapter gets a snapshot array, so items added or cleared later show up only on the
		// next show. The click handler, however, indexes the live list.
		final MenuItem[] menuItems = items
				.toArray(new MenuItem[items.size()]);
		listView.setAdapter(new MenuAdapter(activity, menuItems, font));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// The listener fires only for a non-empty action, and hide runs after it in every
				// case.
				if (itemClickListener != null) {
					if (!items.get(i).action.equals(""))
						itemClickListener.onMenuItemClick(items.get(i).id,
								items.get(i).action, items.get(i).sectionCode,
								items.get(i).sectionTitle,
								items.get(i).label,
								items.get(i).screenTitle,
								items.get(i).param01,
								items.get(i).param02,
								items.get(i).param03,
								items.get(i).param04,
								items.get(i).param05,
								items.get(i).param06,
								items.get(i).preventBack);
				}
				// The tapped row is tinted with the lbl_prefcolor string followed by the
				// pref_scc03 preference; if that fails to parse, the row keeps its colour.
				try {
					view.setBackgroundColor(Color.parseColor(activity.getResources()
							.getString(StringIds.lbl_prefcolor) + prefs.getString("pref_scc03", "")));
				} catch (Exception e) {
				}
				hide();						
			}
		});

		if (animate)
			menuView.startAnimation(slideInAnimation);

		// Setup menu background onClickListener
		menuView.findViewById(ViewIds.slideMenu_overlay).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						hide();
					}
				});

		// Flip flag
		menuShown = true;
		initialized = true;
	}

	/**
	 * Measures only while the value is -1, taking the top of the window's visible display frame as
	 * the status bar height.
	 */
	private void measureStatusBarHeight() {
		if (statusBarHeight == -1) {
			Rect rectangle = new Rect();
			Window window = activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			statusBarHeight = rectangle.top;
		}
	}
	
	/**
	 * Puts a two-digit hex alpha after each "#". Ratio 0.5 gives round(127.5) = 128, i.e. "80", so
	 * "#112233" becomes "#80112233". Ratio 0.02 gives 5, padded to "05". Ratios above 1 or below 0
	 * yield more digits and a string parseColor rejects.
	 */
	public String withAlpha(final String color, final double ratio){
		String alphaHex = Long.toHexString(Math.round(ratio * 255));

		return color.replace("#", "#"
				+ (alphaHex.length() == 1 ? "0" + alphaHex : alphaHex));
	}

	/**
	 * Empties the backing list only; a menu already shown keeps its adapter array.
	 */
	public void clear() {
		items.clear();
	}

	/**
	 * The order matters: activity is needed for menuWidth, and the animations must exist before
	 * setAnimationDuration. loadMenuXml replaces items, so a second init drops anything added with
	 * addItem.
	 */
	public void init(Activity ctx, int menuXml,
			ItemClickListener listener, int animationDuration,
			String mainbgcolor, String dividercolor) {
		activity = ctx;
		itemClickListener = listener;
		backgroundColor = mainbgcolor;
		dividerColor = dividercolor;

		menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				250, activity.getResources().getDisplayMetrics());

		// Initialize the animations
		this.slideInAnimation = new TranslateAnimation(-menuWidth, 0.0f, 0.0f, 0.0f);
		this.slideInAnimation.setFillAfter(true);

		this.slideOutAnimation = new TranslateAnimation(0.0f, -menuWidth, 0.0f,
				0.0f);
		this.slideOutAnimation.setFillAfter(true);

		this.contentAnimation = new TranslateAnimation(menuWidth, 0.0f, 0.0f, 0.0f);
		this.contentAnimation.setFillAfter(true);

		setAnimationDuration(animationDuration);

		// Load menu from xml
		loadMenuXml(menuXml);
	}

	/**
	 * Needs init first, since items is null before it. Each item needs non-null layoutType and
	 * action, which getView and the click handler call equals on.
	 */
	public void addItem(MenuItem menuItem) {
		items.add(menuItem);
	}

	/**
	 * headerColor becomes the header and logo background colour. If building the BitmapDrawable
	 * throws, the logo_menu drawable is used instead.
	 */
	public void setHeader(String headerColor, Bitmap image) {
		// Stored only; showMenu applies these values on the next show.
		this.headerColor = headerColor;
		try {
			this.headerImage = new BitmapDrawable(getResources(), image);
		} catch (Exception e) {
			this.headerImage = getResources().getDrawable(DrawableIds.logo_menu);
		}
	}

	/**
	 * The overlay is built only when pref_lv03 is "S". Its colour is the lbl_prefcolor string plus
	 * pref_lvc03, and its alpha comes from pref_lva03 with a comma read as a decimal point, e.g.
	 * "0,5" gives 0.5.
	 */
	public void show(String mainbgcolor, String dividercolor) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		if (prefs.getString("pref_lv03", "N").equals("S")) {
			// the overlay of an earlier show is replaced, not piled up
			if (overlayView != null) ((ViewGroup) overlayView.getParent()).removeView(overlayView);
			// The first attempt builds #aarrggbb through withAlpha. If that throws, the colour is
			// set opaque and the background alpha becomes (int)(ratio * 255), e.g. 0.5 gives 127;
			// if that also fails, the overlay stays transparent.
			overlayView = new View(activity);
			try {
				// #aarrggbb
				overlayView.setBackgroundColor(Color.parseColor(withAlpha(
						activity.getString(StringIds.lbl_prefcolor) 
						+ prefs.getString("pref_lvc03", getResources().getString(StringIds.lbl_lvc03)),
						Double.parseDouble(prefs.getString("pref_lva03", getResources().getString(StringIds.lbl_lva03)).replace(",", ".")) 
						)));
			} catch (Exception e) {
				try {
					// #rrggbb
					overlayView.setBackgroundColor(Color.parseColor(activity.getString(StringIds.lbl_prefcolor) 
							+ prefs.getString("pref_lvc03", getResources().getString(StringIds.lbl_lvc03)).replace(",", ".")));
					overlayView.getBackground().setAlpha(
							(int) (Double.parseDouble(prefs.getString("pref_lva03", 
									getResources().getString(StringIds.lbl_lva03)).replace(",", ".")) * 255.0));
				} catch (Exception ex) {
				}
			}

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			overlayView.setLayoutParams(params);
			// addContentView places the overlay inside the content view, so it covers the
			// activity's views and shifts with them. The menu added afterwards in showMenu sits
			// above it.
			activity.addContentView(overlayView, new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		// Always animated; the colour arguments are handed on unchanged.
		showMenu(true, mainbgcolor, dividercolor);
	}

	/**
	 * Reverses showMenu and requires that it has run, since it uses the static menuView,
	 * contentFrame and contentParent. The menu is removed from contentFrame, and the content
	 * animates back from +menuWidth with its offset reset.
	 */
	@SuppressLint("NewApi")
	public void hide() {
		menuView.startAnimation(slideOutAnimation);
		contentFrame.removeView(menuView);

		contentParent.startAnimation(contentAnimation);
		if (overlayView != null)
			overlayView.setVisibility(GONE);

		// The cast works because showMenu installed FrameLayout params on contentParent.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentParent
				.getLayoutParams();
		params.setMargins(0, 0, 0, 0);

		contentParent.setLayoutParams(params);

		// In the Sony branch, zeroing the margins above has already undone the shift.
		if (Build.VERSION.SDK_INT <= 11 && Build.MANUFACTURER.contains("Sony")) {
		} else
			contentParent.setX(0.0f);

		menuShown = false;
	}

	/**
	 * Row data. layoutType "N" is a standard row and "S" a section header; action decides both the
	 * click callback and which row is highlighted for the current activity. Colour fields go
	 * through Color.parseColor, and an unparsable value leaves that part unstyled.
	 */
	public static class MenuItem {
		public String preventBack;
		public String action;
		public String sectionCode;
		public String sectionTitle;
		public String label;
		public String screenTitle;
		public String param01;
		public String param02;
		public String param03;
		public String param04;
		public String param05;
		public String param06;
		public int id;
		public String title;
		public Drawable icon;
		public String backgroundColor;
		public String textColor;
		public String altBackgroundColor;
		public String altTextColor;
		public String layoutType;
	}

	/**
	 * getView inflates a new row for every position and ignores convertView, styling it from the
	 * MenuItem and preferences.
	 */
	private static class MenuAdapter extends ArrayAdapter<MenuItem> {
		Activity activity;
		MenuItem[] items;
		String currentClassName = "";
		Typeface font;

		public MenuAdapter(Activity activity, MenuItem[] items, Typeface font) {
			super(activity,
					ViewIds.slideMenuItem_label, items);
			this.activity = activity;
			this.items = items;
			this.font = font;

		}

		class ViewHolder {
			public TextView label;
			public ImageView icon;
			public ImageView arrow;
		}

		/**
		 * Converts dp using the horizontal dpi over 160, e.g. 60 dp at xdpi 320 gives 120 px.
		 */
		public int toPixels(int dipValue) {
			DisplayMetrics metrics = getContext().getResources()
					.getDisplayMetrics();
			return Math.round(dipValue * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String title;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

			View rowView = activity.getLayoutInflater().inflate(LayoutIds.slidemenu_listitem, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.label = (TextView) rowView
					.findViewById(ViewIds.slideMenuItem_label);
			viewHolder.icon = (ImageView) rowView.findViewById(ViewIds.slideMenuItem_icon);
			viewHolder.arrow = (ImageView) rowView.findViewById(ViewIds.slideMenuItem_arrow);
			if (font != null) {
				viewHolder.label.setTypeface(font);
			}

			rowView.setTag(viewHolder);

			// Check LayoutType
			if (items[position].layoutType.equals("N"))
				title = items[position].title;
			else
				title = items[position].sectionTitle.toUpperCase();

			// The labelled block lets a successful highlight skip the default colouring with break
			// rowStyle. Any exception inside leaves the row partly styled.
			rowStyle: try {
				LinearLayout.LayoutParams layoutParams = null;
				String strBgColor = "";
				LinearLayout mainLayout = null;

				// Standard rows: the label takes the free width through weight 1 at 60 dp high,
				// and the icon is 30x30 dp with 10 dp margins.
				if (items[position].layoutType.equals("N")) { // Standard layout
					// Text
					layoutParams = new LinearLayout.LayoutParams(
							0, toPixels(60), 1);
					layoutParams.setMargins(
							0, 0, 0,
							0);
					viewHolder.label.setLayoutParams(layoutParams);

					// Image
					layoutParams = new LinearLayout.LayoutParams(
							toPixels(30), toPixels(30));
					layoutParams.setMargins(toPixels(10), toPixels(10),
							toPixels(10), toPixels(10));
					viewHolder.icon.setLayoutParams(layoutParams);

					// Set color
					try {
						viewHolder.label.setTextColor(Color
								.parseColor(items[position].textColor));
					} catch (Exception e) {
					}

					// Get mainLayout
					mainLayout = (LinearLayout) viewHolder.label.getParent();

					// The highlight is tried only when pref_scc03 is non-empty; otherwise the row
					// gets altBackgroundColor.
					try {
						if (prefs.getString("pref_scc03", "").equals("")
								|| prefs.getString("pref_scc03", "") == null) {
							// Set backgroundColor
							strBgColor = items[position].altBackgroundColor;
						} else {
							// The match pairs the activity's simple class name with the item's
							// action literally, so renaming either one drops the highlight without
							// any error.
							currentClassName = activity.getClass()
									.getSimpleName();
							if ((currentClassName.equals("AmicoActivity") && items[position].action
									.equals("INVITEFRIEND"))
									|| (currentClassName
											.equals("CardDetailActivity") && items[position].action
											.equals("CARD"))
									|| (currentClassName
											.equals("CardAddActivity") && items[position].action
											.equals("CARD"))
									|| (currentClassName
											.equals("RiepilogoCardAddActivity") && items[position].action
											.equals("CARD"))
									|| (currentClassName
											.equals("EsitoCardAddActivity") && items[position].action
											.equals("CARD")) || (currentClassName
									.equals("CatalogoActivity") && items[position].action.equals("CATALOG"))
									|| (currentClassName.equals("Catalogo01Activity") && items[position].action.equals("CATALOG01"))
									|| (currentClassName.equals("Catalogo02Activity") && items[position].action.equals("CATALOG02"))
									|| (currentClassName.equals("Catalogo03Activity") && items[position].action.equals("CATALOG03"))
									|| (currentClassName.equals("Catalogo04Activity") && items[position].action.equals("CATALOG04"))
									|| (currentClassName.equals("Catalogo05Activity") && items[position].action.equals("CATALOG05"))
									|| (currentClassName.equals("Catalogo06Activity") && items[position].action.equals("CATALOG06"))
									|| (currentClassName.equals("Catalogo07Activity") && items[position].action.equals("CATALOG07"))
									|| (currentClassName.equals("Catalogo08Activity") && items[position].action.equals("CATALOG08"))
									|| (currentClassName.equals("Catalogo09Activity") && items[position].action.equals("CATALOG09"))
									|| (currentClassName
											.equals("ContattiActivity") && items[position].action
											.equals("CONTACTS"))
									|| (currentClassName
											.equals("CouponActivity") && items[position].action
											.equals("COUPONLIST"))
									|| (currentClassName
											.equals("GameActivity") && items[position].action
											.equals("GAME"))
									|| (currentClassName
											.equals("EsitoGameActivity") && items[position].action
											.equals("GAME"))
									|| (currentClassName
											.equals("EsitoMovRegActivity") && items[position].action
											.equals("MOVIMENTOREG")) || (currentClassName
											.equals("HomeActivity") && items[position].action
											.equals("HOME"))
									|| (currentClassName
											.equals("InfoActivity") && items[position].action
											.equals("CREDITS"))
									|| (currentClassName
											.equals("MappaActivity") && items[position].action
											.equals("MAP"))
									|| (currentClassName
											.equals("MappaPersActivity") && items[position].action
											.equals("MAPPERS"))
									|| (currentClassName
											.equals("MovimentoActivity") && items[position].action
											.equals("MOVLIST"))
									|| (currentClassName
											.equals("MovRegActivity") && items[position].action
											.equals("MOVIMENTOREG"))
									|| (currentClassName
											.equals("NewsActivity") && items[position].action
											.equals("NEWSLIST"))
									|| (currentClassName
											.equals("PdvActivity") && items[position].action
											.equals("PDVLIST"))
									|| (currentClassName
											.equals("PdvDetailActivity") && items[position].action
											.equals("PDV"))
									|| (currentClassName
											.equals("PdiActivity") && items[position].action
											.equals("PDVLISTPERS"))
									|| (currentClassName
											.equals("PdvDetailPersActivity") && items[position].action
											.equals("PDVPERS"))
									|| (currentClassName
											.equals("Pers01Activity") && items[position].action
											.equals("PERS01"))
									|| (currentClassName
											.equals("PreferenceActivity") && items[position].action
											.equals("SETTINGS"))
									|| (currentClassName
											.equals("PremioActivity") && items[position].action
											.equals("PREMIOLIST"))
									|| (currentClassName
											.equals("EsitoActivity") && items[position].action
											.equals("PREMIOLIST"))
									|| (currentClassName
											.equals("ProfileActivity") && items[position].action
											.equals("PROFILE"))
									|| (currentClassName
											.equals("ReferenzeActivity") && items[position].action
											.equals("REFERENZELIST"))
									|| (currentClassName
											.equals("RankActivity") && items[position].action
											.equals("RANKLIST"))
									|| (currentClassName
											.equals("CardPrefListActivity") && items[position].action
											.equals("CARDPREFLIST"))
									|| (currentClassName
											.equals("TrasferisciSaldoActivity") && items[position].action
											.equals("TRASFERISCISALDO"))
									|| (currentClassName
											.equals("Pers0001Activity") && items[position].action
											.equals("PERS0001"))
									|| (currentClassName
											.equals("ConvertiUpActivity") && items[position].action
											.equals("CONVERTIUP"))
									|| (currentClassName
											.equals("RVCCardActivity") && items[position].action
											.equals("RVCCARD"))
									|| (currentClassName
											.equals("RVCCardAddActivity") && items[position].action
											.equals("RVCCARD"))
									|| (currentClassName
											.equals("RVCSignUpRegEsitoActivity") && items[position].action
											.equals("RVCCARD"))) {
								// Set color
								try {
									// The same colour recipe as the click tint; if it fails to
									// parse, the row falls back to altBackgroundColor.
									strBgColor = activity
											.getString(StringIds.lbl_prefcolor)  
											+ prefs.getString(
													"pref_scc03", "");
									mainLayout.setBackgroundColor(Color
											.parseColor(strBgColor));
									break rowStyle;
								} catch (Exception ex) { // Error retrieving data, set the alternate color
									strBgColor = items[position].altBackgroundColor;
								}
							} else {
								// Set backgroundColor
								strBgColor = items[position].altBackgroundColor;
							}
						}
					} catch (Exception ex) { // Error, set the alternate color
						// Any failure reading preferences also falls back to altBackgroundColor.
						strBgColor = items[position].altBackgroundColor;
					}

					// Set the color
					mainLayout.setBackgroundColor(Color
							.parseColor(strBgColor));
				} else if (items[position].layoutType.equals("S")) { // SectionHeader
					// Section header layoutParams
					if (position == 0)
						layoutParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, 0);
					else {
						// A header at position 0 gets zero height; later headers with an empty
						// title become 30 dp gaps; titled ones wrap their text.
						if (title.equals(""))
							layoutParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								toPixels(30));
						else {
							layoutParams = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);

							layoutParams.setMargins(
									toPixels(10),
									toPixels(8),
									toPixels(5),
									toPixels(8)); // left, top, right, bottom
						}
					}
					viewHolder.label.setLayoutParams(layoutParams);
					
					// Hide image and arrow
					viewHolder.icon.setVisibility(View.GONE);
					// Headers invert the standard scheme: text uses altTextColor and the
					// background uses backgroundColor.
					viewHolder.arrow.setVisibility(View.GONE);

					// Set color
					try {
						viewHolder.label.setTextColor(Color
								.parseColor(items[position].altTextColor));
					} catch (Exception e) {
					}

					// Get mainLayout
					mainLayout = (LinearLayout) viewHolder.label.getParent();

					// Set backgroundColor
					strBgColor = items[position].backgroundColor;

					// Set color
					mainLayout.setBackgroundColor(Color
							.parseColor(strBgColor));

				}
			} catch (Exception e) {
			}

			// Set after styling, so the text appears even when styling threw.
			viewHolder.label.setText(title);
			
			// Load image
			try {
				// The icon is tinted with textColor using SRC_ATOP; an unparsable textColor leaves
				// the icon set but untinted.
				viewHolder.icon.setImageDrawable(items[position].icon);
				viewHolder.icon.setColorFilter(
						Color.parseColor(items[position].textColor),
						PorterDuff.Mode.SRC_ATOP);
			} catch (Exception ex) {
			}

			// Arrow
			if (prefs.getString("pref_ca03", "N").equals("S")) {
				// The arrow stays only when pref_ca03 is "S" and tinting its background works. The
				// early return keeps it visible; every other path hides it.
				try {
					viewHolder.arrow.getBackground().setColorFilter(
							Color.parseColor(items[position].textColor),
							PorterDuff.Mode.SRC_ATOP);
					return rowView;
				} catch (Exception e) {
				}
			}
			viewHolder.arrow.setVisibility(View.GONE);

			return rowView;
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Wraps the superclass state together with the shown flag and status bar height.
		Bundle bundle = new Bundle();

		bundle.putParcelable("superState", super.onSaveInstanceState());
		bundle.putBoolean("menuWasShown", menuShown);
		bundle.putInt("statusBarHeight", statusBarHeight);

		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		try {
			if (state instanceof Bundle) {
				Bundle bundle = (Bundle) state;

				// Restored before showMenu so the menu's top margin uses the saved height.
				statusBarHeight = bundle.getInt("statusBarHeight");

				// Reopens the menu without animation, using the stored colours.
				if (bundle.getBoolean("menuWasShown"))
					showMenu(false, backgroundColor,
							dividerColor);

				super.onRestoreInstanceState(bundle
						.getParcelable("superState"));
				return;
			}

			// A NullPointerException anywhere, such as from showMenu before init has run, skips
			// the rest, including the superclass restore.
			super.onRestoreInstanceState(state);
		} catch (NullPointerException ex) {
		}
	}

	public void setAnimationDuration(long animationDuration) {
		// Each animation gets half the given duration, e.g. 500 gives 250 ms. This needs the
		// animations that init creates.
		this.slideInAnimation.setDuration(animationDuration / 2);
		this.slideOutAnimation.setDuration(animationDuration / 2);
		this.contentAnimation.setDuration(animationDuration / 2);
	}

	public void setAnimationInterpolator(Interpolator interpolator) {
		// Applies to all three animations; a later init rebuilds them without the interpolator.
		this.slideInAnimation.setInterpolator(interpolator);
		this.slideOutAnimation.setInterpolator(interpolator);
		this.contentAnimation.setInterpolator(interpolator);
	}

	public void setFont(Typeface font) {
		// Read when showMenu builds the adapter, so a new font shows from the next show onward.
		this.font = font;
	}
}
