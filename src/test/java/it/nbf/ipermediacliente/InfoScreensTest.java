/*
 * Robolectric tests of the read-only screens: the catalogue pager with its descriptions and page
 * indicator, the contacts screen, and the profile screen. The contacts screen is filled from
 * company values stored by login. Two contacts tests blank a single preference key after login and
 * check that only the matching line is hidden while the rest still shows. text reads a TextView's
 * content by id from any of these screens.
 */
package it.nbf.ipermediacliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class InfoScreensTest extends AppTestBase {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void catalogueShowsThePagesAndTheirDescriptions() {
        // openFromMenu takes a menu label and returns the intent the menu would start. Its target
        // class is asserted before the screen is launched.
        Intent intent = openFromMenu("Volantino");
        assertEquals(CatalogoActivity.class.getName(), intent.getComponent().getClassName());
        CatalogoActivity catalogue = launch(CatalogoActivity.class, intent);
        ViewPager pager = catalogue.findViewById(R.id.catalogo_viewPager);
        settle(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        // fakeDragBy needs a measured width, so the test first waits for one. A drag of minus the
        // full width moves one page forward, and the awaited condition is the second page's
        // description appearing.
        settle(() -> pager.getWidth() > 0);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth());
        pager.endFakeDrag();
        settle(() -> text(catalogue, R.id.catalogo_txtDescr1).equals("Saldi invernali"));
        assertEquals("Offerte valide fino al 15/01", text(catalogue, R.id.catalogo_txtDescr2));

        CirclePageIndicator indicator = catalogue.findViewById(R.id.catalogo_indicator);
        // With two pages the indicator draws two circles. After the drag the first is stroked and
        // the second filled, which marks page index 1 as current.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        assertEquals(2, shadowOf(canvas).getCirclePaintHistoryCount());
        assertEquals(Paint.Style.STROKE, shadowOf(canvas).getDrawnCircle(0).paint.getStyle());
        assertEquals(Paint.Style.FILL, shadowOf(canvas).getDrawnCircle(1).paint.getStyle());
    }

    @Test
    public void contactsShowTheCompanyOfTheLogin() {
        Intent intent = openFromMenu("Contatti");
        ContattiActivity contacts = launch(ContattiActivity.class, intent);
        assertEquals("Ipermedia S.p.A.", text(contacts, R.id.contatti_lblRagsoc));
        assertTrue(text(contacts, R.id.contatti_lblRecapiti).contains("Viale Europa 100\n40127 Bologna (BO)"));
        assertTrue(text(contacts, R.id.contatti_lblTel).contains("051-1234567"));
        assertEquals("info@ipermedia.example.it", text(contacts, R.id.contatti_lblEmail));
    }

    @Test
    public void contactsWithoutPhoneHideThatLine() {
        login("mario", "rossi1");
        // commit writes synchronously, so the blank phone value is stored before the screen is
        // launched and reads it.
        prefs.edit().putString("pref_aziendatel", "").commit();
        ContattiActivity contacts = launch(ContattiActivity.class, new Intent());
        assertEquals(View.GONE, contacts.findViewById(R.id.contatti_lblTel).getVisibility());
        // The fax line staying visible shows that only the phone line is hidden.
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.contatti_lblFax).getVisibility());
    }

    @Test
    public void contactsWithoutStreetShowTheRest() {
        login("mario", "rossi1");
        // Blanking only the street hides the whole address block, while company name, phone and
        // email are still shown.
        prefs.edit().putString("pref_aziendaindirizzo", "").commit();
        ContattiActivity contacts = launch(ContattiActivity.class, new Intent());
        assertEquals("Ipermedia S.p.A.", text(contacts, R.id.contatti_lblRagsoc));
        assertTrue(text(contacts, R.id.contatti_lblTel).contains("051-1234567"));
        assertEquals("info@ipermedia.example.it", text(contacts, R.id.contatti_lblEmail));
        assertEquals(View.GONE, contacts.findViewById(R.id.contatti_lblRecapiti).getVisibility());
    }

    @Test
    public void profileShowsTheCustomerOfTheLogin() {
        Intent intent = openFromMenu("Profilo");
        ProfileActivity profile = launch(ProfileActivity.class, intent);
        // The profile values come from the customer of the login made by openFromMenu.
        assertEquals("Il tuo profilo", text(profile, R.id.profile_txtTitle));
        assertEquals("Mario Rossi", text(profile, R.id.profile_txtNome));
        assertEquals("Milano", text(profile, R.id.profile_txtCitta));
        assertEquals("mario.rossi@example.it", text(profile, R.id.profile_txtEmail));
    }
}
