/*
 * Runs the second half of a coupon flip, posted by FlipStartListener once the first half ends. It
 * swaps which of imageFirst and layoutMain is visible. It then rotates the newly shown view from
 * edge-on (plus or minus 90 degrees about the X axis) back to flat over 500 ms. A FlipEndListener
 * restores clicks when the rotation ends.
 */
package it.nbf.ipermediacliente;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

// The runnable when the flip is happening
public final class FlipRunnable implements Runnable {
	ImageView imageFirst;
	ImageView imageSecond;
	ImageView imageExtra;
	RelativeLayout layoutMain;
	Rotate3dAnimation animation;
	private boolean showBack;
	
	public FlipRunnable(boolean wantBack, ImageView first, ImageView second, ImageView extra, RelativeLayout main) {
		showBack = wantBack;
		imageFirst = first;
		imageSecond = second;
		imageExtra = extra;
		layoutMain = main;
	}

	public void run() {
		
		// The pivot is the middle of imageFirst in both directions, and it is read before any of
		// the visibility changes below.
		final float centerX = imageFirst.getWidth() / 2.0f;
		final float centerY = imageFirst.getHeight() / 2.0f;
		
		// Go to the back of the coupon
		if(showBack) {
			imageFirst.setVisibility(View.GONE);
			layoutMain.setVisibility(View.VISIBLE);
			layoutMain.requestFocus();

			animation =
					new Rotate3dAnimation(-90, 0, centerX, centerY);
		} else {
			// Go to the front of the coupon
			layoutMain.setVisibility(View.GONE);
			imageFirst.setVisibility(View.VISIBLE);
			imageFirst.requestFocus();

			animation =
					new Rotate3dAnimation(90, 0, centerX, centerY);
		}

		// Prepare the animation
		animation.setDuration(500);
		// Fill-after keeps the final 0-degree state once the animation ends, so the view does not
		// snap back.
		animation.setFillAfter(true);
		animation.setAnimationListener(new FlipEndListener(showBack, imageFirst, imageSecond, imageExtra, layoutMain));
		
		// Start the animation
		if (showBack)
			layoutMain.startAnimation(animation);
		else 
			imageFirst.startAnimation(animation);
	}
}
