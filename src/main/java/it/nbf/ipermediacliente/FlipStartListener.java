package it.nbf.ipermediacliente;

import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

// The implementation of the animation listener when we prepare for the flip.
public final class FlipStartListener implements Animation.AnimationListener {
	
	/**
	 * The views are passed on unchanged to the FlipRunnable that does the second half of the flip.
	 */
	ImageView imageFirst;
	ImageView imageSecond;
	private ImageView imageExtra;
	RelativeLayout layoutMain;
	private boolean showBack;
	
	public FlipStartListener(boolean wantBack, ImageView first, ImageView second, ImageView extra, RelativeLayout main) {
		showBack = wantBack;
		imageExtra = extra;
		imageFirst = first;
		imageSecond = second;
		layoutMain = main;
	}

	/**
	 * Posted to the view's queue so the second half starts after this animation callback returns.
	 */
	public void onAnimationEnd(Animation animation) {
		// Runnable used for the flip
		FlipRunnable start = new FlipRunnable(showBack,imageFirst,imageSecond,imageExtra,layoutMain);
		imageFirst.post(start);
	}
	public void onAnimationRepeat(Animation animation) {
		// Not used
	}
	/**
	 * All four views stay unclickable for the whole flip. FlipEndListener turns clicks back on.
	 */
	public void onAnimationStart(Animation animation) {
		// Do not allow clicks
		imageFirst.setClickable(false);
		imageSecond.setClickable(false);
		layoutMain.setClickable(false);
		imageExtra.setClickable(false);
	}
}
