/*
 * Unwraps the reply with ReplyEnvelope and keeps its error strings. It appends one "S" Coupon for
 * each element child of the first AD_ArrayOf_couponlist node to the caller's list, which
 * getCoupons returns as the same object. The total and block number decide the next block and
 * whether an "N" row is added.
 */
package it.nbf.menu;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads one block of the COUPONLIST reply and appends its coupons to the list it is given, with
 * an "N" row when more coupons exist.
 */
public class CouponListResponse
{
	private String message = "";
	private String error = "";
	/**
	 * Stays 1 when the reply has no application data; otherwise it is the reply's block number
	 * plus one, so block 2 gives 3.
	 */
	private Integer nbloc = 1;
	private List<Coupon> coupons;

	public CouponListResponse(Document document, MenuActivity activity, List<Coupon> couponList)
	{
		coupons = couponList;
		XmlHelper xmlHelper = new XmlHelper();
		ReplyEnvelope reply = new ReplyEnvelope(document, activity);
		error = reply.getHostError();
		message = reply.getApplicationError();
		Element appData = reply.getApplicationData();
		if (appData == null) return;
		// Integer.parseInt throws NumberFormatException on a non-numeric total or block number,
		// and that exception leaves the constructor.
		int recordTotal = Integer.parseInt(xmlHelper.getValue(appData, "AD_numrecordtot"));
		nbloc = Integer.parseInt(xmlHelper.getValue(appData, "AD_numblocco")) + 1;
		NodeList listNodes = appData.getElementsByTagName("AD_ArrayOf_couponlist");
		if (listNodes.getLength() == 0) return;
		for (Node node = listNodes.item(0).getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() != Node.ELEMENT_NODE) continue;
			Element c = (Element) node;
			coupons.add(new Coupon(
					xmlHelper.getValue(c, "AD_idcoupon"), xmlHelper.getValue(c, "AD_titolo"), xmlHelper.getValue(c, "AD_sottotitolo"), xmlHelper.getValue(c, "AD_barcode"), xmlHelper.getValue(c, "AD_tipo"), xmlHelper.getValue(c, "AD_prezzointero"), xmlHelper.getValue(c, "AD_prezzoscontato"), xmlHelper.getValue(c, "AD_pubblicita"), xmlHelper.getValue(c, "AD_percsconto"), xmlHelper.getValue(c, "AD_validita"), xmlHelper.getValue(c, "AD_cap"), xmlHelper.getValue(c, "AD_citta"), xmlHelper.getValue(c, "AD_prov"), xmlHelper.getValue(c, "AD_immagine"), "S"));
		}
		// The row that asks for the next block.
		if (coupons.size() > 0 && coupons.size() < recordTotal)
		{
			// The size counts every entry in the list, earlier blocks included. With a total of 25
			// and 20 entries after two blocks the row is added; after a third block of 5 it is
			// not. An empty list gets none.
			coupons.add(new Coupon("", "", "", "", "", "", "", "", "", "", "", "", "", "", "N"));
		}
	}

	public String getMessage() { return message; }
	public String getError() { return error; }
	public List<Coupon> getCoupons() { return coupons; }
	public Integer getNbloc() { return nbloc; }
}
