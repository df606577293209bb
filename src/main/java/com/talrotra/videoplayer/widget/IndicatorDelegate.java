package com.talrotra.videoplayer.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws and animates a loading indicator inside the view it is attached to.
 */
public abstract class IndicatorDelegate {
	private View target;

	public void attach(View view) {
		target = view;
	}

	protected View getTarget() {
		return target;
	}

	public abstract void start();

	public abstract void draw(Canvas canvas, Paint paint);

	public abstract void onAction(Action action);

	public enum Action {
		START, END, CANCEL
	}
}
