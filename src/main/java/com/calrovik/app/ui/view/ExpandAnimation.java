/*
 * Slides a view open or closed by moving its LinearLayout bottom margin between a start and an end
 * value. When the animation finishes, MyAnimationListener is told whether the view collapsed. The
 * constructor picks the direction from the current margin. A WeatherDetailView with no height yet
 * gets its margins later, from onResize.
 */
package com.calrovik.app.ui.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.calrovik.app.ui.view.weather.OnResizeListener;
import com.calrovik.app.ui.view.weather.WeatherDetailView;

public class ExpandAnimation extends Animation implements OnResizeListener{

	public interface MyAnimationListener {
		public void onAnimationFinished(boolean wasCollapsed);
	}

	private View mAnimatedView;
	private LinearLayout.LayoutParams mViewLayoutParams;
	private boolean mColapse = false;
	private int mMarginStart, mMarginEnd;
	private boolean mWasEndedAlready = false;
	private MyAnimationListener listener;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		mAnimatedView = view;
		mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

		// a weather detail view without height yet gets hidden by a negative margin;
		// its real margins are set in onResize once it has been resized
		if (view.getHeight() == 0 && view instanceof WeatherDetailView) {
			((WeatherDetailView)view).setResizeListener(this);
			mViewLayoutParams.bottomMargin = -100;
		}
		else {
			// Margin 0 means fully shown, so it collapses to minus its height; any other margin
			// expands to 0. Example: height 200 and margin 0 animate from 0 to -200, and at
			// interpolated time 0.25 the margin is -50.
			mColapse = mViewLayoutParams.bottomMargin == 0;

			mMarginStart = mViewLayoutParams.bottomMargin;
			mMarginEnd = (mMarginStart == 0 ? (0 - view.getHeight()) : 0);
		}

		mAnimatedView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		if (interpolatedTime < 1.0f) {
			int offset = (int)((mMarginEnd - mMarginStart) * interpolatedTime);
			mViewLayoutParams.bottomMargin = mMarginStart + offset;
			mAnimatedView.requestLayout();
		} else {
			// The guard makes the end margin, hiding and listener call happen once, even if time
			// 1.0 is applied again.
			if (!mWasEndedAlready) {
				mViewLayoutParams.bottomMargin = mMarginEnd;
				if (mColapse) {
					mAnimatedView.setVisibility(View.GONE);
				}

				mWasEndedAlready = true;
				mAnimatedView.requestLayout();

				if (listener != null) {
					listener.onAnimationFinished(mColapse);
				}
			}
		}
	}

	public void setListener(MyAnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResize() {
		mMarginStart = (0 - mAnimatedView.getHeight());
		mMarginEnd = 0;
		mColapse = false;
	}
}
