/*
 * Unwraps the reply with ReplyEnvelope and keeps its error strings. It reads the total, block and
 * block-size counters. It then appends one "S" NewsItem for each element child of the first
 * AD_ArrayOf_newslist node to the caller's list, which getNewsList returns as the same object.
 */
package it.nbf.menu;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads one block of the NEWSLIST reply and appends its posts to the list it is given, with an
 * "N" row when more posts exist.
 */
public class NewsResponse
{
	private Integer recordTotal = 0;
	/**
	 * block and recordsInBlock stay 0 and nextBlock stays 1 when the reply has no application
	 * data.
	 */
	private Integer block = 0;
	private Integer recordsInBlock = 0;
	private Integer nextBlock = 1;
	private String message = "";
	private String errorMessage = "";
	private List<NewsItem> newsList;

	public NewsResponse(Document document, MenuActivity activity, List<NewsItem> news)
	{
		newsList = news;
		XmlHelper xmlHelper = new XmlHelper();
		ReplyEnvelope reply = new ReplyEnvelope(document, activity);
		errorMessage = reply.getHostError();
		message = reply.getApplicationError();
		Element appData = reply.getApplicationData();
		if (appData == null) return;
		recordTotal = Integer.parseInt(xmlHelper.getValue(appData, "AD_numrecordtot"));
		block = Integer.parseInt(xmlHelper.getValue(appData, "AD_numblocco"));
		// Parsed like the other counters, so a non-numeric value throws NumberFormatException
		// before any post is added.
		recordsInBlock = Integer.parseInt(xmlHelper.getValue(appData, "AD_numrecordblocco"));
		nextBlock = block + 1;
		NodeList listNodes = appData.getElementsByTagName("AD_ArrayOf_newslist");
		if (listNodes.getLength() == 0) return;
		for (Node node = listNodes.item(0).getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() != Node.ELEMENT_NODE) continue;
			Element post = (Element) node;
			newsList.add(new NewsItem(xmlHelper.getValue(post, "AD_idnews"), xmlHelper.getValue(post, "AD_tiposocial"),
					xmlHelper.getValue(post, "AD_titolo"), xmlHelper.getValue(post, "AD_descrizione"),
					xmlHelper.getValue(post, "AD_immagine"), "S"));
		}
		// The row that asks for the next block.
		if (newsList.size() > 0 && newsList.size() < recordTotal)
		{
			newsList.add(new NewsItem("", "", "", "", "", "N"));
		}
	}

	public String getErrorMessage() { return errorMessage; }
	public String getMessage() { return message; }
	public List<NewsItem> getNewsList() { return newsList; }
	/**
	 * Returns the next block to request, the reply's block plus one, not the block just read;
	 * setBlockNumber overwrites this same field, and getBlockSize returns AD_numrecordblocco.
	 */
	public Integer getBlockNumber() { return nextBlock; }
	public void setBlockNumber(Integer blockNumber) { nextBlock = blockNumber; }
	public Integer getBlockSize() { return recordsInBlock; }
}
