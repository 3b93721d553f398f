/*
 * Row that displays a function's value as text or as an icon. init registers both the action UUID
 * and the state UUID. onStateChanged prefers the action UUID's value, and 0 or 1 with an empty
 * format string becomes an icon or a coloured on/off string. Any other number is formatted by the
 * function, and states without a number show their text. Every view update is posted rather than
 * applied directly.
 */
package com.calrovik.app.ui.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.ImageReceiver;
import com.calrovik.app.R;
import com.calrovik.app.element.Function;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class InfoView extends FunctionCell {

	private Function function;
	private TextView mInfoText;
	private ImageView ivIcon;
	/**
	 * Bound to the looper of the thread that creates this view; updateIcon posts through it, while
	 * setText uses View.post.
	 */
	private Handler h = new Handler();

	public InfoView(View container, Function function) {
		super(container, function);
		this.function = function;
	}

	@Override
	public void init() {
		// Both UUIDs are registered and onStateChanged reads either of them.
		stateUUIDs.add(function.uuidAction);
		// list can contain multiple values that should be listened at
		stateUUIDs.add(function.uuidState);
	}

	@Override
	protected void prepareView(LinearLayout function) {
		LayoutInflater.from(getContext()).inflate(R.layout.concrete_infoonly,
				function);
		this.mInfoText = (TextView) function.findViewById(R.id.function_infoonly);
		// ivIcon is set only for functions with icons, which onStateChanged checks before calling
		// setIcon.
		if (this.function.hasIcons()) {
			this.ivIcon = (ImageView) function
					.findViewById(R.id.function_infoonly_icon);
			ivIcon.setVisibility(View.VISIBLE);
			mInfoText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStateChanged(Map<String, StateValue> status) {
		// Called by the StateDispatcher with the changed StateValues
		if (status.containsKey(function.uuidAction) || status.containsKey(function.uuidState)) {
			// When both UUIDs are present, the action UUID's value wins.
			StateValue state = status.containsKey(function.uuidAction)
					? status.get(function.uuidAction) : status.get(function.uuidState);
			if (state.value != null) {
				double value = state.value.doubleValue();
				// Example: with an empty format, a value of 1.0 becomes an icon or an on/off
				// string, while 2.0 goes to getUserFriendlyString.
				if (function.getFormatString().equals("")
						&& (value == 1.0 || value == 0.0)) {
					if (function.hasIcons() && ivIcon != null) { // Info_Only
																	// with Icon
						setIcon(value);
					} else { // Info_Only without Icon
						setText(function.getIOString(value),
								function.getIOColor(value));
					}
				} else { // All other Text FuncAgs except Info_Only...
					setText(function.getUserFriendlyString(value));
				}
			} else {
				setText(state.text);
			}
		}
	}

	private void setText(String text) {
		// As a colour int, -1 is opaque white.
		setText(text, -1);
	}

	private void setText(final String text, final int color) {
		post(new Runnable() {
			@Override
			public void run() {
				mInfoText.setText(text);
				mInfoText.setTextColor(color);
			}
		});
	}

	/**
	 * imageId is the state value 0 or 1, cast to int and mapped through getIOIcon; the bitmap may
	 * come back at once, through the receiver, or both.
	 */
	private void setIcon(double imageId) {
		if (BackgroundManager.getManager().getCurrentDevice() != null
				&& BackgroundManager.getManager().getCurrentDevice()
						.getImageBox() != null) {
			Bitmap bmp = BackgroundManager.getManager().getCurrentDevice()
					.getImageBox()
					.getImage( String.valueOf(function.getIOIcon((int) imageId)), new ImageReceiver() {
						@Override
						public void onImageReceive(final Bitmap image, int number) {
							updateIcon(image);
						}
					});
			if (bmp != null) {
				updateIcon(bmp);
			}
		}
	}

	private void updateIcon(final Bitmap image) {
		h.post(new Runnable() {
			@Override
			public void run() {
				ivIcon.setImageBitmap(image);
			}
		});
	}
}
