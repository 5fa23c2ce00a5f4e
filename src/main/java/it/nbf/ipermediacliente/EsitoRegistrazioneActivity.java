/*
 * onCreate copies the extras into the views. T02 is the title, with text colour FC02 and
 * background C02; T10 to T12 fill the three lines with FC10 to FC12; and C01 colours the main
 * layout's background. The login button and the back key both end by finishing and opening
 * LoginActivity.
 */
package it.nbf.ipermediacliente;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.menu.MenuActivity;

/**
 * The result of a registration that does not log in by itself: the texts and colours that
 * RegistraUtenteActivity hands over, and a way back to the login.
 */
public class EsitoRegistrazioneActivity extends MenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.esitoregistrazione_layout);
        TextView title = (TextView) findViewById(R.id.esitoregistrazione_txtTitle);
        title.setText(getIntent().getStringExtra("T02"));
        setColors(title, "FC02", "C02");
        int[] texts = {R.id.esitoregistrazione_txt10, R.id.esitoregistrazione_txt11, R.id.esitoregistrazione_txt12};
        for (int i = 0; i < texts.length; i++) {
            TextView text = (TextView) findViewById(texts[i]);
            text.setText(getIntent().getStringExtra("T" + (10 + i)));
            setColors(text, "FC" + (10 + i), null);
        }
        setColors(findViewById(R.id.esitoregistrazione_mainLayout), null, "C01");
        Button login = (Button) findViewById(R.id.esitoregistrazione_btnLogin);
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /** Colours come as hex without "#"; a missing or bad one keeps the layout's. */
    private void setColors(View view, String textExtra, String backgroundExtra) {
        try {
            // The value is appended to the lbl_prefcolor prefix before parsing; the two colours
            // sit in separate try blocks, so a bad text colour still lets the background be set.
            if (textExtra != null) ((TextView) view).setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getIntent().getStringExtra(textExtra)));
        } catch (Exception e) {
        }
        try {
            if (backgroundExtra != null) view.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getIntent().getStringExtra(backgroundExtra)));
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing first takes this screen off the back stack, so back from the login does not
        // return here.
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }
}
