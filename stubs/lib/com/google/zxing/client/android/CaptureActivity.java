/*
 * Stand-in for the barcode scanner (a camera device): answers com.google.zxing.client.android.SCAN
 * inside the app. The user types the code that the camera would read; it comes back as
 * SCAN_RESULT.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(this);
        header.setText(getIntent().getStringExtra("INFOTESTATA"));
        final EditText code = new EditText(this);
        code.setHint("SCAN_RESULT");
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only SCAN_RESULT is returned here, while the scanner also sets
                // SCAN_RESULT_FORMAT.
                setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code.getText().toString()));
                finish();
            }
        });
        layout.addView(header);
        layout.addView(code);
        layout.addView(ok);
        setContentView(layout);
    }
}
