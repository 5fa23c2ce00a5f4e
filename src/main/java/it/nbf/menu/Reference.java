package it.nbf.menu;

/**
 * One entry of the REFERENZELIST reply; hasData is "S" for a reference and "N" for the row that
 * loads the next block.
 */
public class Reference
{
	private String idCard;
	private String description;
	private String cell;
	private String email;
	private String leaf;
	private String hasData;

	/**
	 * Values are stored as given, with no check. A null passed in stays null, so getDescription
	 * and getHasData can return null.
	 */
	public Reference(String idCard, String description, String cell, String email, String leaf, String hasData)
	{
		this.idCard = idCard;
		this.description = description;
		this.cell = cell;
		this.email = email;
		this.leaf = leaf;
		this.hasData = hasData;
	}

	public String getDescription() { return description; }
	public String getHasData() { return hasData; }
}
