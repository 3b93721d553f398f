/*
 * Shows a floating label with a group element's image and name: show() makes the view visible,
 * sets the name, and displays the image box's cached bitmap or a placeholder, while an image
 * receiver may later replace the icon. hide() makes it invisible but keeps its layout space.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.ImageReceiver;
import com.calrovik.app.R;
import com.calrovik.app.element.GroupElement;

public class SidebarHoverView extends LinearLayout
{
	private ImageView mIcon;
	private TextView mText;
	/**
	 * Counts show() calls, and each receiver captures its own count. An image delivered after a
	 * newer show() is ignored: show(A) takes 1, show(B) takes 2, and A's late image sees 1 != 2.
	 */
	private int mShowRequest;

	public SidebarHoverView(Context context)
	{
		super(context);
		initializeComponents(context);
	}

	public SidebarHoverView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeComponents(context);
	}

	private void initializeComponents(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.sidebar_hover, this);
		mIcon = (ImageView)findViewById(R.id.hover_image);
		mText = (TextView)findViewById(R.id.hover_name);
	}

	public void show(GroupElement e)
	{
		setVisibility(View.VISIBLE);
		final int request = ++mShowRequest;
		Bitmap cachedImage = BackgroundManager.getManager().getCurrentDevice().getImageBox().getImage(String.valueOf(e.getImageId()), new ImageReceiver()
		{
			@Override
			public void onImageReceive(final Bitmap image, int number)
			{
				post(new Runnable()
				{
					@Override
					public void run()
					{
						if (request == mShowRequest)
						{
							mIcon.setImageBitmap(image);
						}
					}
				});
			}
		});
		if (cachedImage != null)
		{
			mIcon.setImageBitmap(cachedImage);
		}
		else
		{
			mIcon.setImageResource(R.drawable.room);
		}
		mText.setText(e.getElementName());
	}

	public void hide()
	{
		setVisibility(View.INVISIBLE);
	}
}
