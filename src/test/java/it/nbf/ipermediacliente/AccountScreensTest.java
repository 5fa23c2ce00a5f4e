/*
 * Drives the account screens end to end. Each test logs in, reaches a screen through the slide
 * menu and launches it under Robolectric, then checks what the screen shows once its replies have
 * arrived. The list and tap helpers cover the paged lists, whose last row is an "N" marker that
 * loads the next block when tapped.
 */
package it.nbf.ipermediacliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.menu.Movimento;

import java.time.Duration;

import org.junit.Test;

public class AccountScreensTest extends AppTestBase {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity screen, int rows) {
        ListView list = screen.findViewById(R.id.frame_list);
        // Waits for the exact row count, not just a non-empty adapter, because rows from a reply
        // appear only after background work and the main looper have run.
        settle(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static void tap(ListView list, int position) {
        // Builds the row view through the adapter first, so the item click receives a real view,
        // as a tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private <T extends Activity> T open(String label, Class<T> type) {
        Intent intent = openFromMenu(label);
        // Asserting the target class before launching makes a menu entry wired to the wrong screen
        // fail here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    @Test
    public void cardShowsTheFreshBalanceAndFlipsToItsCode() {
        Intent intent = openFromMenu("La mia carta");
        // Set after the menu intent is taken but before launch, so the screen starts with the
        // earlier balance, 125,50 €, and its own refresh then brings 99,90 €.
        server.setCardBalance("mario", "99,90");
        CardDetailActivity card = launch(CardDetailActivity.class, intent);
        View balance = card.findViewById(R.id.card_imgSaldo);
        assertEquals("125,50 €", balance.getContentDescription());
        settle(() -> "99,90 €".equals(balance.getContentDescription()));
        assertEquals("Punti al 02/12/2026: 340", text(card, R.id.card_txtPunti));

        View front = card.findViewById(R.id.card_imgFront);
        View back = card.findViewById(R.id.card_layoutRetro);
        View code = card.findViewById(R.id.card_imgCode);
        // The code image accepts taps only while the back side shows: false before the flip, true
        // after it, and false again after flipping back.
        assertFalse(code.isClickable());
        front.performClick();
        // Two seconds of looper time let the flip finish before the visibilities are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, front.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals("12800012000000345186", text(card, R.id.card_txtIdcard));
        assertTrue(code.isClickable());
        code.performClick();
        Intent qr = shadowOf(card).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("12800012000000345186", qr.getStringExtra("CODICE"));

        back.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.GONE, back.getVisibility());
        assertFalse(code.isClickable());
    }

    @Test
    public void cardRefreshErrorIsShownAndTheStoredBalanceStays() {
        Intent intent = openFromMenu("La mia carta");
        // The wrong password is stored after login, so only the screen's own refresh is rejected,
        // and the balance shown must stay the one the screen started with.
        prefs.edit().putString("pref_password", "sbagliata").commit();
        CardDetailActivity card = launch(CardDetailActivity.class, intent);
        assertEquals("Utente o password errati", alertMessage());
        assertEquals("125,50 €", card.findViewById(R.id.card_imgSaldo).getContentDescription());
    }

    @Test
    public void movementsListTheFirstBlockAndLoadMoreAppends() {
        MovimentoActivity movements = open("Movimenti", MovimentoActivity.class);
        // Six rows are five movements plus the "N" marker at position 5.
        ListView list = list(movements, 6);
        assertEquals("N", ((Movimento) list.getAdapter().getItem(5)).getHasData());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("€ 45,90", ((TextView) row.findViewById(R.id.movimentorow_txtMovImporto)).getText().toString());
        assertEquals(Color.parseColor("#FF0000"), ((TextView) row.findViewById(R.id.movimentorow_txtMovImporto)).getCurrentTextColor());
        // Tapping the marker asks for the next block. Afterwards there are seven rows, and
        // position 5, where the marker stood, holds a movement.
        tap(list, 5);
        list = list(movements, 7);
        row = list.getAdapter().getView(6, null, list);
        assertEquals("Bonus benvenuto", ((TextView) row.findViewById(R.id.movimentorow_txtMovCausale)).getText().toString());
        assertEquals(Color.parseColor("#008000"), ((TextView) row.findViewById(R.id.movimentorow_txtMovImporto)).getCurrentTextColor());
        // Its amount is expected as the bare "200", without the "€ " prefix seen on row 0.
        row = list.getAdapter().getView(5, null, list);
        assertEquals("200", ((TextView) row.findViewById(R.id.movimentorow_txtMovImporto)).getText().toString());
    }

    @Test
    public void referencesListTheFirstBlockAndLoadMoreAppends() {
        ReferenzeActivity references = open("Amici presentati", ReferenzeActivity.class);
        // Paging works as for the movements: five references and the marker, whose flag is read
        // here through NoteItem.
        ListView list = list(references, 6);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Luca Verdi", ((TextView) row.findViewById(R.id.notelistrow_txtDescr)).getText().toString());
        assertEquals("N", ((NoteItem) list.getAdapter().getItem(5)).getNoteFlag());
        tap(list, 5);
        list = list(references, 7);
        row = list.getAdapter().getView(6, null, list);
        assertEquals("Davide Grigi", ((TextView) row.findViewById(R.id.notelistrow_txtDescr)).getText().toString());
    }

    @Test
    public void referencesWithAnInvalidTextColourStillShowTheirRows() {
        Intent intent = openFromMenu("Amici presentati");
        // An unparseable text colour is stored before launch; the rows must still render with
        // their descriptions.
        prefs.edit().putString("pref_fc02", "verde").commit();
        ListView list = list(launch(ReferenzeActivity.class, intent), 6);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Luca Verdi", ((TextView) row.findViewById(R.id.notelistrow_txtDescr)).getText().toString());
    }

    @Test
    public void infoShowsTheCreditsOfTheLogin() {
        InfoActivity info = open("Info", InfoActivity.class);
        assertEquals("Informazioni", text(info, R.id.frame_txtTitle));
        assertEquals("Ipermedia cliente 1.0", text(info, R.id.info_lblDescr1));
        assertEquals("Tutti i diritti riservati", text(info, R.id.info_lblDescr3));
    }

    @Test
    public void namedOnlyScreensOpenWithTheirTitles() {
        // Each of these screens is checked only for the title it shows.
        assertEquals("Mappa dei negozi", text(open("Mappa", MappaActivity.class), R.id.frame_txtTitle));
        assertEquals("Invita un amico", text(open("Invita un amico", AmicoActivity.class), R.id.frame_txtTitle));
        assertEquals("Catalogo premi", text(open("Premi", PremioActivity.class), R.id.frame_txtTitle));
    }
}
