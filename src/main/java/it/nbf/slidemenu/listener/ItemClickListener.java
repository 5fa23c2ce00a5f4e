package it.nbf.slidemenu.listener;

/**
 * Receives a tap on a slide-menu row with the row's id, action and data fields, as SlideMenu
 * passes them.
 */
public interface ItemClickListener {
	/**
	 * Every value except id arrives as a string, preventBack included, in the order SlideMenu
	 * passes them.
	 */
	void onMenuItemClick(int id, String action, String sectionCode, String sectionTitle, String label,
			String screenTitle, String param01, String param02, String param03, String param04,
			String param05, String param06, String preventBack);
}
