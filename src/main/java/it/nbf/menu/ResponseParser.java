package it.nbf.menu;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the FORGOTPWD reply: an error (host error or AD_descr), or an alert, or a title and a
 * body to show. Every text is "" when missing, never null.
 */
public class ResponseParser
{
	private String errorText = "";
	private String alertText = "";
	private String titleText = "";
	private String bodyText = "";

	public ResponseParser(Document doc, MenuActivity activity)
	{
		XmlHelper xmlHelper = new XmlHelper();
		NodeList hostNodes = doc.getElementsByTagName("HostData");
		if (hostNodes.getLength() != 1) return;
		Element hostData = (Element) hostNodes.item(0);
		if (!xmlHelper.getValue(hostData, "HD_stato").equals("0"))
		{
			errorText = xmlHelper.getValue(hostData, "HD_descr") + "\n " +
					activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName())) +
					String.format("%4s", Integer.toString(Math.abs(Integer.parseInt(xmlHelper.getValue(hostData, "HD_stato"))))).replace(' ', '0') + ")";
			return;
		}
		NodeList appNodes = doc.getElementsByTagName("ApplicationData");
		if (appNodes.getLength() != 1) return;
		Element appData = (Element) appNodes.item(0);
		if (!xmlHelper.getValue(appData, "AD_stato").equals("0"))
		{
			errorText = xmlHelper.getValue(appData, "AD_descr");
			return;
		}
		alertText = xmlHelper.getValue(appData, "AD_avviso");
		titleText = xmlHelper.getValue(appData, "AD_titolo");
		bodyText = xmlHelper.getValue(appData, "AD_testo");
	}

	public String getErrorText() { return errorText; }
	public String getAlertText() { return alertText; }
	public String getTitleText() { return titleText; }
	public String getBodyText() { return bodyText; }
}
