package it.nbf.menu;

/**
 * One coupon of the COUPONLIST reply. type is "P" (full and discounted price, in cents), "S"
 * (discount percentage) or "A" (free text in advertising); status is "S" for a coupon and "N" for
 * the row that loads the next block.
 */
public class Coupon
{
	private String code;
	private String title;
	private String subtitle;
	private String barcode;
	private String type;
	private String fullPrice;
	private String discountedPrice;
	private String advertising;
	private String discountPercent;
	private String validity;
	private String postalCode;
	private String city;
	private String province;
	private String image;
	private String status;

	/**
	 * The arguments follow the order CouponListResponse reads the AD_ elements in. status is set
	 * by the parser, not read from the reply. The "N" row passes "" for every other field.
	 */
	public Coupon(String code, String title, String subtitle, String barcode, String type, String fullPrice, String discountedPrice, String advertising, String discountPercent, String validity, String postalCode, String city, String province, String image, String status)
	{
		this.code = code;
		this.title = title;
		this.subtitle = subtitle;
		this.barcode = barcode;
		this.type = type;
		this.fullPrice = fullPrice;
		this.discountedPrice = discountedPrice;
		this.advertising = advertising;
		this.discountPercent = discountPercent;
		this.validity = validity;
		this.postalCode = postalCode;
		this.city = city;
		this.province = province;
		this.image = image;
		this.status = status;
	}

	public String getCode() { return code; }
	public String getTitle() { return title; }
	public String getSubtitle() { return subtitle; }
	public String getBarcode() { return barcode; }
	public String getType() { return type; }
	public String getFullPrice() { return fullPrice; }
	public String getDiscountedPrice() { return discountedPrice; }
	public String getAdvertising() { return advertising; }
	public String getDiscountPercent() { return discountPercent; }
	public String getValidity() { return validity; }
	public String getPostalCode() { return postalCode; }
	public String getCity() { return city; }
	public String getProvince() { return province; }
	public String getImage() { return image; }
	public String getStatus() { return status; }
}
