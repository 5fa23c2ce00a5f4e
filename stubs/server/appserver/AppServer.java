/*
 * Replacement of the app's App-Server, for tests and the start command: a small HTTP server on
 * 127.0.0.1 that answers POST /hostapp.op from its data file (appserver/data.xml) and serves the
 * pictures that its replies name (GET /img/NAME, as application/octet-stream).
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AppServer {
    private final HttpServer http;
    private final Document data;
    private final List<Element> users = new ArrayList<Element>();
    /** Whether SIGNUPREG logs the new user in; the data file sets it, a test may change it. */
    public boolean autoLogin;

    private AppServer() throws Exception {
        InputStream in = AppServer.class.getResourceAsStream("/appserver/data.xml");
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        for (Element user : children(section("users"))) users.add(user);
        autoLogin = section("SIGNUPREG").getAttribute("autologin").equals("S");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/hostapp.op", this::answer);
        http.createContext("/img/", this::picture);
        http.start();
    }

    public static AppServer start() throws Exception {
        return new AppServer();
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String url() {
        return base() + "/hostapp.op";
    }

    public void stop() {
        http.stop(0);
    }

    /** Changes the money balance of a user's card, as a purchase at the till would. */
    public synchronized void setCardBalance(String login, String balance) {
        for (Element child : children(findUser("AD_UTE_login", login))) {
            if (child.getTagName().equals("AD_CRD_saldor")) child.setTextContent(balance);
        }
    }

    // ---------------------------------------------------------------- data helpers

    private Element section(String name) {
        return (Element) data.getDocumentElement().getElementsByTagName(name).item(0);
    }

    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) list.add((Element) n);
        }
        return list;
    }

    static String value(Element parent, String tag) {
        for (Element child : children(parent)) {
            if (child.getTagName().equals(tag)) return child.getTextContent();
        }
        return "";
    }

    private Element findUser(String tag, String wanted) {
        for (Element user : users) {
            if (!wanted.equals("") && value(user, tag).equalsIgnoreCase(wanted)) return user;
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private void picture(HttpExchange exchange) throws java.io.IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/".length());
        InputStream in = name.contains("/") ? null : AppServer.class.getResourceAsStream("/appserver/img/" + name);
        if (in == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = in.readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void answer(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        byte[] reply;
        try {
            reply = reply(form).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            reply = ("<Response><HostData><HD_stato>-99</HD_stato><HD_descr>" + e + "</HD_descr></HostData></Response>")
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** One reply: the envelope, then what the operation puts in ApplicationData. */
    synchronized String reply(Map<String, String> form) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element response = doc.createElement("Response");
        doc.appendChild(response);
        Element host = add(doc, response, "HostData", null);
        add(doc, host, "HD_stato", "0");
        add(doc, host, "HD_descr", "");
        Element app = add(doc, response, "ApplicationData", null);
        Element state = add(doc, app, "AD_stato", "0");
        Element descr = add(doc, app, "AD_descr", "");
        String error = operation(form.getOrDefault("ope", ""), form, doc, app);
        if (error != null) {
            state.setTextContent("1");
            descr.setTextContent(error);
        }
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString().replace("{base}", base());
    }

    static Element add(Document doc, Element parent, String tag, String text) {
        Element element = doc.createElement(tag);
        if (text != null) element.setTextContent(text);
        parent.appendChild(element);
        return element;
    }

    private void copyChildren(Document doc, Element from, Element to) {
        for (Element child : children(from)) to.appendChild(doc.importNode(child, true));
    }

    /** Fills ApplicationData; returns the application error, or null. */
    private String operation(String ope, Map<String, String> form, Document doc, Element app) {
        String user = form.getOrDefault("user", "");
        String pwd = form.getOrDefault("pwd", "");
        if (ope.equals("LOGIN")) {
            Element found;
            if (form.getOrDefault("v01", "").equals("04")) {
                found = findUser("AD_CRD_idcard", form.getOrDefault("v02", ""));
                if (found == null) return "Carta non riconosciuta";
            } else {
                found = findUser("AD_UTE_login", user);
                if (found == null || !value(found, "AD_UTE_pwd").equals(pwd)) return "Utente o password errati";
            }
            copyChildren(doc, found, app);
            copyChildren(doc, section("LOGIN"), app);
            return null;
        }
        if (ope.equals("FORGOTPWD")) {
            Element found = findUser("AD_CLI_email", form.getOrDefault("v01", "").trim());
            if (found == null) return "Indirizzo e-mail non registrato";
            add(doc, app, "AD_titolo", "Recupero password");
            add(doc, app, "AD_testo", "La password è stata inviata a " + value(found, "AD_CLI_email"));
            return null;
        }
        if (ope.equals("SIGNUPLIST")) {
            copyChildren(doc, section("SIGNUPLIST"), app);
            return null;
        }
        if (ope.equals("SIGNUPREG")) {
            return register(form, doc, app);
        }
        if (ope.equals("NEWSLIST")) {
            String filter = "";
            for (int i = 5; i >= 1; i--) if (form.getOrDefault("v0" + i, "").equals("S")) filter = "0" + i;
            List<Element> posts = new ArrayList<Element>();
            for (Element post : children(section("NEWSLIST"))) {
                if (filter.equals("") || ("|" + post.getAttribute("filtri") + "|").contains("|" + filter + "|")) posts.add(post);
            }
            if (posts.isEmpty()) return "Nessuna news per questo filtro";
            page(doc, app, ope, posts, form, 5);
            return null;
        }
        if (ope.equals("COUPONLIST")) {
            page(doc, app, ope, children(section("COUPONLIST")), form, 5);
            return null;
        }
        if (ope.equals("COUPONGET")) {
            for (Element info : children(section("COUPONGET"))) {
                if (info.getAttribute("coupon").equals(form.getOrDefault("v01", ""))) {
                    copyChildren(doc, info, app);
                    return null;
                }
            }
            return "Coupon non trovato";
        }
        if (ope.equals("PDVLIST")) {
            return pointsOfSale(form, doc, app);
        }
        Element account = findUser("AD_UTE_login", user);
        if (account == null || !value(account, "AD_UTE_pwd").equals(pwd)) return "Utente o password errati";
        if (ope.equals("CARD")) {
            for (Element child : children(account)) {
                if (child.getTagName().startsWith("AD_CRD_")) app.appendChild(doc.importNode(child, true));
            }
            return null;
        }
        if (ope.equals("MOVLIST") || ope.equals("REFERENZELIST")) {
            List<Element> records = new ArrayList<Element>();
            for (Element record : children(section(ope))) {
                if (record.getAttribute("user").equalsIgnoreCase(user)) records.add(record);
            }
            page(doc, app, ope, records, form, 5);
            return null;
        }
        return "Operazione " + ope + " non prevista";
    }

    /** PDVLIST: v02 searches name and city, v04=S keeps the user's favourites, v03=S the ones within 50 km, nearest first. */
    private String pointsOfSale(Map<String, String> form, Document doc, Element app) {
        String search = form.getOrDefault("v02", "").toLowerCase();
        List<Element> found = new ArrayList<Element>();
        for (Element pdv : children(section("PDVLIST"))) {
            if (!search.equals("") && !(value(pdv, "AD_ragsoc") + " " + value(pdv, "AD_citta")).toLowerCase().contains(search)) continue;
            if (form.getOrDefault("v04", "").equals("S") && !pdv.getAttribute("preferito").equalsIgnoreCase(form.getOrDefault("user", ""))) continue;
            found.add(pdv);
        }
        if (form.getOrDefault("v03", "").equals("S")) {
            double lat = Double.parseDouble(form.getOrDefault("lat", "0"));
            double lon = Double.parseDouble(form.getOrDefault("lon", "0"));
            found.removeIf(pdv -> distanceKm(lat, lon, pdv) > 50);
            found.sort((a, b) -> Double.compare(distanceKm(lat, lon, a), distanceKm(lat, lon, b)));
        }
        if (found.isEmpty()) return "Nessun punto vendita trovato";
        page(doc, app, "PDVLIST", found, form, 5);
        return null;
    }

    private static double distanceKm(double lat, double lon, Element pdv) {
        double lat2 = Math.toRadians(Double.parseDouble(value(pdv, "AD_lat")));
        double lat1 = Math.toRadians(lat);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(Double.parseDouble(value(pdv, "AD_lon")) - lon);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Puts the block nbloc of the records, with the paging tags of the list replies. */
    private void page(Document doc, Element app, String ope, List<Element> records, Map<String, String> form, int size) {
        int block = Math.max(1, Integer.parseInt(form.getOrDefault("nbloc", "1")));
        int from = Math.min(records.size(), (block - 1) * size);
        int to = Math.min(records.size(), from + size);
        add(doc, app, "AD_numrecordtot", Integer.toString(records.size()));
        add(doc, app, "AD_numblocchitot", Integer.toString((records.size() + size - 1) / size));
        add(doc, app, "AD_numblocco", Integer.toString(block));
        add(doc, app, "AD_numrecordblocco", Integer.toString(to - from));
        Element list = add(doc, app, "AD_ArrayOf_" + ope.toLowerCase(), null);
        for (Element record : records.subList(from, to)) {
            Element copy = add(doc, list, record.getTagName(), null);
            copyChildren(doc, record, copy);
        }
    }

    /** Checks the form values against the SIGNUPLIST fields and adds the user. */
    private String register(Map<String, String> form, Document doc, Element app) {
        String[] codes = form.getOrDefault("v03", "").split("\\|", -1);
        String[] values = form.getOrDefault("v04", "").split("\\|", -1);
        if (codes.length != values.length) return "Dati di registrazione incompleti";
        Map<String, String> given = new HashMap<String, String>();
        for (int i = 0; i < codes.length; i++) given.put(codes[i].toUpperCase(), values[i].trim());
        Element fields = (Element) section("SIGNUPLIST").getElementsByTagName("AD_ArrayOf_signuplist").item(0);
        for (Element field : children(fields)) {
            String code = value(field, "AD_codcampo").toUpperCase();
            if (value(field, "AD_obbligatorio").equals("S") && given.getOrDefault(code, "").equals("")) {
                return "Il campo " + value(field, "AD_nomecampo") + " è obbligatorio";
            }
        }
        String login = given.getOrDefault("ANUTENTE#LOGIN", "");
        String email = given.getOrDefault("ANCLIENTE#EMAIL", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "Indirizzo e-mail non valido";
        if (findUser("AD_UTE_login", login) != null) return "Utente già registrato";
        if (findUser("AD_CLI_email", email) != null) return "Indirizzo e-mail già registrato";
        Element user = data.createElement("user");
        add(data, user, "AD_UTE_login", login);
        add(data, user, "AD_UTE_pwd", given.getOrDefault("ANUTENTE#PWD", ""));
        add(data, user, "AD_CLI_email", email);
        add(data, user, "AD_CLI_clientedescr", (given.getOrDefault("ANCLIENTE#NOME", "") + " " + given.getOrDefault("ANCLIENTE#COGNOME", "")).trim());
        add(data, user, "AD_CLI_citta", given.getOrDefault("ANCLIENTE#CITTA", ""));
        users.add(user);
        add(doc, app, "AD_autologin", autoLogin ? "S" : "N");
        add(doc, app, "AD_UTE_login", login);
        add(doc, app, "AD_UTE_pwd", value(user, "AD_UTE_pwd"));
        copyChildren(doc, section("SIGNUPREG"), app);
        return null;
    }
}
