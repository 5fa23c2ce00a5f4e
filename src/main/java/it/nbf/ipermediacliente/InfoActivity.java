/*
 * onCreate fills the logo and the three description lines from the stored pref_info* values, each
 * with the shared frame's colours.
 */
package it.nbf.ipermediacliente;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** The credits that the CREDITS menu entry stored: its logo and three lines, laid out as the contacts. */
public class InfoActivity extends FramedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrame(R.layout.info_layout);
        ImageView logoImage = (ImageView) findViewById(R.id.info_imgLogo);
        // A stored logo that cannot be decoded gives way to the bundled one.
        try {
            logoImage.setImageBitmap(decodeStoredBitmap(preferences.getString("pref_infologo", "")));
        } catch (Exception e) {
            logoImage.setImageResource(R.drawable.logo);
        }
        showLine(R.id.info_lblDescr1, "pref_infodescr1");
        showLine(R.id.info_lblDescr2, "pref_infodescr2");
        showLine(R.id.info_lblDescr3, "pref_infodescr3");
    }

    private void showLine(int id, String key) {
        TextView line = (TextView) findViewById(id);
        line.setText(preferences.getString(key, ""));
        // A line whose stored text is empty or missing is hidden, so the remaining ones close up.
        line.setVisibility(line.getText().length() == 0 ? View.GONE : View.VISIBLE);
        styleText(line, pref("pref_fc02", R.string.lbl_fc02));
    }
}
