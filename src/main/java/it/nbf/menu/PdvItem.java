/*
 * Holds one point of sale as twenty strings read from an XML record, plus a row type chosen by the
 * caller. A null record gives a row with every field set to the empty string. The "N" row can then
 * be tested with equals("") just like a real one, as PdvListAdapter does with the province and
 * third text line.
 */
package it.nbf.menu;

/**
 * One point of sale of the PDVLIST reply; rowType is "S" for a point of sale and "N" for the row
 * that loads the next block.
 */
public class PdvItem
{
	private String id;
	private String companyName;
	private String address;
	private String routeAddress;
	private String postalCode;
	private String city;
	private String province;
	private String country;
	private String phone;
	private String fax;
	private String email;
	private String vatNumber;
	private String extraDescription;
	private String textLine03;
	private String latitude;
	private String longitude;
	private String url;
	private String favourite;
	private String gallery;
	private String pc01;
	private String rowType;

	/** Reads the fields of one AD_ArrayOf_pdvlist record; an empty record makes the "N" row. */
	public PdvItem(XmlHelper xmlHelper, org.w3c.dom.Element record, String rowType)
	{
		// Each field repeats the null test, so a null record never reaches xmlHelper.getValue;
		// with a null record the xmlHelper argument is not used at all.
		id = record == null ? "" : xmlHelper.getValue(record, "AD_idpdv");
		companyName = record == null ? "" : xmlHelper.getValue(record, "AD_ragsoc");
		address = record == null ? "" : xmlHelper.getValue(record, "AD_indirizzo");
		routeAddress = record == null ? "" : xmlHelper.getValue(record, "AD_indirizzopercorso");
		postalCode = record == null ? "" : xmlHelper.getValue(record, "AD_cap");
		city = record == null ? "" : xmlHelper.getValue(record, "AD_citta");
		// PdvListAdapter omits the parenthesised province when this is empty.
		province = record == null ? "" : xmlHelper.getValue(record, "AD_prov");
		country = record == null ? "" : xmlHelper.getValue(record, "AD_nazione");
		phone = record == null ? "" : xmlHelper.getValue(record, "AD_tel");
		fax = record == null ? "" : xmlHelper.getValue(record, "AD_fax");
		email = record == null ? "" : xmlHelper.getValue(record, "AD_email");
		vatNumber = record == null ? "" : xmlHelper.getValue(record, "AD_piva");
		extraDescription = record == null ? "" : xmlHelper.getValue(record, "AD_descragg");
		// PdvListAdapter hides the third text line when this is empty instead of showing a blank
		// line.
		textLine03 = record == null ? "" : xmlHelper.getValue(record, "AD_rigatesto03");
		// Latitude and longitude stay as strings, and nothing here parses or range-checks them.
		latitude = record == null ? "" : xmlHelper.getValue(record, "AD_lat");
		longitude = record == null ? "" : xmlHelper.getValue(record, "AD_lon");
		url = record == null ? "" : xmlHelper.getValue(record, "AD_url");
		favourite = record == null ? "" : xmlHelper.getValue(record, "AD_pref");
		gallery = record == null ? "" : xmlHelper.getValue(record, "AD_galleria");
		pc01 = record == null ? "" : xmlHelper.getValue(record, "AD_pc01");
		// rowType is not read from the record: the caller decides between "S" and "N", and
		// PdvListAdapter draws anything but "S" as the load-more row.
		this.rowType = rowType;
	}

	public String getId() { return id; }
	public String getCompanyName() { return companyName; }
	public String getAddress() { return address; }
	public String getRouteAddress() { return routeAddress; }
	public String getPostalCode() { return postalCode; }
	public String getCity() { return city; }
	public String getProvince() { return province; }
	public String getCountry() { return country; }
	public String getPhone() { return phone; }
	public String getFax() { return fax; }
	public String getEmail() { return email; }
	public String getVatNumber() { return vatNumber; }
	public String getExtraDescription() { return extraDescription; }
	public String getTextLine03() { return textLine03; }
	public String getLatitude() { return latitude; }
	public String getLongitude() { return longitude; }
	public String getUrl() { return url; }
	public String getFavourite() { return favourite; }
	public String getGallery() { return gallery; }
	public String getPc01() { return pc01; }
	public String getRowType() { return rowType; }
}
