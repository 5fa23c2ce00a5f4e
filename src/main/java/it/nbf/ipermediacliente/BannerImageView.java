package it.nbf.ipermediacliente;

import android.content.Context;
import android.widget.ImageView;

/**
 * A picture page of a ViewPager. A clickable page takes the taps itself; a page that is not
 * lets them reach the pager's own touch listener (the home banners).
 */
public class BannerImageView extends ImageView {

    public BannerImageView(Context context, boolean clickable) {
        super(context);
        // FIT_CENTER keeps the whole picture visible at its own aspect ratio.
        setScaleType(ScaleType.FIT_CENTER);
        setClickable(clickable);
    }
}
