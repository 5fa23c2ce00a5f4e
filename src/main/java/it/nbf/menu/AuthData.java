/*
 * Turns a parsed XML server reply into login data for the menu screen. The constructor walks a
 * two-level envelope: exactly one HostData element whose HD_stato must be "0", then exactly one
 * ApplicationData element whose AD_stato must be "0". Only then are the auto-login flag, the
 * credentials and the two extra values copied. A non-zero status fills hostError or
 * applicationError instead, and the getters return the outcome without further parsing.
 */
package it.nbf.menu;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AuthData
{
	private String autoLogin;
	private String userLogin;
	private String userPassword;
	
	private String extraValue10;
	private String extraValue11;
	
	private String hostError;
	private String applicationError;
	
	public AuthData(Document doc, MenuActivity activity)
	{
		// Every field starts empty so that a branch not taken leaves empty strings and neither
		// error set, for example with zero or several HostData elements, or with HD_stato "0" and
		// no single ApplicationData.
		autoLogin = "";
		userLogin = "";
		userPassword = "";
		
		extraValue10 = "";
		extraValue11 = "";
		
		hostError = "";
		applicationError = "";
		
		/*************************************************************************************************************************************/
		// LEGGO LA RISPOSTA DEL SERVER
		/*************************************************************************************************************************************/
		NodeList nl_hostdata = doc.getElementsByTagName("HostData");
		XmlHelper thishostdata = new XmlHelper();
		if (nl_hostdata.getLength() == 1)
		{
			Element thistag = (Element) nl_hostdata.item(0);
			if (thishostdata.getValue(thistag, "HD_stato").equals("0"))
			{
				NodeList nl_appdata = doc.getElementsByTagName("ApplicationData");
				XmlHelper thisappdata = new XmlHelper();
				if (nl_appdata.getLength() == 1)
				{
					Element thistagappdata = (Element) nl_appdata.item(0);
					if (thisappdata.getValue(thistagappdata, "AD_stato").equals("0"))
					{
						autoLogin = thisappdata.getValue(thistagappdata, "AD_autologin");
						
						extraValue10 = thisappdata.getValue(thistagappdata, "AD_t10");
						extraValue11 = thisappdata.getValue(thistagappdata, "AD_t11");
						
						userLogin = thisappdata.getValue(thistagappdata, "AD_UTE_login");
						userPassword = thisappdata.getValue(thistagappdata, "AD_UTE_pwd");
					}
					else
					{
						applicationError = thisappdata.getValue(thistagappdata, "AD_descr");	
					}
				}
			}
			else
			{
				// The status is shown as a four-digit absolute value: HD_stato "-12" gives "12",
				// which %4s pads to "  12", and the spaces become zeros for "0012", followed by
				// ")". A non-numeric status makes parseInt throw out of the constructor.
				hostError = thishostdata.getValue(thistag, "HD_descr") + "\n " +
						activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName())) +
						String.format("%4s", Integer.toString(Math.abs(Integer.parseInt(thishostdata.getValue(thistag, "HD_stato"))))).replace(' ', '0') + ")";
			}
		}
	}
	
	public String getHostError() { return hostError; }
	public String getApplicationError() { return applicationError; }
	public String getAutoLogin() { return autoLogin; }	
	public String getExtraValue10() { return extraValue10; }	
	public String getExtraValue11() { return extraValue11; }	
	public String getUserLogin() { return userLogin; }	
	public String getUserPassword() { return userPassword; }
}
