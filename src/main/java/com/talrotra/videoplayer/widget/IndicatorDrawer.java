/*
 * Animates a phase from 0 to 1 every 900 ms without end and invalidates the attached view on each
 * step; draw turns the current phase into three dot sizes. attach must come before start, and
 * start must come before onAction does anything.
 */
package com.talrotra.videoplayer.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Three dots in a row that pulse one after another.
 */
public class IndicatorDrawer extends IndicatorDelegate {
	private ValueAnimator animator;
	private float phase;

	@Override
	public void start() {
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(900);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phase = (Float) animation.getAnimatedValue();
				getTarget().invalidate();
			}
		});
		animator.start();
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		View view = getTarget();
		// Example: a 90 by 30 view gives a step of 30 and a maxRadius of 15, so the dots sit at x
		// 15, 45 and 75 with radii between 4.5 and 15.
		float step = view.getWidth() / 3f;
		float maxRadius = Math.min(step, view.getHeight()) / 2f;
		for (int i = 0; i < 3; i++) {
			// Each dot lags a third of a cycle behind the one before it.
			float wave = (float) Math.abs(Math.sin(Math.PI * (phase - i / 3f)));
			canvas.drawCircle(step * i + step / 2, view.getHeight() / 2f, maxRadius * (0.3f + 0.7f * wave), paint);
		}
	}

	@Override
	public void onAction(Action action) {
		if (animator == null) {
			return;
		}
		if (action == Action.START) {
			animator.start();
		} else if (action == Action.END) {
			animator.end();
		} else {
			animator.cancel();
		}
	}
}
