/*
 * Holds the nine text sections of one coupon's detail exactly as read, with no parsing of the
 * from/to pairs or any other value.
 */
package it.nbf.menu;

/**
 * The info sections of one coupon, from the COUPONGET reply; an empty section is not shown.
 */
public class CouponDetail
{
	private String descrTitle;
	private String descr;
	private String usage;
	private String pickupFrom;
	private String pickupTo;
	private String usageFrom;
	private String usageTo;
	private String conditions;
	private String contacts;

	/**
	 * Arguments follow the order in which CouponInfoResponse reads the AD_ fields: title,
	 * description, usage, then the pickup and usage from/to pairs, conditions and contacts. Since
	 * all are strings, swapped arguments would still compile.
	 */
	public CouponDetail(String descrTitle, String descr, String usage, String pickupFrom, String pickupTo, String usageFrom, String usageTo, String conditions, String contacts)
	{
		this.descrTitle = descrTitle;
		this.descr = descr;
		this.usage = usage;
		this.pickupFrom = pickupFrom;
		this.pickupTo = pickupTo;
		this.usageFrom = usageFrom;
		this.usageTo = usageTo;
		this.conditions = conditions;
		this.contacts = contacts;
	}

	public String getDescrTitle() { return descrTitle; }
	public String getDescr() { return descr; }
	public String getUsage() { return usage; }
	public String getPickupFrom() { return pickupFrom; }
	public String getPickupTo() { return pickupTo; }
	public String getUsageFrom() { return usageFrom; }
	public String getUsageTo() { return usageTo; }
	public String getConditions() { return conditions; }
	public String getContacts() { return contacts; }
}
