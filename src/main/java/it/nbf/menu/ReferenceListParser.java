/*
 * Turns one reply document into Reference entries and paging counters, with all the work done
 * inside the constructor. It needs a single HostData block whose HD_stato is 0, then a single
 * ApplicationData block whose AD_stato is 0; a nonzero status fills hostError or appError instead.
 * Entries are appended to the caller's list, which the parser then keeps and exposes, so new
 * entries go after any already in that list.
 */
package it.nbf.menu;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReferenceListParser {
    /**
     * Counters start at block 0 with nextBlock 1 and keep these values when the reply has no
     * usable ApplicationData.
     */
    private Integer recordTotal = 0;
    private Integer blockTotal = 0;
    private Integer block = 0;
    private Integer recordsInBlock = 0;
    private Integer nextBlock = 1;
    private String appError = "";
    private String hostError = "";
    /**
     * Replaced by the caller's list whenever HD_stato is 0, even if ApplicationData is missing or
     * reports an error.
     */
    private List<Reference> references = new LinkedList();
    private SharedPreferences preferences;

    public String getHostError() {
        return this.hostError;
    }

    public String getAppError() {
        return this.appError;
    }

    public List<Reference> getReferences() {
        return this.references;
    }

    public Integer getNextBlock() {
        return this.nextBlock;
    }

    public Integer getRecordsInBlock() {
        return this.recordsInBlock;
    }

    public ReferenceListParser(Document document, MenuActivity menuActivity, List<Reference> pReferences) {
        String errorCode;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(menuActivity);
        NodeList hostDataNodes = document.getElementsByTagName("HostData");
        XmlHelper hostXmlHelper = new XmlHelper();

        // With no HostData or more than one, nothing is parsed and both error strings stay empty.
        if (hostDataNodes.getLength() == 1) {
            Element hostData = (Element) hostDataNodes.item(0);
            if (hostXmlHelper.getValue(hostData, "HD_stato").equals("0")) {
                NodeList appDataNodes = document.getElementsByTagName("ApplicationData");
                XmlHelper appXmlHelper = new XmlHelper();
                if (appDataNodes.getLength() == 1) {
                    Element appData = (Element) appDataNodes.item(0);
                    if (appXmlHelper.getValue(appData, "AD_stato").equals("0")) {
                        // parseInt throws NumberFormatException if a counter is not a plain
                        // integer, which aborts the constructor.
                        this.recordTotal = Integer.parseInt(appXmlHelper.getValue(appData, "AD_numrecordtot"));
                        this.blockTotal = Integer.parseInt(appXmlHelper.getValue(appData, "AD_numblocchitot"));
                        this.block = Integer.parseInt(appXmlHelper.getValue(appData, "AD_numblocco"));
                        this.recordsInBlock = Integer.parseInt(appXmlHelper.getValue(appData, "AD_numrecordblocco"));
                        // Derived from the current block only; it is not checked against
                        // blockTotal.
                        this.nextBlock = this.block + 1;
                        NodeList referenceListNodes = appData.getElementsByTagName("AD_ArrayOf_referenzelist");
                        if ((referenceListNodes.getLength() > 0) && (referenceListNodes.item(0).hasChildNodes())) {
                            Node node = referenceListNodes.item(0).getFirstChild();
                            while (node != null) {
                                // Type 1 is an element node, so text and whitespace between
                                // entries are skipped.
                                if (node.getNodeType() == 1) {
                                    Element referenceElement = (Element) node;
                                    // Entries with an empty AD_idcard are dropped, and each kept
                                    // entry is flagged S.
                                    if (!appXmlHelper.getValue(referenceElement, "AD_idcard").equals("")) {
                                        pReferences.add(new Reference(appXmlHelper.getValue(referenceElement, "AD_idcard"),
                                                appXmlHelper.getValue(referenceElement, "AD_clientedescr"),
                                                appXmlHelper.getValue(referenceElement, "AD_cell"),
                                                appXmlHelper.getValue(referenceElement, "AD_email"),
                                                appXmlHelper.getValue(referenceElement, "AD_foglia"),
                                                "S"));
                                    }
                                }
                                node = node.getNextSibling();
                            }
                        }
                        // Placeholder entry signalling that more records can be loaded
                        if ((pReferences.size() > 0) && (pReferences.size() < this.recordTotal.intValue())) {
                            pReferences.add(new Reference("", "", "", "", "", "N"));
                        }
                    } else {
                        this.appError = appXmlHelper.getValue(appData, "AD_descr");
                    }
                }
                this.references = pReferences;
            } else {
                // Joins HD_descr, a newline and the lbl_errhd text, which is looked up by name in
                // the app's package.
                this.hostError = (hostXmlHelper.getValue(hostData, "HD_descr") + "\n " + menuActivity.getString(menuActivity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", menuActivity.getApplicationContext().getPackageName())));
                // Takes the absolute status value and left-pads it with zeros to four characters:
                // -12 becomes 0012, so hostError ends with 0012).
                errorCode = String.format(
                        "%4s",
                        new Object[]{
                                Integer.valueOf(Math.abs(Integer.parseInt(hostXmlHelper.getValue(hostData, "HD_stato"))))
                        }
                ).replace(' ', '0');
                errorCode = String.format("%4s", new Object[]{errorCode});
                this.hostError = this.hostError + errorCode + ")";
            }
        }
    }
}
