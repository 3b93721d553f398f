/*
 * Keeps an on/off state and shows it on registered views. Images switch between inactive and
 * active drawables or resources, or gain a green multiply filter, and text turns green or white.
 * Every state or delay change is first passed to an optional slave group, so chained groups stay
 * in step. View updates are posted to each view's queue and read mActive when they run, not when
 * they are posted. forceDeactivation sets the delay to 1 around its setActive(false) and then
 * restores it.
 */
package com.calrovik.app;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityDisplayGroup implements ActivityVisualisation {
		private List<TextView> mTextViews;
		private Map<View, ADGImageEntry> mImages;
		/**
		 * Default 500 ms; stored and passed to the slave group.
		 */
		private int mDeactivationDelay;
		private boolean  mActive;
		private ActivityDisplayGroup mSlaveDisplayGroup;

		public ActivityDisplayGroup() {
			mTextViews = new ArrayList<TextView>();
			mImages = new HashMap<View, ADGImageEntry>();
			mDeactivationDelay = 500;
			mActive = false;
			mSlaveDisplayGroup = null;
		}
	
		public void addTextView(TextView textView) {
			if(textView!=null)
				mTextViews.add(textView);
		}
		
		public void addImageView(ImageView imageView, int inactiveId, int activeId) {
			if (imageView != null) {
				ADGImageEntry entry = new ADGImageEntry(imageView, inactiveId, activeId);
				// Adding the same view again replaces its earlier entry, so each view keeps one
				// entry.
				if (mImages.containsKey(imageView))
					mImages.remove(imageView);
				mImages.put(imageView, entry); 
			}
		}
		
		public void addImageView(ImageView imageView, Drawable inactiveDrawable, Drawable activeDrawable) {
			if (imageView != null) {
				ADGImageEntry entry = new ADGImageEntry(imageView, inactiveDrawable, activeDrawable);
				if (mImages.containsKey(imageView))
					mImages.remove(imageView);
				mImages.put(imageView, entry); 
			}
		}

		public void addImageView(ImageView imageView, int id, boolean colorFilter) {
			if (imageView != null) {
				// The colour-filter variant sets its only image now, because showImage then only
				// toggles the filter.
				imageView.setImageResource(id);
				ADGImageEntry entry = new ADGImageEntry(imageView, id, colorFilter);
				if (mImages.containsKey(imageView))
					mImages.remove(imageView);
				mImages.put(imageView, entry); 
			}
		}
		
		public void addSlaveDisplayGroup(ActivityDisplayGroup displayGroup) {
			mSlaveDisplayGroup = displayGroup;
			// A newly attached slave is brought to this group's current state straight away.
			if (mActive)
				mSlaveDisplayGroup.setActive(true); 
			else mSlaveDisplayGroup.forceDeactivation();
		}

		@Override 
		public void flashActive() {
			if (mSlaveDisplayGroup != null) {
				mSlaveDisplayGroup.flashActive();
			}
			// Both calls post updates that read mActive later, so if both finish first the views
			// render only the final inactive state.
			setActive(true);
			setActive(false);
		}
		
		@Override
		public void forceDeactivation() {
			if (mSlaveDisplayGroup != null) {
				mSlaveDisplayGroup.forceDeactivation();
			}
			int prevDelay = mDeactivationDelay;
			setDeactivationDelay(1);
			setActive(false);
			setDeactivationDelay(prevDelay);
		}

		public void setEntry(View view, ADGImageEntry entry) {
			// Unlike the addImageView methods, this does not check for null and redraws every
			// entry afterwards.
			mImages.put(view, entry);
			displayCurrentActivity();
		}
		
		/* (non-Javadoc)
		 * @see com.calrovik.app.ActivityVisualisation#setActive(boolean)
		 */
		@Override
		public void setActive(boolean active) {
			if (mSlaveDisplayGroup != null) {
				mSlaveDisplayGroup.setActive(active);
			}
			mActive = active;
			displayCurrentActivity();
		}
	
		/* (non-Javadoc)
		 * @see com.calrovik.app.ActivityVisualisation#setDeactivationDelay(int)
		 */
		@Override
		public void setDeactivationDelay(int millisenconds) {
			if (mSlaveDisplayGroup != null) {
				mSlaveDisplayGroup.setDeactivationDelay(millisenconds);
			}
			mDeactivationDelay = millisenconds;
		}
		
		public void displayPulse() {
			// Shows each image as active now and reverts it 500 ms later.
			for (final ADGImageEntry entry : mImages.values()) {
				if (entry.imageView != null) { 
					entry.imageView.post(new Runnable() {						
						@Override
						public void run() {
							showImage(entry, true);
						}
					});
					entry.imageView.postDelayed(new Runnable() {						
						@Override
						public void run() {
							// Checked at run time so a pulse does not undo an activation made
							// during those 500 ms.
							if (!mActive) {
								showImage(entry, false);
							}							
						}
					}, 500); 
				}
			}	
		}
		
		/**
		 * Shows the entry's image for the state. Drawables take precedence, then the colour
		 * filter, then resource ids.
		 */
		private void showImage(ADGImageEntry entry, boolean active) {
			// Drawables take precedence, then the colour filter, then resource ids; with a filter
			// the image itself is not changed.
			if (entry.hasDrawable) {
				entry.imageView.setImageDrawable(active ? entry.activeImage : entry.inactiveImage);
			} else if (entry.useColorFilter) {
				if (active) {
					entry.imageView.setColorFilter(App.getColorResource(R.color.green), PorterDuff.Mode.MULTIPLY); 
				} else { 
					entry.imageView.clearColorFilter();
				}									
			} else {
				entry.imageView.setImageResource(active ? entry.activeImageId : entry.inactiveImageId);
			}	
		}

		public void displayCurrentActivity() {
			for (final ADGImageEntry entry : mImages.values()) {
				if( entry.imageView!=null ) {
					entry.imageView.post(new Runnable() {						
						@Override
						public void run() {
							showImage(entry, mActive);
						}
					});				
				}
			}
			
			for (final TextView textView : mTextViews) {
				textView.post(new Runnable() {					
					@Override
					public void run() {
						// 0xFFFFFFFF is opaque white in ARGB, used for the inactive text colour.
						textView.setTextColor(mActive?App.getColorResource(R.color.green):0xFFFFFFFF);						
					}
				});				
			}
		}
		
		public boolean isActive() {
			return mActive;
		}
		
	}
