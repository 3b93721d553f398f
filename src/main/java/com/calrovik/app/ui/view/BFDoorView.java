/*
 * Draws an animated door icon: a fixed frame image, with one or two door-leaf bitmaps cropped and
 * stretched by an open position. The constructor reads the size flag from XML attributes, inflates
 * the small or large layout and computes a scale factor. initializeComponents must then run once
 * to choose the drawables and margins for an AnimationType. After that, each updateView call
 * rebuilds the leaf bitmap for a position and an active/inactive look. AnimationType maps integer
 * ids to types through a static lookup table.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.helper.UIHelper;

import java.util.EnumSet;

/**
 * Animation "door" "binary" view
 */
public class BFDoorView extends FrameLayout {

	/**
	 * Drawable resource ids and pixel margins set by initializeComponents and read by updateView.
	 */
	private int door1Active, door1Inactive, door2Active, door2Inactive, frame,
			latOfs, topOfs, botOfs;
	/**
	 * Ratio of the configured icon size to the base design size (130 large, 64 small). Every
	 * offset and the total size are multiplied by it.
	 */
	private float scaleFactor;
	private RelativeLayout.LayoutParams doorLayout;
	private AnimationType animType;
	private boolean isBig;
	private ImageView ivDoor;

	/**
	 * Default constructor
	 */
	public BFDoorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// get the view type
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.CustomView);
			// Index 1 of the CustomView styleable set to 1 selects the large variant; any other
			// value, or a missing one, gives the small one.
			isBig = a.getInteger(1, 0) == 1;
			a.recycle();
			LayoutInflater.from(getContext()).inflate(
					isBig ? R.layout.doorview_large : R.layout.doorview_small,
					this);
			ivDoor = (ImageView) findViewById(R.id.door_state);
			doorLayout = (RelativeLayout.LayoutParams) ivDoor.getLayoutParams();

			// calculate the scaling factor
			if (isBig)
				scaleFactor = (float) App
						.getDimensionPixelSize(R.dimen.general_big_icon_size)
						/ UIHelper.getPixels(130);
			else
				scaleFactor = (float) App
						.getDimensionPixelSize(R.dimen.general_small_icon_size)
						/ UIHelper.getPixels(64);
		}
	}

	/**
	 * Initialize component with desired animation type
	 *
	 * @param animType
	 *            animation type
	 */
	public void initializeComponents(AnimationType animType) {

		// Stored for updateView, which picks its drawing branch from it.
		this.animType = animType;

		// determine graphics for each type
		switch (animType) {

		case Normal:
			frame = isBig ? R.drawable.door_normal_large_frame
					: R.drawable.door_normal_small_frame;
			door1Active = isBig ? R.drawable.door_normal_large_green
					: R.drawable.door_normal_small_green;
			door1Inactive = isBig ? R.drawable.door_normal_large_white
					: R.drawable.door_normal_small_white;
			// Single-leaf types have no second door; updateView reads door2 ids only for
			// HingedBoth.
			door2Active = -1;
			door2Inactive = -1;

			break;

		case HingedLeft:
			frame = isBig ? R.drawable.door_hingedleft_large_frame
					: R.drawable.door_hingedleft_small_frame;
			door1Active = isBig ? R.drawable.door_hingedleft_large_green
					: R.drawable.door_hingedleft_small_green;
			door1Inactive = isBig ? R.drawable.door_hingedleft_large_white
					: R.drawable.door_hingedleft_small_white;
			door2Active = -1;
			door2Inactive = -1;
			break;

		case HingedRight:
			frame = isBig ? R.drawable.door_hingedright_large_frame
					: R.drawable.door_hingedright_small_frame;
			door1Active = isBig ? R.drawable.door_hingedright_large_green
					: R.drawable.door_hingedright_small_green;
			door1Inactive = isBig ? R.drawable.door_hingedright_large_white
					: R.drawable.door_hingedright_small_white;
			door2Active = -1;
			door2Inactive = -1;
			break;

		case HingedBoth:
			frame = isBig ? R.drawable.door_hingedboth_large_frame
					: R.drawable.door_hingedboth_small_frame;
			door1Active = isBig ? R.drawable.door_hingedboth_large_left_green
					: R.drawable.door_hingedboth_small_left_green;
			door1Inactive = isBig ? R.drawable.door_hingedboth_large_left_white
					: R.drawable.door_hingedboth_small_left_white;
			door2Active = isBig ? R.drawable.door_hingedboth_large_right_green
					: R.drawable.door_hingedboth_small_right_green;
			door2Inactive = isBig ? R.drawable.door_hingedboth_large_right_white
					: R.drawable.door_hingedboth_small_right_white;
			break;

		case SectionalLeft:
			frame = isBig ? R.drawable.door_sectleft_large_frame
					: R.drawable.door_sectleft_small_frame;
			door1Active = isBig ? R.drawable.door_sectleft_large_green
					: R.drawable.door_sectleft_small_green;
			door1Inactive = isBig ? R.drawable.door_sectleft_large_white
					: R.drawable.door_sectleft_small_white;
			door2Active = -1;
			door2Inactive = -1;
			break;

		case SectionalRight:
			frame = isBig ? R.drawable.door_sectright_large_frame
					: R.drawable.door_sectright_small_frame;
			door1Active = isBig ? R.drawable.door_sectright_large_green
					: R.drawable.door_sectright_small_green;
			door1Inactive = isBig ? R.drawable.door_sectright_large_white
					: R.drawable.door_sectright_small_white;
			door2Active = -1;
			door2Inactive = -1;
			break;

		// Every enum value is handled above, so no case falls through here.
		default:
			break;
		}

		// determine offsets for each type
		switch (animType) {

		case Normal:
			latOfs = isBig ? 15 : 13;
			topOfs = isBig ? 35 : 20;
			botOfs = isBig ? 21 : 16;
			break;

		case HingedLeft:
		case HingedRight:
		case HingedBoth:
			latOfs = isBig ? 11 : 7;
			topOfs = isBig ? 40 : 16;
			botOfs = isBig ? 21 : 16;
			break;

		case SectionalLeft:
		case SectionalRight:
			latOfs = isBig ? 14 : 11;
			topOfs = isBig ? 34 : 20;
			botOfs = isBig ? 21 : 16;
			break;

		default:
			break;
		}

		// set the exact offsets
		latOfs = (int) (UIHelper.getPixels(latOfs) * scaleFactor);
		topOfs = (int) (UIHelper.getPixels(topOfs) * scaleFactor);
		botOfs = (int) (UIHelper.getPixels(botOfs) * scaleFactor);

		// The margins shape the door image area inside the frame: the same lateral margin on both
		// sides, with separate top and bottom margins.
		doorLayout.setMargins(latOfs, topOfs, latOfs, botOfs);
		ivDoor.setLayoutParams(doorLayout);

		((ImageView) findViewById(R.id.door_frame)).setImageResource(frame);
	}

	/**
	 * Update the view
	 *
	 * @param pos
	 *            value between 0 and 1, representing door animation position
	 * @param isActive
	 *            true if in active state
	 */
	public void updateView(double pos, boolean isActive) {

		// The position is inverted before drawing, so a larger pos gives a smaller visible leaf.
		pos = 1 - pos;
		int subTotValue, totValue = (int) (UIHelper.getPixels(isBig ? 130
				: 64) * scaleFactor);
		Bitmap resizedBitmap;

		// calculate base size (height/width)
		int targetWidth = totValue - 2 * latOfs;
		// The leaf area is what remains inside the margins; if totValue is 100 with latOfs 10,
		// topOfs 20 and botOfs 15, the bitmap is 80×65 px.
		int targetHeight = totValue - topOfs - botOfs;

		Bitmap img = BitmapFactory
				.decodeResource(
						getResources(),
						isActive ? door1Active : door1Inactive);

		// A new transparent ARGB bitmap is made on every call; areas not drawn into stay
		// see-through.
		resizedBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canv = new Canvas(resizedBitmap);

		// used for smooth animation
		if (animType == AnimationType.HingedLeft
				|| animType == AnimationType.HingedRight
				|| animType == AnimationType.HingedBoth) {
			// Eases hinged leaves along a quarter circle, sqrt(1-(1-p)²). For example, p 0.5
			// becomes about 0.866, so the leaf width changes faster near the closed end.
			pos = Math.pow(1 - Math.pow(1 - pos, 2), 0.5);
		}

		// used for piston animation
		if (animType == AnimationType.Normal) {
			int bitHeight = img.getHeight();
			// Takes the bottom slice of the image and stretches it over the top pos fraction of
			// the area; with a 100-px image and pos 0.3, rows 70–100 fill the top 30% of the
			// height.
			subTotValue = (int) (bitHeight * pos);

			canv.drawBitmap(img, new Rect(0, bitHeight - subTotValue,
					img.getWidth(), bitHeight), new Rect(0, 0, targetWidth,
					(int) (targetHeight * pos)), null);
		}

		// used for animations the develop only to the left
		else if (animType == AnimationType.HingedLeft
				|| animType == AnimationType.SectionalLeft) {
			int bitWidth = img.getWidth();
			// Crops from the image's right edge and draws into the left pos fraction, so the leaf
			// grows from the left.
			subTotValue = bitWidth - (int) (bitWidth * pos);

			canv.drawBitmap(img, new Rect(subTotValue, 0, bitWidth,
					img.getHeight()), new Rect(0, 0, (int) (targetWidth * pos),
					targetHeight), null);
		}

		// used for animations the develop only to the right
		else if (animType == AnimationType.HingedRight
				|| animType == AnimationType.SectionalRight) {
			int bitWidth = img.getWidth();
			subTotValue = (int) (bitWidth * pos);
			// Mirror of the left case: the image's left part is drawn so that it ends at the right
			// edge of the area.
			int startPos = targetWidth - (int) (targetWidth * pos);

			canv.drawBitmap(
					img,
					new Rect(0, 0, subTotValue, img.getHeight()),
					new Rect(startPos, 0, targetWidth, targetHeight), null);
		}

		// used for animations where both sides move
		else {
			if (animType == AnimationType.HingedBoth) {
				// HingedBoth splits the width into two halves. The left leaf grows from x=0, and
				// the right leaf, decoded from the door2 resources, grows in from the full width
				// by the same movement.
				targetWidth /= 2;
				int movement = (int) (targetWidth * pos);
				int imgWidth = img.getWidth();
				subTotValue = imgWidth - (int) (imgWidth * pos);

				canv.drawBitmap(img, new Rect(subTotValue, 0, imgWidth,
						img.getHeight()), new Rect(0, 0, movement, targetHeight), null);

				img = BitmapFactory
						.decodeResource(
								getResources(),
								isActive ? door2Active : door2Inactive);

				imgWidth = img.getWidth();
				subTotValue = (int) (imgWidth * pos);
				int startPos = targetWidth * 2 - movement;

				canv.drawBitmap(img, new Rect(0, 0, subTotValue, img.getHeight()), new Rect(startPos, 0, targetWidth * 2,
						targetHeight), null);
			}
		}

		// set the bitmap
		ivDoor.setImageBitmap(resizedBitmap);
	}

	/**
	 * Animation type.
	 */
	public enum AnimationType {

		/**
		 * The ids are the integer codes accepted by get().
		 */
		Normal(0), HingedLeft(1), HingedRight(2), HingedBoth(3), SectionalLeft(4), SectionalRight(5);

		// Build a lookup table.
		private static SparseArray<AnimationType> lookup = new SparseArray<>();

		static {
			for (AnimationType a : EnumSet.allOf(AnimationType.class))
				lookup.put(a.id, a);
		}

		/**
		 * Returns null for an id not in the table, since SparseArray.get gives null for missing
		 * keys.
		 */
		public static AnimationType get(int key) {
			return lookup.get(key);
		}

		private int id;

		// Private constructor.
		private AnimationType(int id) {
			this.id = id;
		}
	}
}
