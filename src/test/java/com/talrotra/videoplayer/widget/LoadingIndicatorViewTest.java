/*
 * Robolectric tests for LoadingIndicatorView. One measures a new view with no size limits at hdpi
 * density. The other attaches, detaches and reattaches the view in an activity, and reads the
 * drawer's private animator field by reflection before and after. That shows a new animator is
 * made on the second attach.
 */
package com.talrotra.videoplayer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.talrotra.videoplayer.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The loading indicator of the exit overlay: its size and its animation.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingIndicatorViewTest {

	@Test
	@Config(qualifiers = "hdpi")
	public void defaultSizeIs45dpAtAFractionalDensity() {
		LoadingIndicatorView view = new LoadingIndicatorView(AppDriver.app());
		// UNSPECIFIED in both directions puts no limit on the view, so the measured width is its
		// own default size.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// At hdpi the density is 1.5, so 45dp is 67.5 pixels; expecting 67 rather than 68 means
		// the fraction is dropped.
		assertEquals(67, view.getMeasuredWidth());
	}

	@Test
	public void animationStartsAgainWhenAttachedAgain() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		activity.setContentView(frame);
		LoadingIndicatorView view = new LoadingIndicatorView(activity);
		frame.addView(view);
		AppDriver.idle();
		ValueAnimator first = animator(view);
		frame.removeView(view);
		frame.addView(view);
		AppDriver.idle();
		// assertNotSame compares identity, so reattaching must create a new animator, not restart
		// the old one.
		assertNotSame(first, animator(view));
	}

	private static ValueAnimator animator(LoadingIndicatorView view) throws Exception {
		// The field is looked up on IndicatorDrawer by the name "animator", so renaming it there
		// breaks this test at run time, not at compile time.
		Field field = IndicatorDrawer.class.getDeclaredField("animator");
		field.setAccessible(true);
		return (ValueAnimator) field.get(view.drawer);
	}
}
