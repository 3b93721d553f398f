/*
 * Builds a vertical index strip with one weighted letter per group element and maps finger
 * positions to those letters. setElements() rebuilds the letters and tags each one with its
 * element. onTouch() is called for whichever view this is registered on, and it hit-tests raw
 * screen coordinates against each letter's visible rectangle. Moving reports the letter under the
 * finger as focused and bolds it, and lifting reports it as selected.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.element.GroupElement;

import java.util.ArrayList;
import java.util.List;

public class SidebarView extends LinearLayout implements View.OnTouchListener
{
	public interface SidebarEventListener
	{
		public void onElementSelected(GroupElement e);
		public void onElementFocused(GroupElement e);
	}

	private LinearLayout mContainer;
	private List<TextView> mTextViews;
	private SidebarEventListener mListener;
	private TextView mActiveView;

	public SidebarView(Context context)
	{
		super(context);
		initializeComponents(context);
	}

	public SidebarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeComponents(context);
	}

	private void initializeComponents(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.sidebar, this);
		mContainer = (LinearLayout)findViewById(R.id.sidebar_container);
		mTextViews = new ArrayList<TextView>();
	}

	public void setEventListener(SidebarEventListener listener)
	{
		mListener = listener;
	}

	/**
	 * Replaces all letters. Each element's name must have at least one character for substring(0,
	 * 1). Text size drops from 18sp to 12sp once there are 15 or more elements, so 14 elements
	 * give 18sp and 15 give 12sp.
	 */
	public void setElements(List<GroupElement> elements)
	{
		mContainer.removeAllViews();
		mTextViews.clear();
		for (GroupElement element : elements)
		{
			String firstLetter = element.getElementName().substring(0, 1);
			TextView tv = new TextView(getContext());
			tv.setText(firstLetter);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, elements.size() < 15 ? 18 : 12);
			tv.setGravity(Gravity.CENTER);
			// Equal weights split the container evenly among the letters.
			tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1.0f));
			tv.setTag(element);
			mTextViews.add(tv);
			mContainer.addView(tv);
		}
	}

	/**
	 * A listener must be set before any touch, since both branches call it without a null check.
	 * Returning false leaves the event to the registered view's own handling.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		Rect r = new Rect();
		boolean focused = false;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_UP:
			{
				for (TextView tv : mTextViews)
				{
					tv.getGlobalVisibleRect(r);
					if (r.contains((int)event.getRawX(), (int)event.getRawY()))
					{
						mListener.onElementSelected((GroupElement)tv.getTag());
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				for (TextView tv : mTextViews)
				{
					tv.getGlobalVisibleRect(r);
					if (r.contains((int)event.getRawX(), (int)event.getRawY()))
					{
						if (mActiveView != null)
						{
							mActiveView.setTypeface(Typeface.DEFAULT);
						}
						focused = true;
						mListener.onElementFocused((GroupElement)tv.getTag());
						mActiveView = tv;
						mActiveView.setTypeface(Typeface.DEFAULT_BOLD);
						break;
					}
				}
				// When no letter is under the finger, focus is reported as null, while the last
				// active letter stays bold.
				if (!focused)
				{
					mListener.onElementFocused(null);
				}
				break;
			}
		}
		return false;
	}
}
