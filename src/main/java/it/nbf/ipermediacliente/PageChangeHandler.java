package it.nbf.ipermediacliente;

import android.support.v4.view.ViewPager;

/**
 * Marker interface over ViewPager.OnPageChangeListener with nothing added.
 */
public interface PageChangeHandler extends ViewPager.OnPageChangeListener {

}
