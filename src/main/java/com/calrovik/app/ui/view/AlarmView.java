/*
 * A LinearLayout that wraps one ImageView. The image can be set from a resource, a drawable or a
 * URI, and the view can be made to blink with the alarm_animation resource. Both constructors
 * build the child view and load the animation, so the flashing methods work right after
 * construction.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.calrovik.app.R;

public class AlarmView extends LinearLayout implements ViewSwitcher.ViewFactory {
	
	ImageView mImageView;
	int mImage;
	Animation mAnimation;
	boolean mAnimationActive;

	public AlarmView(Context context) {
		super(context);
		initializeComponents();
	}

	public AlarmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeComponents();
	}

	public void initializeComponents() {
		mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alarm_animation);
		mImageView = new ImageView(getContext());
		addView(mImageView);
		
		mAnimationActive = false;
	}

	@Override
	public View makeView() {
		ImageView v = new ImageView(getContext());
		v.setBackgroundColor(Color.TRANSPARENT);
		return v;
	}
	
	/**
	 * The mAnimationActive guard makes repeated calls harmless: a running animation is not
	 * restarted from its beginning each time a state update asks it to flash.
	 */
	public void startFlashing() {
		if (!mAnimationActive) {
			mAnimationActive = true;
			mImageView.startAnimation(mAnimation);
		}
	}
	
	public void stopFlashing() {
		mAnimationActive = false;
		mImageView.clearAnimation();
	}

	/**
	 * Only this setter records the id in mImage; the drawable and URI setters leave mImage
	 * unchanged.
	 */
	public void setImageResource(int resid) {
		mImage = resid;
		mImageView.setImageResource(resid);
	}

	public void setImageDrawable(Drawable drawable) {
		mImageView.setImageDrawable(drawable);
	}

	public void setImageURI(Uri uri) {
		mImageView.setImageURI(uri);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

}
