/*
 * Tests the coupon screens: the paged list reached from the slide menu, the detail and info
 * screens opened with intent extras, the option dialog and the code pictures. Most tests log in
 * first, then launch a screen directly with the extras a row tap would give it and wait through
 * settle for its replies.
 */
package it.nbf.ipermediacliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.menu.Coupon;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class CouponTest extends AppTestBase {
    /**
     * The code of the television coupon. Several tests pass it as the CODICE extra and expect it
     * back in the intents that are started.
     */
    private static final String TV_CODE = "13800034000000101236";

    private CouponActivity openCoupons() {
        Intent intent = openFromMenu("Coupon");
        assertEquals(CouponActivity.class.getName(), intent.getComponent().getClassName());
        return launch(CouponActivity.class, intent);
    }

    private static ListView list(CouponActivity coupons, int rows) {
        ListView list = coupons.findViewById(R.id.lst_coupon);
        // Tolerates an adapter that is not yet set, then waits for the exact row count.
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listLoadsMoreOnTheLastRow() {
        CouponActivity coupons = openCoupons();
        ListView list = list(coupons, 6);
        // Five coupons plus the "N" marker at position 5. Tapping the marker loads the next block,
        // and its coupon ends up at position 6.
        assertEquals("N", ((Coupon) list.getAdapter().getItem(5)).getStatus());
        list.performItemClick(null, 5, 5);
        list = list(coupons, 7);
        assertEquals("Garanzia estesa", ((Coupon) list.getAdapter().getItem(6)).getTitle());
    }

    @Test
    public void recycledRowsShowTheirOwnCoupon() {
        ListView list = list(openCoupons(), 6);
        // Row 2 hides its city. Row 3 is then built into that same view, so it must show the city
        // again, and row 5 built into it must replace row 3's title.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.couponrow_txtCittaProv).getVisibility());
        row = list.getAdapter().getView(3, row, list);
        assertEquals("Lavatrice 9 kg", ((TextView) row.findViewById(R.id.couponrow_txtTitolo)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.couponrow_txtCittaProv).getVisibility());
        row = list.getAdapter().getView(5, row, list);
        assertNotEquals("Lavatrice 9 kg", ((TextView) row.findViewById(R.id.couponrow_txtTitolo)).getText().toString());
    }

    @Test
    public void offlineCouponScreensCloseWithTheBackButton() {
        login("mario", "rossi1");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network leaves the screens with no connection; their back buttons must
        // still finish them.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent intent = new Intent().putExtra("CODICE", TV_CODE).putExtra("TITOLO", "Smart TV");
        CouponDetailActivity detail = launch(CouponDetailActivity.class, intent);
        detail.findViewById(R.id.coupondettaglio_btnIndietro).performClick();
        assertTrue(detail.isFinishing());
        CouponInfoActivity info = launch(CouponInfoActivity.class, intent);
        info.findViewById(R.id.couponinfo_btnIndietro).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void discountIsSizedInPixelsOnce() {
        login("mario", "rossi1");
        CouponDetailActivity screen = launch(CouponDetailActivity.class, new Intent().putExtra("CODICE", TV_CODE).putExtra("TIPO", "S").putExtra("PERCSCONTO", "20"));
        assertEquals(screen.dpToPx(21), ((TextView) screen.findViewById(R.id.coupondettaglio_txtCaratt2)).getTextSize(), 0.5);
    }

    @Test
    public void rowOpensDetailWithPricesOfTypeP() {
        CouponActivity coupons = openCoupons();
        ListView list = list(coupons, 6);
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(coupons).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(TV_CODE, detail.getStringExtra("CODICE"));
        assertEquals("P", detail.getStringExtra("TIPO"));
        CouponDetailActivity screen = launch(CouponDetailActivity.class, detail);
        // Prices are matched by pattern, so either decimal separator passes.
        assertTrue(text(screen, R.id.coupondettaglio_txtCaratt2).matches(".*599[.,]00"));
        assertTrue(text(screen, R.id.coupondettaglio_txtCaratt4).matches(".*499[.,]00"));
        screen.findViewById(R.id.coupondettaglio_btnInfo).performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(CouponInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(TV_CODE, info.getStringExtra("CODICE"));
    }

    @Test
    public void optionsDialogOpensTheBarcodeOfTheCoupon() {
        CouponActivity coupons = openCoupons();
        list(coupons, 6).performItemClick(null, 0, 0);
        CouponDetailActivity screen = launch(CouponDetailActivity.class, shadowOf(coupons).getNextStartedActivity());
        screen.findViewById(R.id.coupondettaglio_btnOption).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView options = dialog.getListView();
        // With no custom options the dialog lists the barcode and then the QR code, and item 0
        // opens BarcodeActivity with the coupon's code.
        assertEquals(2, options.getAdapter().getCount());
        assertEquals(screen.getString(R.string.lbl_mostrabarcode), ((TextView) options.getAdapter().getView(0, null, options)).getText().toString());
        assertEquals(screen.getString(R.string.lbl_mostraqrcode), ((TextView) options.getAdapter().getView(1, null, options)).getText().toString());
        shadowOf(dialog).clickOnItem(0);
        Intent barcode = shadowOf(screen).getNextStartedActivity();
        assertEquals(BarcodeActivity.class.getName(), barcode.getComponent().getClassName());
        assertEquals(TV_CODE, barcode.getStringExtra("CODICE"));
    }

    @Test
    public void customOptionsKeepTheirOwnIds() {
        login("mario", "rossi1");
        // Labels and ids are separated by "|" and given in QR-then-barcode order with ids 02 and
        // 01. The test ties the label shown at position 0 to the screen it opens, so each label
        // must stay with its own id whatever order the dialog uses.
        CouponDetailActivity screen = launch(CouponDetailActivity.class, new Intent().putExtra("CODICE", TV_CODE)
                .putExtra("PARAM02", "Mostra QR code|Mostra codice a barre").putExtra("PARAM03", "02|01"));
        screen.findViewById(R.id.coupondettaglio_btnOption).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView options = dialog.getListView();
        assertEquals("Mostra codice a barre", ((TextView) options.getAdapter().getView(0, null, options)).getText().toString());
        shadowOf(dialog).clickOnItem(0);
        assertEquals(BarcodeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoShowsTheSectionsOfTheCouponAsked() {
        login("mario", "rossi1");
        CouponInfoActivity info = launch(CouponInfoActivity.class, new Intent().putExtra("CODICE", TV_CODE).putExtra("TITOLO", "Smart TV"));
        // The sections come from a reply, so the test waits until the usage text is filled before
        // reading the others.
        settle(() -> !text(info, R.id.couponinfo_txtModalitaUtilizzo).equals(""));
        assertEquals("Smart TV 50 pollici", text(info, R.id.couponinfo_txtDescrTitle));
        assertEquals("dal 01/12/2026 al 31/12/2026", text(info, R.id.couponinfo_txtValiditaRitiro));
        assertEquals(View.VISIBLE, info.findViewById(R.id.couponinfo_txtLblCondizioni).getVisibility());
    }

    @Test
    public void infoOfUnknownCouponShowsTheError() {
        login("mario", "rossi1");
        launch(CouponInfoActivity.class, new Intent().putExtra("CODICE", "10000000000000000000"));
        // For an unknown code the screen must show the error text in an alert.
        assertEquals("Coupon non trovato", alertMessage());
    }

    /** Waits for the code picture and checks that it has both black bars and white space. */
    private static void assertDrawn(ImageView image) {
        // Waits until the image has a drawable before sampling it.
        settle(() -> image.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int black = 0;
        int white = 0;
        // Samples every third pixel in both directions, so a 300×300 bitmap gives 100×100 = 10,000
        // samples. Only exact black and exact white are counted; other shades are ignored.
        for (int x = 0; x < bitmap.getWidth(); x += 3) {
            for (int y = 0; y < bitmap.getHeight(); y += 3) {
                if (bitmap.getPixel(x, y) == Color.BLACK) black++;
                else if (bitmap.getPixel(x, y) == Color.WHITE) white++;
            }
        }
        // One pixel of each is enough, so a blank or all-black picture fails.
        assertTrue(black > 0 && white > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeAndBarcodeAreDrawn() {
        Intent intent = new Intent().putExtra("CODICE", TV_CODE).putExtra("TITOLO", "Smart TV");
        QRCodeActivity qr = launch(QRCodeActivity.class, intent);
        assertDrawn(qr.findViewById(R.id.qrcodecoupon_imgQRCode));
        // The 20-digit code is shown in five groups of four digits.
        assertEquals("1380 0034 0000 0010 1236", text(qr, R.id.barcodecoupon_txtQRCode));
        BarcodeActivity barcode = launch(BarcodeActivity.class, intent);
        assertDrawn(barcode.findViewById(R.id.barcodecoupon_imgBarcode));
    }
}
