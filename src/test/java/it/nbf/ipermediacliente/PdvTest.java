/*
 * Robolectric tests of the points-of-sale list and its detail screen: load-more paging, the
 * favourites and nearby filters, free-text search, and the round trip to a detail screen and back.
 * openList opens the list through the menu, list waits for an exact row count, and name reads a
 * row's company name. The nearby test grants location permissions and sets a last known network
 * location before the activity is built, so a position is already available when the filter is
 * pressed.
 */
package it.nbf.ipermediacliente;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.menu.PdvItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PdvTest extends AppTestBase {

    private PdvActivity openList() {
        Intent intent = openFromMenu("Punti vendita");
        assertEquals(PdvActivity.class.getName(), intent.getComponent().getClassName());
        return launch(PdvActivity.class, intent);
    }

    private static ListView list(PdvActivity pdv, int rows) {
        ListView list = pdv.findViewById(R.id.lst_pdv);
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static String name(ListView list, int position) {
        return ((PdvItem) list.getAdapter().getItem(position)).getCompanyName();
    }

    @Test
    public void allPointsOfSaleWithLoadMore() {
        PdvActivity pdv = openList();
        ListView list = list(pdv, 6);
        // The sixth row has type N. Clicking it appends two rows, so the list grows from 6 to 8.
        assertEquals("N", ((PdvItem) list.getAdapter().getItem(5)).getRowType());
        list.performItemClick(null, 5, 5);
        list = list(pdv, 8);
        assertEquals("Ipermedia Imola", name(list, 7));
    }

    @Test
    public void favouritesFilterKeepsTheUsersFavourites() {
        PdvActivity pdv = openList();
        list(pdv, 6);
        // The second filter leaves three rows, with the expected name at position 1.
        pdv.findViewById(R.id.pdv_btnFiltro2).performClick();
        ListView list = list(pdv, 3);
        assertEquals("Ipermedia Casalecchio", name(list, 1));
    }

    @Test
    public void nearbyFilterGivesTheNearestFirst() {
        // Permissions and the last known location are set before buildActivity, so both are in
        // place before the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(44.36);
        here.setLongitude(11.70);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Keeps the ActivityController instead of using launch, so the test can pause the screen
        // later.
        ActivityController<PdvActivity> screen = Robolectric.buildActivity(PdvActivity.class, openFromMenu("Punti vendita")).setup();
        PdvActivity pdv = screen.get();
        list(pdv, 6);
        pdv.findViewById(R.id.pdv_btnFiltro3).performClick();
        ListView list = list(pdv, 4);
        assertEquals("Ipermedia Imola", name(list, 0));
        // The nearby search stores the latitude it used in preferences under s_lat, as text.
        assertEquals("44.36", prefs.getString("s_lat", ""));
        // A second press of the same filter still gives four rows, so repeated presses do not add
        // rows.
        pdv.findViewById(R.id.pdv_btnFiltro3).performClick();
        list(pdv, 4);
        screen.pause();
        // After pause no location update listeners may remain registered, even though the filter
        // was pressed twice.
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void searchTextNarrowsTheList() {
        PdvActivity pdv = openList();
        list(pdv, 6);
        ((EditText) pdv.findViewById(R.id.pdv_txtSearchText)).setText("milano");
        pdv.findViewById(R.id.pdv_btnSearch).performClick();
        ListView list = list(pdv, 2);
        assertEquals("Ipermedia Milano Duomo", name(list, 0));
    }

    @Test
    public void rowOpensTheDetailAndBackReturnsToTheList() {
        PdvActivity pdv = openList();
        ListView list = list(pdv, 6);
        // Clicking row 1 starts the detail screen. The test launches it with that same intent, so
        // its fields come from the chosen row.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(pdv).getNextStartedActivity();
        assertEquals(PdvDetailActivity.class.getName(), detail.getComponent().getClassName());
        PdvDetailActivity screen = launch(PdvDetailActivity.class, detail);
        assertEquals("Punto vendita", ((TextView) screen.findViewById(R.id.pdvdettaglio_txtTitle)).getText().toString());
        assertEquals("Ipermedia Bologna Fiera", ((TextView) screen.findViewById(R.id.pdvdettaglio_txtRagsoc)).getText().toString());
        assertEquals("40127 Bologna (BO)", ((TextView) screen.findViewById(R.id.pdvdettaglio_txtCitta)).getText().toString());
        screen.findViewById(R.id.pdvdettaglio_btnChiama).performClick();
        // The call button starts an intent whose data is a tel: URI built from the shop's number.
        assertEquals("tel:052123456", shadowOf(screen).getNextStartedActivity().getDataString());
        // Back must start PdvActivity again with its title and a PARAM03 extra, not just finish
        // the detail screen.
        screen.onBackPressed();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(PdvActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Punti vendita", back.getStringExtra("TITOLO"));
        assertEquals("00|01|02", back.getStringExtra("PARAM03"));
    }
}
