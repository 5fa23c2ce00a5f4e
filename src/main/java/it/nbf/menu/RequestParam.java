package it.nbf.menu;

/**
 * One name and value added to the body of an App-Server request.
 */
public class RequestParam
{
	private String name;
	private String value;

	/**
	 * The name and value are kept exactly as given; this class does no encoding and no null check.
	 */
	public RequestParam(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName() { return name; }
	public String getValue() { return value; }
}
