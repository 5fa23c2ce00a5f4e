package it.nbf.menu;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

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
		ReplyEnvelope reply = new ReplyEnvelope(doc, activity);
		// At most one of the two is non-empty, because ReplyEnvelope stops at the first error it
		// finds. With no error, errorText is "".
		errorText = reply.getHostError() + reply.getApplicationError();
		Element appData = reply.getApplicationData();
		// After an error, the alert, title and body stay "".
		if (appData == null) return;
		alertText = xmlHelper.getValue(appData, "AD_avviso");
		titleText = xmlHelper.getValue(appData, "AD_titolo");
		bodyText = xmlHelper.getValue(appData, "AD_testo");
	}

	public String getErrorText() { return errorText; }
	public String getAlertText() { return alertText; }
	public String getTitleText() { return titleText; }
	public String getBodyText() { return bodyText; }
}
