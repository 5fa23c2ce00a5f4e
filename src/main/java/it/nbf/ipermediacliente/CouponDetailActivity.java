/*
 * Shows the details of one coupon, taken from the string extras of the intent that started the
 * screen, with colours read from the default shared preferences and string resources used as
 * fallbacks. onCreate does all the work in a set order: it binds the views and styles them, sets
 * up the info, barcode and QR buttons and the back button, and then checks connectivity. When
 * online it builds the options menu, the subtitle, the coupon image, the price or discount lines
 * and the validity text. When offline it shows only an alert. The image download runs on a worker
 * thread and hands its result to the UI thread, where roundCornersWithBorder clips it before it is
 * shown.
 */
package it.nbf.ipermediacliente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.menu.MenuActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * The view fields are bound once in onCreate and used by the click listeners afterwards.
 * iconBitmap is reused as scratch space for the back and option icons. couponOptions holds the
 * menu entries, which the option dialog reads by position.
 */
public class CouponDetailActivity extends MenuActivity {
    private Button barcodeButton;
    private Button backButton;
    private LinearLayout contentLayout;
    private LinearLayout headerLayout;
    private TextView titleText;
    private TextView subtitleText;
    private TextView attributeText1;
    private TextView attributeText2;
    private TextView attributeText3;
    private TextView attributeText4;
    private TextView validityText;
    private LinearLayout imageLayout;
    private InputStream imageStream;
    private Button optionButton;
    private Button infoButton;
    private Button qrCodeButton;
    private SharedPreferences preferences;
    private Bitmap iconBitmap;
    private List<CouponOption> couponOptions = new LinkedList<>();

    // Clips the bitmap to a rounded rectangle and strokes a border of the given color around it
    public Bitmap roundCornersWithBorder(Bitmap sourceBitmap, String borderColor, int cornerRadius, int borderWidth) {
        // Works on a new ARGB_8888 bitmap of the same size, so the source is never changed and the
        // area outside the rounded corners can stay transparent.
        Bitmap roundedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawARGB(0, 0, 0, 0);
        // The white rounded rectangle acts as a mask. With SRC_IN set next, the source pixels are
        // kept only where this mask is opaque, so the corners that fall outside the radius are cut
        // away.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect is used for source and destination, so the image is copied 1:1 with no
        // scaling.
        canvas.drawBitmap(sourceBitmap, rect, rect, paint);

        try {
            // If borderColor does not parse, the paint keeps the white set above and the border is
            // drawn in white.
            paint.setColor(Color.parseColor(borderColor));
        } catch (Exception e) {
        }

        // The SRC_IN mode is still set, so the stroke shows only over pixels that are already
        // opaque, which means inside the clipped image. The callers in this class pass width 0,
        // which Paint treats as a one-pixel hairline, and radius 5.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        return roundedBitmap;
    }

    @Override
    public void onBackPressed() {
        // The system back key is ignored. The screen closes only through backButton.
        return;
    }

    @Override
    @SuppressLint({"InlinedApi"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout has to be inflated before any findViewById call, otherwise every lookup below
        // returns null.
        setContentView(R.layout.coupondettaglio_layout);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

        this.barcodeButton = (Button) this.findViewById(R.id.coupondettaglio_btnBarcode);
        this.backButton = (Button) this.findViewById(R.id.coupondettaglio_btnIndietro);
        this.infoButton = (Button) this.findViewById(R.id.coupondettaglio_btnInfo);
        this.optionButton = (Button) this.findViewById(R.id.coupondettaglio_btnOption);
        this.qrCodeButton = (Button) this.findViewById(R.id.coupondettaglio_btnQRCode);
        this.subtitleText = (TextView) this.findViewById(R.id.coupondettaglio_txtSottotitolo);
        this.attributeText1 = (TextView) this.findViewById(R.id.coupondettaglio_txtCaratt1);
        this.attributeText2 = (TextView) this.findViewById(R.id.coupondettaglio_txtCaratt2);
        this.attributeText3 = (TextView) this.findViewById(R.id.coupondettaglio_txtCaratt3);
        this.attributeText4 = (TextView) this.findViewById(R.id.coupondettaglio_txtCaratt4);
        this.validityText = (TextView) this.findViewById(R.id.coupondettaglio_txtValidita);
        this.titleText = (TextView) this.findViewById(R.id.coupondettaglio_txtTitle);
        this.headerLayout = (LinearLayout) this.findViewById(R.id.coupondettaglio_Header);
        this.imageLayout = (LinearLayout) this.findViewById(R.id.coupondettaglio_imgLayout);
        this.contentLayout = (LinearLayout) this.findViewById(R.id.coupondettaglio_Layout);

        try {
            // A null TITOLO throws on the first equals call, and the catch then sets the default
            // title. As a result both a missing and an empty extra give R.string.title_dettcoupon.
            if (this.getIntent().getStringExtra("TITOLO").equals("") || this.getIntent().getStringExtra("TITOLO") == null) {
                this.titleText.setText(this.getString(R.string.title_dettcoupon));
            } else {
                this.titleText.setText(this.getIntent().getStringExtra("TITOLO"));
            }
        } catch (Exception exception) {
            this.titleText.setText(this.getString(R.string.title_dettcoupon));
        }

        // Every colour comes from a preference key, with the matching string resource as the
        // default. attributeText4 uses the pref_bc02 key rather than pref_fc02, which sets it
        // apart from the other attribute lines.
        this.styleHeader(this.headerLayout, this.titleText, this.preferences.getString("pref_c01", this.getResources().getString(R.string.lbl_c01)), this.preferences.getString("pref_fc01", this.getResources().getString(R.string.lbl_fc01)));
        this.styleLayout(this.contentLayout, this.preferences.getString("pref_c02", this.getResources().getString(R.string.lbl_c02)));
        this.styleText(this.subtitleText, this.preferences.getString("pref_fc02", this.getResources().getString(R.string.lbl_fc02)));
        this.styleText(this.attributeText1, this.preferences.getString("pref_fc02", this.getResources().getString(R.string.lbl_fc02)));
        this.styleText(this.attributeText2, this.preferences.getString("pref_fc02", this.getResources().getString(R.string.lbl_fc02)));
        this.styleText(this.attributeText3, this.preferences.getString("pref_fc02", this.getResources().getString(R.string.lbl_fc02)));
        this.styleText(this.attributeText4, this.preferences.getString("pref_bc02", this.getResources().getString(R.string.lbl_bc02)));
        this.styleText(this.validityText, this.preferences.getString("pref_fc02", this.getResources().getString(R.string.lbl_fc02)));
        this.styleButton(this.backButton, this.preferences.getString("pref_c01", this.getResources().getString(R.string.lbl_c01)), this.preferences.getString("pref_cb07", this.getResources().getString(R.string.lbl_cb07)));
        this.styleButton(this.optionButton, this.preferences.getString("pref_c01", this.getResources().getString(R.string.lbl_c01)), this.preferences.getString("pref_cb08", this.getResources().getString(R.string.lbl_cb08)));
        this.styleButton(this.barcodeButton, this.preferences.getString("pref_c02", this.getResources().getString(R.string.lbl_c02)), this.preferences.getString("pref_bc02", this.getResources().getString(R.string.lbl_bc02)));
        this.styleButton(this.qrCodeButton, this.preferences.getString("pref_c02", this.getResources().getString(R.string.lbl_c02)), this.preferences.getString("pref_bc02", this.getResources().getString(R.string.lbl_bc02)));

        try {
            // The colour string is built as the lbl_prefcolor resource followed by the stored
            // preference value. If parseColor rejects it, the catch still applies a fixed tint, so
            // the icon always has a filter. This tinting happens before the icons are attached to
            // the buttons further down.
            this.getResources().getDrawable(R.drawable.ic_barcodecoupon).setColorFilter(Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.preferences.getString("pref_bc02", this.getResources().getString(R.string.lbl_bc02))), Mode.SRC_ATOP);
        } catch (Exception exception) {
            this.getResources().getDrawable(R.drawable.ic_barcodecoupon).setColorFilter(-16777216, Mode.SRC_ATOP);
        }

        try {
            this.getResources().getDrawable(R.drawable.ic_qrcodecoupon).setColorFilter(Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.preferences.getString("pref_bc02", this.getResources().getString(R.string.lbl_bc02))), Mode.SRC_ATOP);
        } catch (Exception e) {
            this.getResources().getDrawable(R.drawable.ic_qrcodecoupon).setColorFilter(Color.BLACK, Mode.SRC_ATOP);
        }

        try {
            this.getResources().getDrawable(R.drawable.ic_infocoupon).setColorFilter(Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.preferences.getString("pref_bc02", this.getResources().getString(R.string.lbl_bc02))), Mode.SRC_ATOP);
        } catch (Exception e) {
            this.getResources().getDrawable(R.drawable.ic_infocoupon).setColorFilter(-16777216, Mode.SRC_ATOP);
        }

        this.infoButton.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.ic_infocoupon), null, null, null);
        this.barcodeButton.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.ic_barcodecoupon), null, null, null);
        this.qrCodeButton.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.ic_qrcodecoupon), null, null, null);

        // The info screen receives CODICE and TITOLO unchanged, even when they are null.
        this.infoButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(CouponDetailActivity.this, CouponInfoActivity.class);
                intent.putExtra("CODICE", CouponDetailActivity.this.getIntent().getStringExtra("CODICE"));
                intent.putExtra("TITOLO", CouponDetailActivity.this.getIntent().getStringExtra("TITOLO"));
                CouponDetailActivity.this.startActivity(intent);
            }
        });

        this.barcodeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(CouponDetailActivity.this, BarcodeActivity.class);
                // Only the coupon code is needed to render the barcode. TITOLO goes along for the
                // target screen's header, with an empty string used if reading it throws.
                intent.putExtra("CODICE", CouponDetailActivity.this.getIntent().getStringExtra("CODICE"));

                try {
                    intent.putExtra("TITOLO", CouponDetailActivity.this.getIntent().getStringExtra("TITOLO"));
                } catch (Exception exception) {
                    intent.putExtra("TITOLO", "");
                }

                CouponDetailActivity.this.startActivity(intent);
            }
        });

        this.qrCodeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // This mirrors the barcode listener but opens QRCodeActivity, with the same CODICE
                // and TITOLO extras.
                Intent intent = new Intent(CouponDetailActivity.this, QRCodeActivity.class);
                intent.putExtra("CODICE", CouponDetailActivity.this.getIntent().getStringExtra("CODICE"));

                try {
                    intent.putExtra("TITOLO", CouponDetailActivity.this.getIntent().getStringExtra("TITOLO"));
                } catch (Exception exception) {
                    intent.putExtra("TITOLO", "");
                }

                CouponDetailActivity.this.startActivity(intent);
            }
        });

        // A non-empty pref_tb07 turns the back button into a text button. Otherwise the button
        // gets an icon, tinted with pref_cb07.
        if (!this.preferences.getString("pref_tb07", "").equals("")) {
            this.backButton.setText(this.preferences.getString("pref_tb07", ""));
        } else {
            try {
                // The custom icon is a private app file named by pref_backicon, defaulting to
                // "ic_back". A missing file, or a decode that returns null, makes the scaling step
                // throw, and the catch then falls back to the built-in R.drawable.ic_back.
                FileInputStream inputStream = this.openFileInput(this.preferences.getString("pref_backicon", "ic_back"));
                this.iconBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                this.backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(this.getResources(), this.iconBitmap), null, null, null);
                // The custom bitmap is scaled to the pixel size of the built-in ic_back, so a
                // replacement icon fills the same space. This tinted drawable replaces the
                // untinted one set just before.
                BitmapDrawable drawable = new BitmapDrawable(this.getResources(), Bitmap.createScaledBitmap(this.iconBitmap, BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_back).getWidth(), BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_back).getHeight(), true));
                this.backButton.setCompoundDrawablesWithIntrinsicBounds(this.tintDrawable(drawable, this.preferences.getString("pref_cb07", this.getString(R.string.lbl_cb07))), null, null, null);
            } catch (Exception e) {
                this.iconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_back);
                this.backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(this.getResources(), this.iconBitmap), null, null, null);
                BitmapDrawable d = new BitmapDrawable(this.getResources(), this.iconBitmap);
                this.backButton.setCompoundDrawablesWithIntrinsicBounds(this.tintDrawable(d, this.preferences.getString("pref_cb07", this.getString(R.string.lbl_cb07))), null, null, null);
            }
        }

        // checkConnection must run before the online branch below, because that branch reads
        // this.online.
        this.checkConnection();
        this.backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                CouponDetailActivity.this.finish();
            }
        });
        // When offline, only an alert is shown. The options button gets no listener, and
        // subtitle, image, attributes and validity keep their layout defaults.
        if (this.online) {

            try {
                // The adapter is final so that the option button listener can refill it on each
                // click. getView styles every row as it is drawn: centred text, size 18,
                // background from pref_c11 and text colour from pref_fc11. If either colour fails
                // to parse, the row keeps its layout default.
                final ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.customdialog_layout) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = (TextView) view.findViewById(R.id.customDialog_txtDescr);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(18.0F);

                        try {
                            textView.setBackgroundColor(Color.parseColor(CouponDetailActivity.this.getString(R.string.lbl_prefcolor) + CouponDetailActivity.this.preferences.getString("pref_c11", CouponDetailActivity.this.getString(R.string.lbl_c11))));
                        } catch (Exception exception) {
                        }

                        try {
                            textView.setTextColor(Color.parseColor(CouponDetailActivity.this.getString(R.string.lbl_prefcolor) + CouponDetailActivity.this.preferences.getString("pref_fc11", CouponDetailActivity.this.getString(R.string.lbl_fc11))));
                        } catch (Exception e) {
                        }

                        return view;
                    }
                };
                // Custom options are used only when PARAM02 and PARAM03 are both non-null and
                // non-empty. If only one of them is present, the built-in barcode and QR entries
                // are used instead.
                if (this.getIntent().getStringExtra("PARAM02") != null && !this.getIntent().getStringExtra("PARAM02").equals("") && this.getIntent().getStringExtra("PARAM03") != null && !this.getIntent().getStringExtra("PARAM03").equals("")) {
                    adapter.clear();
                    this.couponOptions.clear();

                    // Using limit -1 keeps trailing empty fields, so "A|B|" gives three entries,
                    // the last one empty. The two arrays are paired by index. If PARAM03 has fewer
                    // fields, the index error is caught for each extra PARAM02 entry and that
                    // label is dropped.
                    String[] param02Array = this.getIntent().getStringExtra("PARAM02").split("\\|", -1);
                    String[] param03Array = this.getIntent().getStringExtra("PARAM03").split("\\|", -1);

                    for (int index = 0; index < param02Array.length; ++index) {
                        try {
                            // The PARAM03 value is passed in the same position as the "01" and
                            // "02" ids in the default branch below, with the PARAM02 label second.
                            this.couponOptions.add(new CouponOption(param03Array[index], param02Array[index]));
                        } catch (Exception ignored) {
                        }
                    }
                    // The options are sorted by id, each label with its own id.
                    Collections.sort(this.couponOptions, new Comparator<CouponOption>() {
                        // This is a plain String comparison, so the ids sort character by
                        // character. "02" comes before "10", but "10" comes before "2". Ids padded
                        // to the same width keep numeric order.
                        public int compare(CouponOption first, CouponOption second) {
                            return first.getId().compareTo(second.getId());
                        }
                    });
                } else {
                    // The ids "01" and "02" are the only ones the dialog listener below turns into
                    // a screen. The two fixed buttons get matching labels here.
                    this.couponOptions.add(new CouponOption("01", this.getString(R.string.lbl_mostrabarcode)));
                    this.couponOptions.add(new CouponOption("02", this.getString(R.string.lbl_mostraqrcode)));
                    this.barcodeButton.setText(this.getString(R.string.lbl_mostrabarcode));
                    this.qrCodeButton.setText(this.getString(R.string.lbl_mostraqrcode));
                }

                if (this.couponOptions.size() > 0) {
                    // A non-empty pref_tb08 gives the option button a text label, styled with
                    // pref_cb08 and pref_fc01. Otherwise it gets an icon loaded and tinted the
                    // same way as the back icon, from the pref_actionicon file or the built-in
                    // ic_action.
                    if (!this.preferences.getString("pref_tb08", "").equals("")) {
                        this.styleButton(this.optionButton, this.preferences.getString("pref_cb08", this.getResources().getString(R.string.lbl_cb08)), this.preferences.getString("pref_fc01", this.getResources().getString(R.string.lbl_fc01)));
                        this.optionButton.setText(this.preferences.getString("pref_tb08", ""));
                    } else {
                        try {
                            FileInputStream inputStream = this.openFileInput(this.preferences.getString("pref_actionicon", "ic_action"));
                            this.iconBitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            this.optionButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(this.getResources(), this.iconBitmap), null, null, null);
                            BitmapDrawable drawable = new BitmapDrawable(this.getResources(), Bitmap.createScaledBitmap(this.iconBitmap, BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_action).getWidth(), BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_action).getHeight(), true));
                            this.optionButton.setCompoundDrawablesWithIntrinsicBounds(this.tintDrawable(drawable, this.preferences.getString("pref_cb08", this.getString(R.string.lbl_cb08))), null, null, null);
                        } catch (Exception e) {
                            this.iconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_action);
                            this.optionButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(this.getResources(), this.iconBitmap), null, null, null);
                            BitmapDrawable d = new BitmapDrawable(this.getResources(), this.iconBitmap);
                            this.optionButton.setCompoundDrawablesWithIntrinsicBounds(this.tintDrawable(d, this.preferences.getString("pref_cb08", this.getString(R.string.lbl_cb08))), null, null, null);
                        }
                    }

                    this.optionButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View view) {
                            try {
                                // The adapter is cleared and refilled from couponOptions on each
                                // click. This keeps the row positions equal to the list positions,
                                // which the item listener depends on when it calls
                                // couponOptions.get(optionIndex).
                                adapter.clear();

                                for (int index = 0; index < CouponDetailActivity.this.couponOptions.size(); ++index) {
                                    adapter.add(((CouponOption) CouponDetailActivity.this.couponOptions.get(index)).getLabel());
                                }

                                if (CouponDetailActivity.this.couponOptions.size() > 0) {
                                    Builder dialogBuilder = new Builder(CouponDetailActivity.this);
                                    dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int optionIndex) {
                                            // The action depends only on the option's id. "01"
                                            // opens the barcode screen and "02" opens the QR
                                            // screen, and any other id closes the dialog and does
                                            // nothing. Only CODICE is passed on here, not TITOLO.
                                            String couponOptionId = ((CouponOption) CouponDetailActivity.this.couponOptions.get(optionIndex)).getId();
                                            Intent intent;

                                            if (couponOptionId.equals("01")) {
                                                intent = new Intent(CouponDetailActivity.this, BarcodeActivity.class);
                                            } else {
                                                if (!couponOptionId.equals("02")) {
                                                    return;
                                                }

                                                intent = new Intent(CouponDetailActivity.this, QRCodeActivity.class);
                                            }

                                            intent.putExtra("CODICE", CouponDetailActivity.this.getIntent().getStringExtra("CODICE"));
                                            CouponDetailActivity.this.startActivity(intent);
                                        }
                                    });
                                    // The cancel label is wrapped in <b> tags and parsed by
                                    // Html.fromHtml, so the button text shows in bold.
                                    dialogBuilder.setNegativeButton(Html.fromHtml("<b>" + CouponDetailActivity.this.getString(R.string.btn_annulla) + "</b>"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int l) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    dialogBuilder.create().show();
                                }
                            } catch (Exception ignored) {
                            }

                        }
                    });
                } else {
                    // With an empty option list the button is hidden but still takes up its space.
                    // Any exception while building the options does the same.
                    this.optionButton.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                this.optionButton.setVisibility(View.INVISIBLE);
            }

            // This styling runs after the try above whatever its outcome. It sets the text or icon
            // again, even when the button was hidden, and leaves its visibility unchanged.
            if (!this.preferences.getString("pref_tb08", "").equals("")) {
                this.styleButton(this.optionButton, this.preferences.getString("pref_cb08", this.getResources().getString(R.string.lbl_cb08)), this.preferences.getString("pref_fc01", this.getResources().getString(R.string.lbl_fc01)));
                this.optionButton.setText(this.preferences.getString("pref_tb08", ""));
            } else {
                try {
                    FileInputStream inputStream = this.openFileInput(this.preferences.getString("pref_actionicon", "ic_action"));
                    this.iconBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    this.optionButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(this.getResources(), this.iconBitmap), null, null, null);
                    BitmapDrawable drawable = new BitmapDrawable(this.getResources(), Bitmap.createScaledBitmap(this.iconBitmap, BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_action).getWidth(), BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_action).getHeight(), true));
                    this.optionButton.setCompoundDrawablesWithIntrinsicBounds(this.tintDrawable(drawable, this.preferences.getString("pref_cb08", this.getString(R.string.lbl_cb08))), null, null, null);
                } catch (Exception e) {
                    this.iconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_action);
                    this.optionButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(this.getResources(), this.iconBitmap), null, null, null);
                    BitmapDrawable d = new BitmapDrawable(this.getResources(), this.iconBitmap);
                    this.optionButton.setCompoundDrawablesWithIntrinsicBounds(this.tintDrawable(d, this.preferences.getString("pref_cb08", this.getString(R.string.lbl_cb08))), null, null, null);
                }
            }

            try {
                // A missing SOTTOTITOLO gives an empty subtitle line, not a hidden one.
                if (this.getIntent().getStringExtra("SOTTOTITOLO") != null) {
                    this.subtitleText.setText(this.getIntent().getStringExtra("SOTTOTITOLO"));
                } else {
                    this.subtitleText.setText("");
                }
            } catch (Exception e) {
                this.subtitleText.setVisibility(View.INVISIBLE);
            }

            // Downloads and stores the coupon image unless a cached file name is already saved in the preferences
            try {
                // The cache key is "pref_coup" plus the text after the last '/' of
                // IMMAGINE, so ".../img/a.png" gives "pref_coup" + "a.png". With no '/',
                // lastIndexOf is -1 and the whole string is used. A null IMMAGINE throws here, and
                // the outer catch hides the image layout.
                if (this.preferences.getString("pref_coup" + this.getIntent().getStringExtra("IMMAGINE").substring(this.getIntent().getStringExtra("IMMAGINE").lastIndexOf('/') + 1), "").equals("")) {
                    // The image is downloaded off the UI thread, and shown back on it.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // The cast assumes the URL content handler returns an InputStream. A
                                // different type or a network error hides the image.
                                imageStream = (InputStream) (new URL(getIntent().getStringExtra("IMMAGINE"))).getContent();
                                // Drawable.createFromStream runs on the worker thread, because it
                                // reads from the network stream. Touching imageLayout must wait
                                // for runOnUiThread.
                                final Drawable downloaded = Drawable.createFromStream(imageStream, "imagename");
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            Drawable drawable = downloaded;
                                            if (drawable == null) {
                                                imageLayout.setVisibility(View.VISIBLE);
                                                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                                FileOutputStream outputStream = openFileOutput(getIntent().getStringExtra("IMMAGINE").substring(getIntent().getStringExtra("IMMAGINE").lastIndexOf('/') + 1), MODE_PRIVATE);
                                                bitmap.compress(CompressFormat.PNG, 90, outputStream);
                                                drawable = new BitmapDrawable(roundCornersWithBorder(bitmap, "#D3D3D3", 5, 0));
                                                imageLayout.setBackgroundDrawable(drawable);
                                            } else {
                                                // For a decoded image, the layout is shown and the
                                                // bitmap is saved as a PNG in private storage, named
                                                // after the last path segment of IMMAGINE. It is
                                                // then drawn with 5 px rounded corners. The quality
                                                // value 90 has no effect on PNG, which is lossless.
                                                imageLayout.setVisibility(View.VISIBLE);
                                                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                                FileOutputStream outputStream = openFileOutput(getIntent().getStringExtra("IMMAGINE").substring(getIntent().getStringExtra("IMMAGINE").lastIndexOf('/') + 1), MODE_PRIVATE);
                                                bitmap.compress(CompressFormat.PNG, 90, outputStream);
                                                drawable = new BitmapDrawable(roundCornersWithBorder(bitmap, "#D3D3D3", 5, 0));
                                                imageLayout.setBackground(drawable);
                                            }
                                        } catch (Exception exception) {
                                            imageLayout.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                });
                            } catch (Exception exception) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        imageLayout.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    try {
                        // The stored preference value is handed to decodeStoredBitmap. If that
                        // fails, the exception is swallowed and the image layout keeps whatever it
                        // already shows.
                        Bitmap bitmap = this.decodeStoredBitmap(this.preferences.getString("pref_coup" + this.getIntent().getStringExtra("IMMAGINE").substring(this.getIntent().getStringExtra("IMMAGINE").lastIndexOf('/') + 1), ""));
                        Drawable drawable = new BitmapDrawable(this.roundCornersWithBorder(bitmap, "#D3D3D3", 5, 0));
                        this.imageLayout.setBackgroundDrawable(drawable);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                this.imageLayout.setVisibility(View.INVISIBLE);
            }

            try {
                // TIPO picks one of three layouts: "P" for prices, "S" for a percentage discount
                // and "A" for an advertising text. Any other value leaves the attribute views as
                // they are. A null TIPO throws here, and the catch hides the first two attribute
                // lines.
                if (this.getIntent().getStringExtra("TIPO").equals("P")) {
                    this.attributeText1.setVisibility(View.VISIBLE);
                    this.attributeText2.setVisibility(View.VISIBLE);
                    this.attributeText1.setText(this.getString(R.string.lbl_prezzointero));
                    // PREZZOINTERO is read as a whole number of cents and divided by 100. For
                    // example, "1250" gives 12.5, which the "0.00" pattern formats as "12.50"
                    // using the default locale's decimal separator. A null or non-numeric value
                    // throws, and the outer catch handles it.
                    this.attributeText2.setText(" " + this.getString(R.string.lbl_euro) + " " + (new DecimalFormat("0.00")).format((double) Float.parseFloat(this.getIntent().getStringExtra("PREZZOINTERO")) / 100.0D).toString());
                    // Flag 16 is Paint.STRIKE_THRU_TEXT_FLAG, so the full price is struck through.
                    // The flags are taken from attributeText1 and applied to attributeText2.
                    this.attributeText2.setPaintFlags(this.attributeText1.getPaintFlags() | 16);
                    this.attributeText3.setText(this.getString(R.string.lbl_prezzocouponiamo));
                    // The discounted price uses the same cents-to-currency conversion as the full
                    // price above.
                    this.attributeText4.setText(" " + this.getString(R.string.lbl_euro) + " " + (new DecimalFormat("0.00")).format((double) Float.parseFloat(this.getIntent().getStringExtra("PREZZOSCONTATO")) / 100.0D).toString());
                } else if (this.getIntent().getStringExtra("TIPO").equals("S")) {
                    this.attributeText2.setVisibility(View.VISIBLE);
                    // PERCSCONTO is shown as given, between the two labels. For example, "20"
                    // appears as the discount label, then 20, then the percent label.
                    this.attributeText2.setText(this.getString(R.string.lbl_sconto) + " " + this.getIntent().getStringExtra("PERCSCONTO") + " " + this.getString(R.string.lbl_perc));
                    this.attributeText2.setGravity(Gravity.CENTER);
                    // dpToPx gives pixels for 21 dp, and setTextSize reads them as pixels.
                    this.attributeText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.dpToPx(21));

                    try {
                        this.attributeText2.setTypeface(null, Typeface.BOLD);
                    } catch (Exception ignored) {
                    }

                    try {
                        this.attributeText2.setTextColor(Color.parseColor(this.getResources().getString(R.string.lbl_prefcolor) + this.preferences.getString("pref_bc02", this.getResources().getString(R.string.lbl_bc02))));
                    } catch (Exception e) {
                        // If the fallback resource colour also fails to parse, the exception
                        // escapes this inner catch and reaches the outer catch, which hides
                        // attributeText1 and attributeText2.
                        this.attributeText2.setTextColor(Color.parseColor(this.getResources().getString(R.string.lbl_prefcolor) + this.getResources().getString(R.string.lbl_bc02)));
                    }

                    // Only the centred discount line stays visible in the "S" layout. GONE also
                    // frees the space the other lines would take.
                    this.attributeText1.setVisibility(View.GONE);
                    this.attributeText3.setVisibility(View.GONE);
                    this.attributeText4.setVisibility(View.GONE);
                } else if (this.getIntent().getStringExtra("TIPO").equals("A")) {
                    this.attributeText1.setVisibility(View.VISIBLE);
                    // A null PUBBLICITA shows as empty text. Unlike the "S" layout, the size 15
                    // here is in scaled pixels.
                    this.attributeText1.setText(this.getIntent().getStringExtra("PUBBLICITA"));
                    this.attributeText1.setGravity(Gravity.CENTER);
                    this.attributeText1.setTextSize(15.0F);

                    try {
                        this.attributeText1.setTypeface(null, Typeface.BOLD);
                    } catch (Exception ignored) {
                    }

                    try {
                        this.attributeText1.setTextColor(Color.parseColor(this.getResources().getString(R.string.lbl_prefcolor) + this.preferences.getString("pref_bc02", this.getResources().getString(R.string.lbl_bc02))));
                    } catch (Exception e) {
                        this.attributeText1.setTextColor(Color.parseColor(this.getResources().getString(R.string.lbl_prefcolor) + this.getResources().getString(R.string.lbl_bc02)));
                    }

                    // Only attributeText2 is removed here. attributeText3 and attributeText4 keep
                    // their layout defaults.
                    this.attributeText2.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                this.attributeText1.setVisibility(View.INVISIBLE);
                this.attributeText2.setVisibility(View.INVISIBLE);
            }

            try {
                if (this.getIntent().getStringExtra("VALIDITA") != null) {
                    // The text is the lbl_validofino label followed by VALIDITA exactly as
                    // received, with no date parsing. A missing extra gives an empty line.
                    this.validityText.setText(this.getString(R.string.lbl_validofino) + " " + this.getIntent().getStringExtra("VALIDITA"));
                } else {
                    this.validityText.setText("");
                }
            } catch (Exception e) {
                this.validityText.setVisibility(View.INVISIBLE);
            }
        } else {
            // The single button only cancels the dialog, and the activity stays open on the partly
            // filled screen.
            AlertDialog dialog = (new Builder(this)).create();
            dialog.setMessage(this.getString(R.string.msg_alert_offline_ko));
            dialog.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int l) {
                    dialogInterface.cancel();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This refreshes the online flag each time the screen comes back to the foreground, but no
        // code here reacts to the new value.
        this.checkConnection();
        if (this.online) {
            ;
        }

    }
}
