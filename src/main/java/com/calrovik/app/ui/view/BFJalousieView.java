/*
 * Draws the state of a blind or curtain from bitmap resources. setJalousieComponents must run
 * first: it picks the drawable set for the animation type and size, inflates the matching layout,
 * binds the two image views and decodes the first bitmaps. After that, setShadingState and
 * setActive choose which bitmap is shown, and setPositionState decides how much of it is drawn.
 * The image views are only changed inside runnables posted to this view's queue, and a crop queued
 * after a bitmap swap therefore sees the new bitmap. Shared fields hold the current bitmaps, their
 * cached size, the position and the shade states.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionJalousie.AnimationType;

public class BFJalousieView extends FrameLayout {
	
	/**
	 * Cell selects the small drawables and layouts; any other size selects the large ones.
	 */
	public enum JalousieSize {
		Cell,
		Overview
	}
	
	/**
	 * Unavailable hides the automatic icon, while the other three each show their own drawable.
	 */
	public enum AutomaticState {
		Active,
		Inactive,
		Locked,
		Unavailable
	}
	
	/**
	 * Slat bucket derived by setShadingState; Undefined lasts only until the first call and is
	 * drawn like Vertical.
	 */
	private static enum ShadeState {
		Between,
		Horizontal,
		Vertical,
		Undefined
	}
		
	// graphic resources
	private int rOtherShadeActive;
	private int rHorizShadeActive;
	private int rVerticShadeActive;
	private int rOtherShade;
	private int rHorizShade;
	private int rVerticShade;
	private int rAutoInactive;
	private int rAutoActive;
	private int rAutoLocked;
	
	private ImageView mStateImage;
	private ImageView mAutomaticImage;
	private AnimationType visuType;
	private ShadeState currShading;
	private ShadeState prevShading;
	
	/**
	 * For curtains mImage is the left panel and mImage2 the right one; blinds use only mImage.
	 */
	private Bitmap mImage;
	private Bitmap mImage2;
	
	private boolean mActive;
	/**
	 * Position as a fraction: 0 hides a blind and draws each curtain panel at 20% of its width, 1
	 * draws the whole image.
	 */
	private double mPosition;
	/**
	 * Cached size of mImage, used as the source rectangle when cropping.
	 */
	private int mImageHeight;
	private int mImageWidth;
	
	public BFJalousieView(Context context) {
		super(context);
	}
	
	public BFJalousieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BFJalousieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run after a layout is inflated, because both image views come from it; resetting the
	 * shade states makes the next setShadingState count as a change.
	 */
	private void initializeComponents() {
        this.mStateImage = (ImageView)findViewById(R.id.jalousie_state);
        this.mAutomaticImage = (ImageView)findViewById(R.id.jalousie_automatic);
        currShading = ShadeState.Undefined;
        prevShading = ShadeState.Undefined;

        mActive = false;
        mPosition = 0.0;
	}
	
	public void setJalousieComponents(AnimationType visType, JalousieSize size) {
		this.visuType = visType;
		
		if (visuType == AnimationType.Curtain) {
	        if (size == JalousieSize.Cell) {
				rHorizShade = R.drawable.curtain_small_left_white;
				rOtherShade = R.drawable.curtain_small_right_white;
				
				rHorizShadeActive = R.drawable.curtain_small_left_green;
				rOtherShadeActive = R.drawable.curtain_small_right_green;
				
				rAutoInactive = R.drawable.automatic_mode_small_white;
				rAutoActive = R.drawable.automatic_mode_small_green;
				rAutoLocked = R.drawable.automatic_mode_small_locked;
				
				LayoutInflater.from(getContext()).inflate(R.layout.layout_jalousie_curtain_small, this);
				initializeComponents();
	        }
	        else {
	    		rHorizShade = R.drawable.curtain_large_left_white;
				rOtherShade = R.drawable.curtain_large_right_white;
				
				rHorizShadeActive = R.drawable.curtain_large_left_green;
				rOtherShadeActive = R.drawable.curtain_large_right_green;
				
				rAutoInactive = R.drawable.automatic_mode_large_white;
				rAutoActive = R.drawable.automatic_mode_large_green;
				rAutoLocked = R.drawable.automatic_mode_large_locked;				
	        	
	    		LayoutInflater.from(getContext()).inflate(R.layout.layout_jalousie_curtain_large, this);
	        	initializeComponents();
	        }
			mImage = BitmapFactory.decodeResource(getResources(), rHorizShade);
			mImage2 = BitmapFactory.decodeResource(getResources(), rOtherShade);
		}
		else {
	        if (size == JalousieSize.Cell) {
	    		rOtherShade = R.drawable.jalousie_small_other_white;
	    		rHorizShade = R.drawable.jalousie_small_horiz_white;
	    		rVerticShade = R.drawable.jalousie_small_vertic_white;
	    		
	    		rOtherShadeActive = R.drawable.jalousie_small_other_green;
	    		rHorizShadeActive = R.drawable.jalousie_small_horiz_green;
	    		rVerticShadeActive = R.drawable.jalousie_small_vertic_green;
	    		
	    		rAutoInactive = R.drawable.automatic_mode_small_white;
	    		rAutoActive = R.drawable.automatic_mode_small_green;
	    		rAutoLocked = R.drawable.automatic_mode_small_locked;
	    		
	    		LayoutInflater.from(getContext()).inflate(R.layout.layout_jalousie_small, this);
	    		initializeComponents();
	        }
	        else {
	    		rOtherShade = R.drawable.jalousie_large_other_white;
	    		rHorizShade = R.drawable.jalousie_large_horiz_white;
	    		rVerticShade = R.drawable.jalousie_large_vertic_white;
				
				rOtherShadeActive = R.drawable.jalousie_large_other_green;
				rHorizShadeActive = R.drawable.jalousie_large_horiz_green;
				rVerticShadeActive = R.drawable.jalousie_large_vertic_green;
				
				rAutoInactive = R.drawable.automatic_mode_large_white;
				rAutoActive = R.drawable.automatic_mode_large_green;
				rAutoLocked = R.drawable.automatic_mode_large_locked;
				
				LayoutInflater.from(getContext()).inflate(R.layout.layout_jalousie_large, this);
				initializeComponents();
	        }
			mImage = BitmapFactory.decodeResource(getResources(), rVerticShade);
		}
		
		// The cached size comes from the first decoded bitmap: the left curtain panel or the
		// vertical blind image.
		mImageHeight = mImage.getHeight();
		mImageWidth = mImage.getWidth();
	}
	
	/**
	 * Example for blinds: 0.05 gives Horizontal, 0.5 Between, 0.97 Vertical; every type other than
	 * Blind always gets Vertical.
	 */
	public void setShadingState(double newShadingState) {
		prevShading = currShading;
		
		if (visuType == AnimationType.Blind) {
			if (newShadingState <= 0.1)
				currShading = ShadeState.Horizontal;
			else if (newShadingState >= 0.95)
				currShading = ShadeState.Vertical;
			else
				currShading = ShadeState.Between;
		}
		else {
			currShading = ShadeState.Vertical;
		}

		// The redraw happens only when the bucket changes, so repeated values do not decode
		// bitmaps again.
		if (prevShading != currShading) {
			updateStateImage();
		}
	}

	public void setPositionState(double position) {
		mPosition = position;
		// Only re-crops the current bitmap; nothing is decoded.
		updateStateImageHeight();
	}

	public void setActive(boolean active) {
		mActive= active;

		// Always redraws, even when the flag did not change.
		updateStateImage();
	}

	private void updateStateImage() {
		// Curtains ignore the shade state and load both panels; blinds load one image for the
		// current bucket, Undefined falling back to vertical. The crop is posted again from inside
		// the runnable, so it runs after the new bitmap is in place.
		post(new Runnable() {

			@Override
			public void run() {
				if (!mActive) {
					if (visuType == AnimationType.Curtain) {
						mImage = BitmapFactory.decodeResource(getResources(), rHorizShade);
						mImage2 = BitmapFactory.decodeResource(getResources(), rOtherShade);
					}
					else if (currShading == ShadeState.Between) {
						mImage = BitmapFactory.decodeResource(getResources(), rOtherShade);
					}
					else if (currShading == ShadeState.Vertical) {
						mImage = BitmapFactory.decodeResource(getResources(), rVerticShade);
					}
					else if (currShading == ShadeState.Horizontal) {
						mImage = BitmapFactory.decodeResource(getResources(), rHorizShade);
					}
					else {
						// undefined status
						mImage = BitmapFactory.decodeResource(getResources(), rVerticShade);
					}
				}
				else {
					if (visuType == AnimationType.Curtain) {
						mImage = BitmapFactory.decodeResource(getResources(), rHorizShadeActive);
						mImage2 = BitmapFactory.decodeResource(getResources(), rOtherShadeActive);
					}
					else if (currShading == ShadeState.Between) {
						mImage = BitmapFactory.decodeResource(getResources(), rOtherShadeActive);
					}
					else if (currShading == ShadeState.Vertical) {
						mImage = BitmapFactory.decodeResource(getResources(), rVerticShadeActive);
					}
					else if (currShading == ShadeState.Horizontal) {
						mImage = BitmapFactory.decodeResource(getResources(), rHorizShadeActive);
					}
					else {
						// undefined status
						mImage = BitmapFactory.decodeResource(getResources(), rVerticShadeActive);
					}
				}
				updateStateImageHeight();
			}
    	});
	}

	private void updateStateImageHeight() {
		post(new Runnable() {

			@Override
			public void run() {
				try {
					if (visuType == AnimationType.Curtain) {
						// Example: image width 100 and position 0.5 give 40 + 20 = 60 source
						// columns.
						int srcWidth = (int)((mPosition * mImageWidth * 0.8) + (mImageWidth * 0.2));
						// Example: view width 200 and position 0.5 give (80 + 40) / 2 + 1 = 61
						// pixels per side; halving lets the two panels meet in the middle when
						// fully drawn.
						int destWidth = (int) ((mPosition * mStateImage.getWidth() * 0.8) + (mStateImage.getWidth() * 0.2)) / 2 + 1;
						
						Bitmap bmp = Bitmap.createBitmap(mStateImage.getWidth(), mStateImage.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bmp);

						// The left panel takes the inner, right-hand slice of its image and
						// stretches it from the left edge.
						canvas.drawBitmap(mImage, new Rect(mImageWidth - srcWidth, 0, mImageWidth, mImageHeight), new Rect(0, 0, destWidth, bmp.getHeight()), null);
						// Mirror of the left panel: the inner, left-hand slice of the right image
						// is drawn against the right edge.
						canvas.drawBitmap(mImage2, new Rect(0, 0, srcWidth, mImageHeight), new Rect(bmp.getWidth() - destWidth, 0, bmp.getWidth(), bmp.getHeight()), null);
						mStateImage.setImageBitmap(bmp);
					}
					else {
						// Example: image height 200 and position 0.25 give 50 rows, and the bottom
						// 50 rows (from y 150) are shown.
						int tmpHeight = (int)(mPosition * mImageHeight);
	
						if (tmpHeight > 0) {
							if (mStateImage.getVisibility() == View.INVISIBLE) {
								mStateImage.setVisibility(View.VISIBLE);
							}
							// The cache is refreshed from the bitmap currently selected by
							// updateStateImage.
							mImageHeight = mImage.getHeight();
							mImageWidth = mImage.getWidth();
							
							mStateImage.setImageBitmap(
									Bitmap.createBitmap(mImage, 0, (mImageHeight - tmpHeight), mImageWidth, tmpHeight));
							
						} else
							if (mStateImage.getVisibility() != View.INVISIBLE) {
								// A zero or negative height cannot be passed to
								// Bitmap.createBitmap, so the image is hidden instead.
								mStateImage.setVisibility(View.INVISIBLE);
							}
					}
					
				} catch (Exception e) {
					// Failures, for example createBitmap with a view width of 0 before layout, are
					// only logged and leave the previous image on screen.
					LoxLog.e(this, e.getMessage());
				}
			}

		});
	}
	
	public void setAutomaticState(AutomaticState state) {
		int tmpVisibility;
		int tmpResId;
		
        switch (state) {
		case Active:
			tmpVisibility = View.VISIBLE;
			tmpResId = rAutoActive;
			break;
		case Inactive:
			tmpVisibility = View.VISIBLE;
			tmpResId = rAutoInactive;
			break;
		case Locked:
			tmpVisibility = View.VISIBLE;
			tmpResId = rAutoLocked;
			break;
		// Unavailable reaches this branch and hides the icon; the locked id is still set so
		// setImageResource gets a valid resource.
		default:
			tmpVisibility = View.INVISIBLE;
			tmpResId = rAutoLocked;
			break;
		}
        
        final int visibility = tmpVisibility;
        final int resId = tmpResId;
        
        // The icon is changed inside a posted runnable, like the other image updates.
        post(new Runnable() {

			@Override
			public void run() {
                mAutomaticImage.setVisibility(visibility);
                mAutomaticImage.setImageResource(resId);
			}
        });
	}

}
