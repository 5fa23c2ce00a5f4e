/*
 * Each card value is read from the default preferences through card(), which appends the suffix
 * chosen once in onCreate. The screen therefore shows whatever the login or the last CARD reply
 * left under those keys. When a connection exists, handleDocument redraws the balances from the
 * same keys once ConfigLoader has parsed the reply.
 */
package it.nbf.ipermediacliente;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.nbf.menu.ConfigLoader;
import it.nbf.menu.ServerRequestTask;

import org.w3c.dom.Document;

/**
 * The loyalty card that the login stored: the front picture, which a tap turns to the back with
 * the card id and its code, the money balance drawn by renderPriceBitmap, the points and the
 * state. When online the card is asked again (CARD) and ConfigLoader stores the fresh balances.
 */
public class CardDetailActivity extends FramedActivity {
    private ImageView frontImage;
    private ImageView backImage;
    private ImageView codeImage;
    private RelativeLayout backLayout;
    /**
     * Either "" or "00", appended to every card key, so "pref_urlf" is read as "pref_urlf00" when
     * a card number was stored.
     */
    private String suffix;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrame(R.layout.carddetail_layout);
        // The login stores one card under the "00" keys, or under plain keys when the reply had
        // no AD_CRD_num.
        suffix = preferences.getString("pref_clientecardnum", "").equals("") ? "" : "00";
        frontImage = (ImageView) findViewById(R.id.card_imgFront);
        backImage = (ImageView) findViewById(R.id.card_imgRetro);
        codeImage = (ImageView) findViewById(R.id.card_imgCode);
        backLayout = (RelativeLayout) findViewById(R.id.card_layoutRetro);
        showPicture(frontImage, "pref_urlf");
        showPicture(backImage, "pref_urlr");

        TextView idText = (TextView) findViewById(R.id.card_txtIdcard);
        idText.setText(card("pref_clienteidcard"));
        // The id line appears only when pref_cardmostraid is exactly "S"; any other value, or
        // none, hides it.
        idText.setVisibility(card("pref_cardmostraid").equals("S") ? View.VISIBLE : View.GONE);
        final String codeKind = card("pref_cardtipocod");
        // As with the coupon options, "01" is a barcode and "02" a QR code.
        if (codeKind.equals("01") || codeKind.equals("02")) {
            codeImage.setImageResource(codeKind.equals("01") ? R.drawable.ic_barcodecoupon : R.drawable.ic_qrcode);
            codeImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(CardDetailActivity.this, codeKind.equals("01") ? BarcodeActivity.class : QRCodeActivity.class);
                    intent.putExtra("CODICE", card("pref_clienteidcard"));
                    // The code screen gets the card id and this screen's title; a missing TITOLO
                    // is passed on as "" rather than null.
                    intent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO") == null ? "" : getIntent().getStringExtra("TITOLO"));
                    startActivity(intent);
                }
            });
        } else {
            codeImage.setVisibility(View.GONE);
        }
        codeImage.setClickable(false);

        // Without "S" in pref_cardretro no tap listener is set, so the card stays on its front.
        if (card("pref_cardretro").equals("S")) {
            frontImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    flip(true);
                }
            });
            backLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    flip(false);
                }
            });
        }
        showBalances();

        checkConnection();
        // checkConnection rather than checkOnline: offline, the stored values stay on screen with
        // no alert and no request.
        if (online) task = new ServerRequestTask(this, "CARD").execute();
    }

    /**
     * Returns "" for a key that was never stored, so the callers can compare and concatenate
     * without null checks.
     */
    private String card(String key) {
        return preferences.getString(key + suffix, "");
    }

    private void showPicture(ImageView image, String key) {
        try {
            image.setImageBitmap(decodeStoredBitmap(card(key)));
        } catch (Exception e) {
            image.setImageResource(R.drawable.logo);
        }
    }

    /** Turns the shown side away; FlipStartListener then brings in the other one. */
    private void flip(boolean toBack) {
        View shown = toBack ? frontImage : backLayout;
        // The pivot is the shown view's centre, so a 600 by 380 pixel view pivots at (300, 190);
        // the angle runs from 0 to 90 degrees towards the back and from 0 to -90 towards the
        // front.
        Rotate3dAnimation rotation = new Rotate3dAnimation(0, toBack ? 90 : -90, shown.getWidth() / 2.0f, shown.getHeight() / 2.0f);
        rotation.setDuration(500);
        // Keeps the view at its end angle once the 500 ms are over, rather than snapping back to 0
        // degrees.
        rotation.setFillAfter(true);
        rotation.setAnimationListener(new FlipStartListener(toBack, frontImage, backImage, codeImage, backLayout));
        shown.startAnimation(rotation);
    }

    private void showBalances() {
        // Amount plus currency, with lbl_euro when pref_servimportovaluta is unset: a stored
        // balance "12.50" and currency "EUR" give "12.50 EUR".
        String balance = card("pref_clientesaldor") + " " + preferences.getString("pref_servimportovaluta", getString(R.string.lbl_euro));
        ImageView balanceImage = (ImageView) findViewById(R.id.card_imgSaldo);
        balanceImage.setImageBitmap(renderPriceBitmap(balance, false, ""));
        balanceImage.setContentDescription(balance);
        line(R.id.card_txtSaldo, getString(R.string.lbl_saldo) + " " + card("pref_clientedatalastr"));
        line(R.id.card_txtPunti, getString(R.string.lbl_punti) + " " + card("pref_clientedatalastp") + ": " + card("pref_clientesaldop"));
        line(R.id.card_txtStato, card("pref_clientestato"));
    }

    private void line(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        styleText(view, pref("pref_fc02", R.string.lbl_fc02));
    }

    @Override
    public void handleDocument(Boolean success, Document doc, String type, String extra) {
        if (!success) {
            alert(extra);
            return;
        }
        try {
            ConfigLoader loader = new ConfigLoader(doc, this);
            // Balances are redrawn only when the reply carries neither a host nor an application
            // error; otherwise noError has already shown the error and the old values stay.
            if (noError(loader.getHostError(), loader.getApplicationError())) showBalances();
        } catch (Exception e) {
            alert(getString(R.string.lbl_erroreope));
        }
    }
}
