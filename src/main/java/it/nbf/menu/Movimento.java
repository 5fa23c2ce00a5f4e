package it.nbf.menu;

/**
 * One entry of the MOVLIST reply; hasData is "S" for a movement and "N" for the row that loads
 * the next block.
 */
public class Movimento
{
	private String date;
	private String causale;
	private String ragsoc;
	private String amount;
	private String amountType;
	private String sign;
	private String hasData;

	/**
	 * The "N" row passes "" for every field but hasData. Amount, type and sign are kept as
	 * separate raw strings.
	 */
	public Movimento(String date, String causale, String ragsoc, String amount, String amountType, String sign, String hasData)
	{
		this.date = date;
		this.causale = causale;
		this.ragsoc = ragsoc;
		this.amount = amount;
		this.amountType = amountType;
		this.sign = sign;
		this.hasData = hasData;
	}

	public String getDate() { return date; }
	public String getCausale() { return causale; }
	public String getRagsoc() { return ragsoc; }
	public String getAmount() { return amount; }
	public String getAmountType() { return amountType; }
	public String getSign() { return sign; }
	public String getHasData() { return hasData; }
}
