/*
 * Integer resource ids, grouped by kind, that SlideMenu uses to find views, read strings and
 * drawables and inflate layouts. Each value has to equal the id the app's resources give that
 * name, or the lookups miss.
 */
package it.nbf.slidemenu;

public final class ResourceIds {
	/**
	 * View ids searched in the inflated slidemenu and slidemenu_listitem layouts, either directly
	 * or through the activity once the menu is attached.
	 */
	public static final class ViewIds {
		public static final int slideMenu_mainLayout = 2131231349;
		public static final int slideMenu_header = 2131231344;
		public static final int slideMenu_layout = 2131231345;
		public static final int slideMenu_lblHeaderDescr = 2131231346;
		public static final int slideMenu_logoLayout = 2131231348;
		public static final int slideMenu_listView = 2131231347;
		public static final int slideMenuItem_label = 2131231342;
		public static final int slideMenuItem_icon = 2131231341;
		public static final int slideMenuItem_arrow = 2131231340;
	    public static final int slideMenu_overlay = 2131231350;
		public static final int slideMenuItem_layout  = 2131231343;
	}

	/**
	 * String ids that SlideMenu reads as colour prefixes and as defaults for overlay preferences.
	 */
	public static final class StringIds {
		public static final int lbl_scc03 = 2131558660;
		public static final int lbl_prefcolor = 2131558638;	
		public static final int lbl_lva03 = 2131558605;
		public static final int lbl_lvc03 = 2131558606;
	}

	public static final class DrawableIds {
		public static final int logo_menu = 2131165423;
		public static final int list_item_arrow = 2131165419;
	}

	public static final class LayoutIds {
		public static final int slidemenu = 2131361903;
		public static final int slidemenu_listitem = 2131361904;
		public static final int headerlistdata_layout = 2131361846;
	}
}
