package it.nbf.menu;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the App-Server replies and reads the text of their elements.
 */
public class XmlHelper
{
	public Document parseDocument(InputStream stream) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
		// Merges adjacent text nodes and drops empty ones below the root, so sibling walks meet at
		// most one text node between elements.
		doc.getDocumentElement().normalize();
		return doc;
	}

	/**
	 * The text of the first element below parent with this tag, or "" when there is none.
	 */
	public String getValue(Element parent, String tag)
	{
		// This searches all descendants in document order, not only direct children, so a nested
		// element with the same tag can match.
		NodeList nodes = parent.getElementsByTagName(tag);
		if (nodes.getLength() == 0) return "";
		Node node = nodes.item(0);
		String text = node.getTextContent();
		return text == null ? "" : text;
	}
}
