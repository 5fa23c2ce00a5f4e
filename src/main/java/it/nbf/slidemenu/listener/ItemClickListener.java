package it.nbf.slidemenu.listener;

/**
 * Receives a tap on a slide-menu row with the row's id, action and data fields, as SlideMenu
 * passes them.
 */
public interface ItemClickListener {
	void onMenuItemClick(int id, String action, String data1, String titleUpper, String data2,
			String data3, String data4, String data5, String data6, String data7, String data8,
			String data9, String extra);
}
