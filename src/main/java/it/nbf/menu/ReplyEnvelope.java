package it.nbf.menu;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The envelope of an App-Server reply, as every reply parser reads it: exactly one HostData and one
 * ApplicationData. A host error is HD_descr with the lbl_errhd label and the status padded to four
 * digits; an application error is AD_descr. The ApplicationData element is given only when neither
 * is set.
 */
public class ReplyEnvelope
{
	private String hostError = "";
	private String applicationError = "";
	private Element applicationData;

	public ReplyEnvelope(Document doc, MenuActivity activity)
	{
		XmlHelper xmlHelper = new XmlHelper();
		NodeList hostNodes = doc.getElementsByTagName("HostData");
		// With zero or several HostData elements, both errors stay "" and applicationData stays
		// null. The caller then sees neither an error nor data.
		if (hostNodes.getLength() != 1) return;
		Element hostData = (Element) hostNodes.item(0);
		if (!xmlHelper.getValue(hostData, "HD_stato").equals("0"))
		{
			// The sign is dropped and the status is left-padded with zeros to four digits: "-12"
			// gives "0012". A status of five digits or more stays as it is.
			hostError = xmlHelper.getValue(hostData, "HD_descr") + "\n " +
					activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName())) +
					String.format("%4s", Integer.toString(Math.abs(Integer.parseInt(xmlHelper.getValue(hostData, "HD_stato"))))).replace(' ', '0') + ")";
			return;
		}
		NodeList appNodes = doc.getElementsByTagName("ApplicationData");
		if (appNodes.getLength() != 1) return;
		Element appData = (Element) appNodes.item(0);
		// Only the exact text "0" counts as success. Anything else, including a missing tag read
		// as "", is an application error.
		if (!xmlHelper.getValue(appData, "AD_stato").equals("0"))
		{
			applicationError = xmlHelper.getValue(appData, "AD_descr");
			return;
		}
		applicationData = appData;
	}

	public String getHostError() { return hostError; }
	public String getApplicationError() { return applicationError; }
	public Element getApplicationData() { return applicationData; }
}
