package it.nbf.menu;

/**
 * The client of one App-Server service for a screen. The screens only create it.
 */
public class ServiceManager
{
	private MenuActivity activity;
	private String service;

	public ServiceManager(MenuActivity activity, String service)
	{
		this.activity = activity;
		this.service = service;
	}
}
