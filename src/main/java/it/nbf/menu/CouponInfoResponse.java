/*
 * Wraps the reply in a ReplyEnvelope, keeps its host and application error strings, and builds one
 * CouponDetail from the application data.
 */
package it.nbf.menu;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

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
		ReplyEnvelope reply = new ReplyEnvelope(document, activity);
		// Both error strings are taken before the application-data check, so they are set even
		// when no detail is built.
		error = reply.getHostError();
		message = reply.getApplicationError();
		Element appData = reply.getApplicationData();
		// Without application data couponInfo stays null, so callers must check it before use.
		if (appData == null) return;
		couponInfo = new CouponDetail(xmlHelper.getValue(appData, "AD_titolodescr"), xmlHelper.getValue(appData, "AD_descrizione"), xmlHelper.getValue(appData, "AD_modalitautilizzo"), xmlHelper.getValue(appData, "AD_ritirodal"), xmlHelper.getValue(appData, "AD_ritiroal"), xmlHelper.getValue(appData, "AD_utilizzodal"), xmlHelper.getValue(appData, "AD_utilizzoal"), xmlHelper.getValue(appData, "AD_condizioni"), xmlHelper.getValue(appData, "AD_contatti"));
	}

	public String getMessage() { return message; }
	public String getError() { return error; }
	public CouponDetail getCouponInfo() { return couponInfo; }
}
