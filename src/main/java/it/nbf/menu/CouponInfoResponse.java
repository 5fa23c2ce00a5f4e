package it.nbf.menu;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the COUPONGET reply: the info sections of one coupon.
 */
public class CouponInfoResponse
{
	private String message = "";
	private String error = "";
	private CouponDetail couponInfo;

	public CouponInfoResponse(Document document, MenuActivity activity)
	{
		XmlHelper xmlHelper = new XmlHelper();
		NodeList hostNodes = document.getElementsByTagName("HostData");
		if (hostNodes.getLength() != 1) return;
		Element hostData = (Element) hostNodes.item(0);
		if (!xmlHelper.getValue(hostData, "HD_stato").equals("0"))
		{
			error = xmlHelper.getValue(hostData, "HD_descr") + "\n " +
					activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName())) +
					String.format("%4s", Integer.toString(Math.abs(Integer.parseInt(xmlHelper.getValue(hostData, "HD_stato"))))).replace(' ', '0') + ")";
			return;
		}
		NodeList appNodes = document.getElementsByTagName("ApplicationData");
		if (appNodes.getLength() != 1) return;
		Element appData = (Element) appNodes.item(0);
		if (!xmlHelper.getValue(appData, "AD_stato").equals("0"))
		{
			message = xmlHelper.getValue(appData, "AD_descr");
			return;
		}
		couponInfo = new CouponDetail(xmlHelper.getValue(appData, "AD_titolodescr"), xmlHelper.getValue(appData, "AD_descrizione"), xmlHelper.getValue(appData, "AD_modalitautilizzo"), xmlHelper.getValue(appData, "AD_ritirodal"), xmlHelper.getValue(appData, "AD_ritiroal"), xmlHelper.getValue(appData, "AD_utilizzodal"), xmlHelper.getValue(appData, "AD_utilizzoal"), xmlHelper.getValue(appData, "AD_condizioni"), xmlHelper.getValue(appData, "AD_contatti"));
	}

	public String getMessage() { return message; }
	public String getError() { return error; }
	public CouponDetail getCouponInfo() { return couponInfo; }
}
