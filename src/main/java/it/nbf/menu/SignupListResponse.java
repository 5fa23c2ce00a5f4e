/*
 * Builds the registration-screen model from one reply. ReplyEnvelope first decides whether the
 * reply carries usable application data, and only then are the screen texts, colours and form
 * fields copied out. Host and application errors stay in separate fields rather than being joined,
 * so the caller can tell them apart. Every value is set once in the constructor and read back
 * through getters.
 */
package it.nbf.menu;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the SIGNUPLIST reply: the texts and colours (hex without "#") of the registration
 * screen and its form fields (AD_ArrayOf_signuplist).
 */
public class SignupListResponse
{
	/**
	 * Set from the envelope; it stays empty when HostData is not a single element or its status is
	 * "0".
	 */
	private String hostError = "";
	private String applicationError = "";
	/**
	 * Starts empty and stays empty on an error reply, on missing application data or when there is
	 * no AD_ArrayOf_signuplist element, so callers can iterate it without a null check.
	 */
	private List<FormField> fields = new LinkedList<FormField>();
	/**
	 * Every text and colour below defaults to "" and stays so on an error reply. On a successful
	 * reply, XmlHelper.getValue gives "" for an absent tag, so none of them is ever null.
	 */
	private String backgroundColor = "";
	private String labelColor = "";
	private String titleBackgroundColor = "";
	private String titleColor = "";
	private String title = "";
	private String description1 = "";
	private String description1Color = "";
	private String sectionBackgroundColor = "";
	private String sectionTextColor = "";
	private String infoText = "";
	private String infoIconColor = "";
	private String infoUrl = "";
	private String description2 = "";
	private String description2Color = "";
	private String loginText = "";
	private String loginColor = "";
	private String submitText = "";
	private String submitColor = "";
	/**
	 * Kept as the raw tag text; the constructor does not interpret it as a flag.
	 */
	private String facebookEnabled = "";
	private String facebookText = "";
	private String facebookColor = "";
	private String resultColor10 = "";
	private String resultColor11 = "";
	private String resultColor12 = "";
	private String resultText12 = "";
	private String footerText = "";
	private String footerColor = "";

	public SignupListResponse(Document doc, MenuActivity activity)
	{
		XmlHelper xmlHelper = new XmlHelper();
		ReplyEnvelope reply = new ReplyEnvelope(doc, activity);
		hostError = reply.getHostError();
		applicationError = reply.getApplicationError();
		Element appData = reply.getApplicationData();
		// Error replies stop here, leaving every text "" and the field list empty; the envelope
		// has already put the reason into hostError or applicationError.
		if (appData == null) return;
		// Each tag is looked up anywhere below appData, not only among its direct children, and
		// getValue returns the first match in document order. An equally named tag inside a
		// form-field entry would therefore be read if the top-level one were absent.
		backgroundColor = xmlHelper.getValue(appData, "AD_c01");
		labelColor = xmlHelper.getValue(appData, "AD_fc01");
		titleBackgroundColor = xmlHelper.getValue(appData, "AD_c02");
		titleColor = xmlHelper.getValue(appData, "AD_fc02");
		title = xmlHelper.getValue(appData, "AD_t02");
		description1 = xmlHelper.getValue(appData, "AD_t03");
		description1Color = xmlHelper.getValue(appData, "AD_fc03");
		sectionBackgroundColor = xmlHelper.getValue(appData, "AD_c04");
		sectionTextColor = xmlHelper.getValue(appData, "AD_fc04");
		infoText = xmlHelper.getValue(appData, "AD_t05");
		infoIconColor = xmlHelper.getValue(appData, "AD_fc05");
		infoUrl = xmlHelper.getValue(appData, "AD_url05");
		description2 = xmlHelper.getValue(appData, "AD_t06");
		description2Color = xmlHelper.getValue(appData, "AD_fc06");
		loginText = xmlHelper.getValue(appData, "AD_t07");
		loginColor = xmlHelper.getValue(appData, "AD_fc07");
		submitText = xmlHelper.getValue(appData, "AD_t08");
		submitColor = xmlHelper.getValue(appData, "AD_fc08");
		facebookEnabled = xmlHelper.getValue(appData, "AD_fb09");
		facebookText = xmlHelper.getValue(appData, "AD_t09");
		facebookColor = xmlHelper.getValue(appData, "AD_fc09");
		resultColor10 = xmlHelper.getValue(appData, "AD_fc10");
		resultColor11 = xmlHelper.getValue(appData, "AD_fc11");
		resultColor12 = xmlHelper.getValue(appData, "AD_fc12");
		resultText12 = xmlHelper.getValue(appData, "AD_t12");
		footerText = xmlHelper.getValue(appData, "AD_t13");
		footerColor = xmlHelper.getValue(appData, "AD_fc13");
		// Only the first AD_ArrayOf_signuplist element is read; a reply without one leaves the
		// field list empty.
		NodeList listNodes = appData.getElementsByTagName("AD_ArrayOf_signuplist");
		if (listNodes.getLength() == 0) return;
		// Walks only the direct children of the list element, so deeper elements reach FormField
		// inside their entry rather than becoming fields of their own.
		for (Node node = listNodes.item(0).getFirstChild(); node != null; node = node.getNextSibling())
		{
			// The type test skips the whitespace text nodes between entries in indented XML. Each
			// element child becomes one FormField, in reply order.
			if (node.getNodeType() == Node.ELEMENT_NODE) fields.add(new FormField(xmlHelper, (Element) node));
		}
	}

	public String getHostError() { return hostError; }
	public String getApplicationError() { return applicationError; }
	/**
	 * Returns the list object itself, so changes made by the caller are seen by later calls.
	 */
	public List<FormField> getFields() { return fields; }
	public String getBackgroundColor() { return backgroundColor; }
	public String getLabelColor() { return labelColor; }
	public String getTitleBackgroundColor() { return titleBackgroundColor; }
	public String getTitleColor() { return titleColor; }
	public String getTitle() { return title; }
	public String getDescription1() { return description1; }
	public String getDescription1Color() { return description1Color; }
	public String getSectionBackgroundColor() { return sectionBackgroundColor; }
	public String getSectionTextColor() { return sectionTextColor; }
	public String getInfoText() { return infoText; }
	public String getInfoIconColor() { return infoIconColor; }
	public String getInfoUrl() { return infoUrl; }
	public String getDescription2() { return description2; }
	public String getDescription2Color() { return description2Color; }
	public String getLoginText() { return loginText; }
	public String getLoginColor() { return loginColor; }
	public String getSubmitText() { return submitText; }
	public String getSubmitColor() { return submitColor; }
	public String getFacebookEnabled() { return facebookEnabled; }
	public String getFacebookText() { return facebookText; }
	public String getFacebookColor() { return facebookColor; }
	public String getResultColor10() { return resultColor10; }
	public String getResultColor11() { return resultColor11; }
	public String getResultColor12() { return resultColor12; }
	public String getResultText12() { return resultText12; }
	public String getFooterText() { return footerText; }
	public String getFooterColor() { return footerColor; }
}
