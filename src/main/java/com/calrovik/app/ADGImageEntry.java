/*
 * Pairs one ImageView with the images it shows when inactive and active: either two resource ids,
 * two drawables, or one resource id toggled by a colour filter. hasDrawable records which pair
 * ActivityDisplayGroup.showImage uses, and equality and hashing depend only on the ImageView.
 */
package com.calrovik.app;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ADGImageEntry {
			
	public ImageView imageView;
	public int inactiveImageId;
	public int activeImageId;
	public boolean useColorFilter;
	/**
	 * True only from the drawable constructor; the other constructors leave the drawable fields
	 * null.
	 */
	public boolean hasDrawable;	
	public Drawable inactiveImage;
	public Drawable activeImage;

	public ADGImageEntry(ImageView imageView, int imageId, boolean colorFilter) {
		this.imageView = imageView;
		inactiveImageId = imageId;
		useColorFilter = colorFilter;
		hasDrawable = false;
	}
	
	public ADGImageEntry(ImageView imageView, int inActiveId, int activeId) {
		this.imageView = imageView;
		inactiveImageId = inActiveId;
		activeImageId = activeId;
		hasDrawable = false;
	}
	
	public ADGImageEntry(ImageView imageView, Drawable inActiveDrawable, Drawable activeDrawable) {
		this.imageView = imageView;
		inactiveImage = inActiveDrawable;
		activeImage = activeDrawable;
		hasDrawable = true;
	}
	
	@Override
	public boolean equals(Object o) {
		try{
	        // wenn das object zu vergleichen vom gleichen Typ ist
	        if ( o.getClass().equals(ADGImageEntry.class) && imageView.equals(((ADGImageEntry)o).imageView)) {
	      	 return true;
	        }
		} catch (Exception e) {
					
		}
		
		return false;
	} 

	@Override
	public int hashCode() {
	 return imageView.hashCode();
	}
}
