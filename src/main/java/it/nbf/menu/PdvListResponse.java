/*
 * Turns one block of the point-of-sale list reply into PdvItem rows and appends them to a list the
 * caller owns, so successive blocks build up in that one list. ReplyEnvelope checks the envelope
 * first. The counters and rows are read only when it yields application data; otherwise every
 * counter keeps its default and the next block stays 1.
 */
package it.nbf.menu;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads one block of the PDVLIST reply and appends its points of sale to the list it is given,
 * with an "N" row when more exist.
 */
public class PdvListResponse
{
	private Integer recordTotal = 0;
	private Integer block = 0;
	private Integer recordsInBlock = 0;
	private Integer nextBlock = 1;
	private String message = "";
	private String errorMessage = "";
	private List<PdvItem> items;

	public PdvListResponse(Document document, MenuActivity activity, List<PdvItem> pdvItems)
	{
		items = pdvItems;
		XmlHelper xmlHelper = new XmlHelper();
		ReplyEnvelope reply = new ReplyEnvelope(document, activity);
		errorMessage = reply.getHostError();
		message = reply.getApplicationError();
		Element appData = reply.getApplicationData();
		if (appData == null) return;
		// Integer.parseInt receives "" for a missing tag and throws NumberFormatException out of
		// the constructor.
		recordTotal = Integer.parseInt(xmlHelper.getValue(appData, "AD_numrecordtot"));
		block = Integer.parseInt(xmlHelper.getValue(appData, "AD_numblocco"));
		recordsInBlock = Integer.parseInt(xmlHelper.getValue(appData, "AD_numrecordblocco"));
		nextBlock = block + 1;
		NodeList listNodes = appData.getElementsByTagName("AD_ArrayOf_pdvlist");
		if (listNodes.getLength() == 0) return;
		for (Node node = listNodes.item(0).getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() != Node.ELEMENT_NODE) continue;
			items.add(new PdvItem(xmlHelper, (Element) node, "S"));
		}
		// The row that asks for the next block.
		if (items.size() > 0 && items.size() < recordTotal)
		{
			// The size includes rows from earlier blocks. With 12 in total and 5 rows so far, 5 <
			// 12, so this marker is appended as the sixth row.
			items.add(new PdvItem(xmlHelper, null, "N"));
		}
	}

	public String getErrorMessage() { return errorMessage; }
	public String getMessage() { return message; }
	public List<PdvItem> getItems() { return items; }
	public Integer getBlockNumber() { return nextBlock; }
	public void setBlockNumber(Integer blockNumber) { nextBlock = blockNumber; }
	public Integer getBlockSize() { return recordsInBlock; }
}
