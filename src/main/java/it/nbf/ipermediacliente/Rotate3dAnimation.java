/*
 * View animation that tilts its target about the horizontal axis through a fixed pivot, moving the
 * angle linearly in interpolated time from fromDegrees to toDegrees. FlipRunnable uses it from -90
 * or 90 to 0.
 */
package it.nbf.ipermediacliente;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
	private final float centerX;
	private final float centerY;
	private final float toDegrees;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees,
			float centerX, float centerY) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Prepare the matrix
		final float fromDegrees = this.fromDegrees;
		// For example, going from -90 to 0 at an interpolatedTime of 0.5 gives -45 degrees.
		float degrees = fromDegrees
				+ ((toDegrees - fromDegrees) * interpolatedTime);
		final float centerX = this.centerX;
		final float centerY = this.centerY;
		final Camera camera = this.camera;

		final Matrix matrix = t.getMatrix();

		// Rotate
		camera.save();
		camera.rotateX(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Pass it
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		// The Camera is created here, so applyTransformation relies on the framework calling
		// initialize before the first frame.
		super.initialize(width, height, parentWidth, parentHeight);
		// Create a camera for later use
		camera = new Camera();
	}
}
