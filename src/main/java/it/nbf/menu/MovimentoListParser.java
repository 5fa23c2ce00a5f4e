/*
 * Unwraps a reply with ReplyEnvelope and keeps its host and application errors. It reads the block
 * number and record total, then appends one "S" Movimento for each element child of the first
 * AD_ArrayOf_movlist node to the list passed in. Unlike CouponListResponse it keeps no reference
 * to that list. The caller reads its own list afterwards and asks getNextBlock which block to
 * request next.
 */
package it.nbf.menu;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a MOVLIST reply, as ReferenceListParser reads REFERENZELIST: the movements of the block
 * are added to the caller's list, followed by an "N" row while records are left to load.
 */
public class MovimentoListParser {
    private Integer recordTotal = 0;
    /**
     * Starts at 1 and keeps that value when the reply has no application data.
     */
    private Integer nextBlock = 1;
    private String appError = "";
    private String hostError = "";

    public String getHostError() {
        return this.hostError;
    }

    public String getAppError() {
        return this.appError;
    }

    public Integer getNextBlock() {
        return this.nextBlock;
    }

    public MovimentoListParser(Document document, MenuActivity menuActivity, List<Movimento> pMovements) {
        XmlHelper xmlHelper = new XmlHelper();
        ReplyEnvelope reply = new ReplyEnvelope(document, menuActivity);
        this.hostError = reply.getHostError();
        this.appError = reply.getApplicationError();
        Element appData = reply.getApplicationData();
        if (appData == null) return;
        this.recordTotal = Integer.parseInt(xmlHelper.getValue(appData, "AD_numrecordtot"));
        // This is the reply's block number plus one, so block 3 gives 4; a non-numeric value
        // throws NumberFormatException out of the constructor.
        this.nextBlock = Integer.parseInt(xmlHelper.getValue(appData, "AD_numblocco")) + 1;
        NodeList movementListNodes = appData.getElementsByTagName("AD_ArrayOf_movlist");
        if (movementListNodes.getLength() > 0) {
            for (Node node = movementListNodes.item(0).getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element movement = (Element) node;
                    pMovements.add(new Movimento(xmlHelper.getValue(movement, "AD_datamov"),
                            xmlHelper.getValue(movement, "AD_causale"),
                            xmlHelper.getValue(movement, "AD_ragsoc"),
                            xmlHelper.getValue(movement, "AD_importo"),
                            xmlHelper.getValue(movement, "AD_tipoimporto"),
                            xmlHelper.getValue(movement, "AD_segno"),
                            "S"));
                }
            }
        }
        // Placeholder entry signalling that more records can be loaded
        if ((pMovements.size() > 0) && (pMovements.size() < this.recordTotal.intValue())) {
            // The comparison uses the whole list size, earlier blocks included, so the row keeps
            // appearing until the list holds recordTotal entries; an empty list gets none.
            pMovements.add(new Movimento("", "", "", "", "", "", "N"));
        }
    }
}
