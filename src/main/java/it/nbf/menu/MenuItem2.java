package it.nbf.menu;

/**
 * One entry of the slide menu as the login reply gives it and the menu_data file keeps it.
 */
public class MenuItem2
{
	private String sectionCode; // section code
	private String sectionTitle; // section title
	private String action; // screen code
	private String label; // menu label
	private String title; // screen title
	private String iconUrl; // icon URL
	private String iconFile; // cached icon file
	private String offlineFlag; // "S" when shown offline
	private String param01; // param01
	private String param02; // param02
	private String param03; // param03
	private String param04; // param04
	private String param05; // param05
	private String param06; // param06
	/**
	 * Despite the name, this flag tells a menu entry from a section header.
	 */
	private String preventBack; // "N" entry or "S" section header

	public MenuItem2(String sectionCode, String sectionTitle, String action, String label, String title, String iconUrl, String iconFile, String offlineFlag, String param01, String param02, String param03, String param04, String param05, String param06, String preventBack)
	{
		this.sectionCode = sectionCode;
		this.sectionTitle = sectionTitle;
		this.action = action;
		this.label = label;
		this.title = title;
		this.iconUrl = iconUrl;
		this.iconFile = iconFile;
		this.offlineFlag = offlineFlag;
		this.param01 = param01;
		this.param02 = param02;
		this.param03 = param03;
		this.param04 = param04;
		this.param05 = param05;
		this.param06 = param06;
		this.preventBack = preventBack;
	}

	public String getSectionCode() { return sectionCode; }
	public String getSectionTitle() { return sectionTitle; }
	public String getAction() { return action; }
	public String getLabel() { return label; }
	public String getTitle() { return title; }
	public String getIconUrl() { return iconUrl; }
	public String getIconFile() { return iconFile; }
	public String getOfflineFlag() { return offlineFlag; }
	public String getParam01() { return param01; }
	public String getParam02() { return param02; }
	public String getParam03() { return param03; }
	public String getParam04() { return param04; }
	public String getParam05() { return param05; }
	public String getParam06() { return param06; }
	public String getPreventBack() { return preventBack; }

	/** The 15 fields joined by ";-;", ended by ";_;", as loadMenuItems splits them. */
	public String toRow()
	{
		// Fifteen fields give 14 ";-;" separators and one ";_;" terminator. A field containing
		// either marker would shift the split, and a null field is written as the text "null".
		return String.join(";-;", sectionCode, sectionTitle, action, label, title, iconUrl, iconFile, offlineFlag, param01, param02, param03, param04, param05, param06, preventBack) + ";_;";
	}
}
