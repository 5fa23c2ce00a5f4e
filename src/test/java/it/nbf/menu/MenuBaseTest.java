/*
 * Robolectric tests of MenuActivity's slide menu, its navigation, the XML reply parsers, the
 * coupon code check and the double-back exit. Before each test a new activity is built. The menu
 * tests save a menu_data list of one header row and two entries, build a SlideMenu over it and
 * read row labels through the list adapter. The parser tests build an in-memory Response document
 * and expect AuthData, ConfigLoader and ReferenceListParser to report its host and application
 * errors in the same way.
 */
package it.nbf.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.slidemenu.ResourceIds;
import it.nbf.slidemenu.SlideMenu;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class MenuBaseTest {
    private MenuActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // showMenu builds the slide menu over it.
        activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /**
     * Every row shares section S1, Servizi. Only the action, label, offline flag and layout type
     * vary. The title becomes "Titolo " + label, and the six params p1..p6 are what the tap test
     * reads back as PARAM01..PARAM06.
     */
    private static MenuItem2 entry(String action, String label, String offline, String layoutType) {
        return new MenuItem2("S1", "Servizi", action, label, "Titolo " + label, "", "", offline,
                "p1", "p2", "p3", "p4", "p5", "p6", layoutType);
    }

    /** Writes menu_data as the launcher does and builds the slide menu of the activity from it. */
    private ListView showMenu(MenuItem2... more) {
        ArrayList<MenuItem2> rows = new ArrayList<MenuItem2>();
        // The row with an empty action and label is the one expected to show as the header SERVIZI
        // at position 0. Its offline flag is S, so the offline test still counts it.
        rows.add(entry("", "", "S", "S"));
        // Home is not offline (N) and Contatti is (S). The offline test relies on this split to
        // expect the header plus Contatti only.
        rows.add(entry("HOME", "Home", "N", "N"));
        rows.add(entry("CONTACTS", "Contatti", "S", "N"));
        // Extra rows go after the three fixed ones, so the first extra row sits at position 3.
        for (MenuItem2 row : more) rows.add(row);
        activity.saveMenuItems("menu_data", rows);
        SlideMenu menu = new SlideMenu(activity);
        menu.init(activity, R.menu.activity_menu, activity, 1000, "#263238", "#546E7A");
        activity.populateMenu(menu, "#263238", null);
        menu.show("#263238", "#546E7A");
        // Runs the tasks queued on the main looper, so the list is read only after that work is
        // done.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(ResourceIds.ViewIds.slideMenu_listView);
    }

    private static String label(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row. The label can then be read for
        // any position, whether or not the ListView has attached that row.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(ResourceIds.ViewIds.slideMenuItem_label)).getText().toString();
    }

    @Test
    public void slideMenuShowsSectionHeaderAndEntriesFromMenuData() {
        ListView list = showMenu();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("SERVIZI", label(list, 0));
        assertEquals("Home", label(list, 1));
        assertEquals("Contatti", label(list, 2));
    }

    @Test
    public void offlineMenuShowsOnlyOfflineEntries() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device looks offline to the activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView list = showMenu();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Contatti", label(list, 1));
    }

    @Test
    public void tapOnEntryOpensItsScreenWithTitleAndParams() {
        ListView list = showMenu();
        ListAdapter adapter = list.getAdapter();
        // Position 1 is Home. performItemClick calls the list's item-click listener as a tap
        // would.
        list.performItemClick(adapter.getView(1, null, list), 1, adapter.getItemId(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("it.nbf.ipermediacliente.HomeActivity", next.getComponent().getClassName());
        assertEquals("Titolo Home", next.getStringExtra("TITOLO"));
        // The extra keys are built as "PARAM0" + i, giving PARAM01 to PARAM06 for p1 to p6.
        for (int i = 1; i <= 6; i++) assertEquals("p" + i, next.getStringExtra("PARAM0" + i));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnEntryWithoutScreenKeepsTheMenu() {
        // The extra row has the action home in lower case. The test expects this action to open no
        // screen, so the activity must not finish.
        ListView list = showMenu(entry("home", "Home minuscolo", "N", "N"));
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(3, null, list), 3, adapter.getItemId(3));
        assertFalse(activity.isFinishing());
    }

    private static Document xml(String hostState, String appState) throws Exception {
        // By default the reply carries an empty reference list element.
        return xml(hostState, appState, "<AD_ArrayOf_referenzelist/>");
    }

    private static Document xml(String hostState, String appState, String list) throws Exception {
        String text = "<Response><HostData><HD_stato>" + hostState + "</HD_stato><HD_descr>Host fermo</HD_descr></HostData>"
                + "<ApplicationData><AD_stato>" + appState + "</AD_stato><AD_descr>Password errata</AD_descr>"
                + "<AD_numrecordtot>0</AD_numrecordtot><AD_numblocchitot>0</AD_numblocchitot><AD_numblocco>1</AD_numblocco>"
                + "<AD_numrecordblocco>0</AD_numrecordblocco>" + list + "</ApplicationData></Response>";
        // Each call parses a new document from the text, so no parser can see another parser's DOM
        // changes.
        return new XmlHelper().parseDocument(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void parsersReportHostError() throws Exception {
        Document doc = xml("-12", "0");
        // Host state -12 is expected as the HD_descr text, a newline and a space, the lbl_errhd
        // string, then 0012).
        String expected = "Host fermo\n " + activity.getString(R.string.lbl_errhd) + "0012)";
        assertEquals(expected, new AuthData(doc, activity).getHostError());
        assertEquals(expected, new ConfigLoader(doc, activity).getHostError());
        assertEquals(expected, new ReferenceListParser(doc, activity, new LinkedList<Reference>()).getHostError());
    }

    @Test
    public void parsersReportApplicationError() throws Exception {
        Document doc = xml("0", "3");
        assertEquals("Password errata", new AuthData(doc, activity).getApplicationError());
        assertEquals("Password errata", new ConfigLoader(doc, activity).getApplicationError());
        ReferenceListParser parser = new ReferenceListParser(doc, activity, new LinkedList<Reference>());
        assertEquals("Password errata", parser.getAppError());
        // With HD_stato 0 the host error is expected to be an empty string, not null.
        assertEquals("", parser.getHostError());
    }

    @Test
    public void referenceReplyWithoutListHasNoReferences() throws Exception {
        LinkedList<Reference> references = new LinkedList<Reference>();
        // An empty list argument drops the AD_ArrayOf_referenzelist element entirely. With
        // AD_numblocco 1 the parser is still expected to point at block 2.
        ReferenceListParser parser = new ReferenceListParser(xml("0", "0", ""), activity, references);
        assertEquals(0, references.size());
        assertEquals(2, (int) parser.getNextBlock());
    }

    @Test
    public void couponCodeChecksums() {
        // One accepted code is followed by three rejected variants: a changed third digit, a
        // changed last digit, and the same code one digit short.
        assertTrue(activity.isValidCode("12800012000000345186"));
        assertFalse(activity.isValidCode("12900012000000345186"));
        assertFalse(activity.isValidCode("12800012000000345187"));
        assertFalse(activity.isValidCode("1280001200000034518"));
    }

    @Test
    public void backTwiceLeavesOnceShowsHint() throws Exception {
        // setLong(null, …) works only on a static field, so the value outlives the activity. It is
        // reset to 0 so that the first call below counts as a first press.
        Field last = MenuActivity.class.getDeclaredField("lastBackTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        // The first press should only show the msg_alert_exit toast. The second, made at once,
        // should finish the activity.
        activity.exitOnDoubleBack();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.msg_alert_exit), ShadowToast.getTextOfLatestToast());
        activity.exitOnDoubleBack();
        assertTrue(activity.isFinishing());
    }
}
