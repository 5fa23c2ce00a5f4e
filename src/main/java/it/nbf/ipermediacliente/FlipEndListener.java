/*
 * Animation listener that FlipRunnable attaches to the second half of a coupon flip. When that
 * rotation ends, it makes the two images and the main layout clickable again, undoing what
 * FlipStartListener disabled when the flip began.
 */
package it.nbf.ipermediacliente;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

// The implementation of the animation listener when we finish with the flip.
public class FlipEndListener implements Animation.AnimationListener {
	
	ImageView imageFirst;
	ImageView imageSecond;
	private ImageView imageExtra;
	RelativeLayout layoutMain;
	private boolean showBack;
	
	public FlipEndListener(boolean wantBack, ImageView first, ImageView second, ImageView extra, RelativeLayout main) {
		showBack = wantBack;
		imageExtra = extra;
		imageFirst = first;
		imageSecond = second;
		layoutMain = main;
	}

	public void onAnimationEnd(Animation animation) {
		// Allow clicks
		imageFirst.setClickable(true);
		imageSecond.setClickable(true);
		layoutMain.setClickable(true);
		// The extra image accepts clicks only while the first image is hidden, which is the state
		// after flipping to the back.
		imageExtra.setClickable(imageFirst.getVisibility() != View.VISIBLE);
	}
	public void onAnimationRepeat(Animation animation) {
		// Not used
	}
	public void onAnimationStart(Animation animation) {
		// Not used
	}
}
