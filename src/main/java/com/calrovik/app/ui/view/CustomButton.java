package com.calrovik.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovik.app.ADGImageEntry;
import com.calrovik.app.ActivityDisplayGroup;
import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.helper.UIHelper;

import java.util.EnumSet;

/**
 * Every show method inflates its layout as children of this view, and every setter finds its views
 * by id. The setters therefore work only after a show method has run. Each show method that calls
 * displayCurrentActivity does so last, after all of its views are registered with mDisplayGroup.
 */
public class CustomButton extends CustomView {
	
	TextView mTitleText;
	ImageView mTitleIcon;
	ImageView mStateIcon;
	TextView mStateText;
	TextView mDescriptionText;
	CustomButtonType mButtonType;
	LayoutInflater mInflater;
	boolean hasSubmenu = false;
	ActivityDisplayGroup mDisplayGroup;

	/**
	 * The codes are the integers read from the first CustomButton attribute. The lookup maps each
	 * code back to its constant and is filled from every constant, so codes must stay unique.
	 */
	enum CustomButtonType {
		Horizontal(1),
		HorizontalCenter(2),
		Vertical(3),
		ActivityIconOnly(4),
		HorizontalWithIcons(5),
		HorizontalWithLabel(6),
		HorizontalWithLabelAndDisclosure(7),
		HorizontalWithDescription(8),
		HorizontalWithDescriptionAndLabel(9),
		HorizontalWithActivityIconOnly(10),
		TitlebarButton(11),
		TitlebarTextButton(12),
		RadioButton(13);
		private int id;
		
		CustomButtonType(int id) { this.id = id; }
		public int getCode() { return id; }
		
		private static final SparseArray<CustomButtonType> lookup = new SparseArray<CustomButtonType>();
		public static CustomButtonType get(int id) {
			return lookup.get(id);
		}
		static {
			for(CustomButtonType s : EnumSet.allOf(CustomButtonType.class))
		         lookup.put(s.getCode(), s);
		}
	}

	/**
	 * This constructor inflates nothing, so a show method must be called before any setter.
	 */
	public CustomButton(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		mDisplayGroup = new ActivityDisplayGroup();
	}

	/**
	 * Custom Button Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		mDisplayGroup = new ActivityDisplayGroup();

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomButton);

			// The indices are positions in the CustomButton styleable and must follow the order in
			// which its attributes are declared. -1 marks a missing buttontype, which leaves the
			// button empty.
			int buttontype = a.getInt(0, -1);
			String name = a.getString(1);
			Drawable activityIcon = a.getDrawable(4);
			String description = a.getString(2);
			String state = a.getString(7);
			Drawable inactiveDrawable = a.getDrawable(5);
			Drawable activeDrawable = a.getDrawable(6);
			// Read before any show method runs, because setTitleText appends " >" depending on
			// this flag.
			hasSubmenu = a.getBoolean(9, false);
			a.recycle();

			if (buttontype != -1) {
				// CustomButtonType.get returns null for any code outside 1 to 13, so the
				// buttontype attribute must hold one of those codes. Codes 11 and 12 have no case
				// here and leave the button without a layout; those two types are set up through
				// showTitlebarButton and showTitlebarTextButton.
				switch (CustomButtonType.get(buttontype)) {
				case Horizontal: {
					showHorizontal(name, inactiveDrawable, activeDrawable);
					break;
				}
				case HorizontalCenter: {
					showHorizontalCenter(name);
					break;
				}
				case Vertical: {
					showVertical(name, inactiveDrawable, activeDrawable);
					break;
				}
				case ActivityIconOnly: {
					showActivityIconOnly(inactiveDrawable, activeDrawable);
					break;
				}
				case HorizontalWithIcons: {
					showHorizontalWithIcons(name, activityIcon, inactiveDrawable, activeDrawable);
					break;
				}
				case HorizontalWithLabel: {
					showHorizontalWithLabel(name, state);
					break;
				}
				case HorizontalWithLabelAndDisclosure: {
					showHorizontalWithDisclosure(name, state);
					break;
				}
				case HorizontalWithDescription: {
					showHorizontalWithDescription(name, description, activityIcon, state, null, inactiveDrawable, activeDrawable);
					break;
				}
				case HorizontalWithDescriptionAndLabel: {
					showHorizontalWithDescriptionAndLabel(name, description, state, null);
					break;
				}
				case HorizontalWithActivityIconOnly: {
					showHorizontalWithActivityIconOnly(name, inactiveDrawable, activeDrawable);
					break;
				}
				case RadioButton: {
					showRadioButton(name, description);
					break;
				}
				}
			}
		}
	}
	
	/**
	 * Creates a Horizontal CustomButton
	 * 
	 * @param name
	 * @param inactiveDrawable
	 * @param activeDrawable
	 */
	public void showHorizontal(int name, int inactiveDrawable, int activeDrawable) {
		mInflater.inflate(R.layout.custombutton_horiz, this);
		mButtonType = CustomButtonType.Horizontal;
		setTitleText(name);
		setTitleIcon(inactiveDrawable, activeDrawable);
		mDisplayGroup.displayCurrentActivity();
	}
	
	/**
	 * Creates a Horizontal CustomButton
	 * 
	 * @param name
	 * @param inactiveDrawable
	 * @param activeDrawable
	 */
	public void showHorizontal(String name, int inactiveDrawable, int activeDrawable) {
		mInflater.inflate(R.layout.custombutton_horiz, this);
		mButtonType = CustomButtonType.Horizontal;
		setTitleText(name);
		setTitleIcon(inactiveDrawable, activeDrawable);
		mDisplayGroup.displayCurrentActivity();
	}
	
	/**
	 * Creates a Horizontal CustomButton
	 * 
	 * @param name
	 * @param inactiveDrawable
	 * @param activeDrawable
	 */
	public void showHorizontal(String name, Drawable inactiveDrawable, Drawable activeDrawable) {
		mInflater.inflate(R.layout.custombutton_horiz, this);
		mButtonType = CustomButtonType.Horizontal;
		setTitleText(name);
		setTitleIcon(inactiveDrawable, activeDrawable);
		mDisplayGroup.displayCurrentActivity();
	}
	
	/**
	 * Creates a Horizontal CustomButton with description, state text and state icon
	 * 
	 * @param name
	 * @param description
	 * @param activityIcon
	 * @param inactiveState
	 * @param activeState
	 * @param inactiveDrawable
	 * @param activeDrawable
	 */
	public void showHorizontal(String name, String description, Drawable activityIcon, String inactiveState, String activeState, Drawable inactiveDrawable, Drawable activeDrawable) {
		mInflater.inflate(R.layout.custombutton_horiz_description, this);
		mButtonType = CustomButtonType.Horizontal;
		setTitleText(name);
		setTitleIcon(activityIcon, null);
		setDescriptionText(description);
		setStateText(inactiveState, activeState);
		setStateIcon(inactiveDrawable, activeDrawable);
		mDisplayGroup.displayCurrentActivity();
	}
	
	public void showHorizontal(String name, String description, int activityIcon, String inactiveState, String activeState, int inactiveDrawable, int activeDrawable) {
		mInflater.inflate(R.layout.custombutton_horiz_description, this);
		mButtonType = CustomButtonType.Horizontal;
		setTitleText(name);
		setTitleIcon(activityIcon, -1);
		setDescriptionText(description);
		setStateText(inactiveState, activeState);
		setStateIcon(App.getDrawableResource(inactiveDrawable), App.getDrawableResource(activeDrawable));
		mDisplayGroup.displayCurrentActivity();
	}

	/**
	 * Creates a radio CustomButton with a tick icon
	 * 
	 * @param name
	 * @param descr
	 */
	public void showRadioButton(String name, String descr) {
		mInflater.inflate(R.layout.custombutton_horiz_radio, this);
		mButtonType = CustomButtonType.RadioButton;
		setTitleText(name);
		setDescriptionText(descr);
		setStateIcon(App.getDrawableResource(R.drawable.imagebutton_tickbutton), App.getDrawableResource(R.drawable.imagebutton_tickbutton_pressed));
		mDisplayGroup.displayCurrentActivity();
	}

	/**
	 * Creates a vertical CustomButton
	 * 
	 * @param name
	 * @param inactiveDrawable
	 * @param activeDrawable
	 */
	public void showVertical(int name, int inactiveDrawable, int activeDrawable) {
		mInflater.inflate(R.layout.custombutton_vertic, this);
		mButtonType = CustomButtonType.Vertical;
		setTitleText(name, false);
		setTitleIcon(inactiveDrawable, activeDrawable);
		mDisplayGroup.displayCurrentActivity();
	}

	/**
	 * Creates a vertical CustomButton
	 * 
	 * @param name
	 * @param icon
	 * @param activatable
	 */
	public void showVertical(int name, int icon, boolean activatable) {
		mInflater.inflate(R.layout.custombutton_vertic, this);
		mButtonType = CustomButtonType.Vertical;
		setTitleText(name, activatable);
		setTitleIcon(icon, activatable);
		mDisplayGroup.displayCurrentActivity();
	}

	/**
	 * Creates a vertical CustomButton
	 * 
	 * @param name
	 * @param inactiveDrawable
	 * @param activeDrawable
	 */
	public void showVertical(String name, Drawable inactiveDrawable, Drawable activeDrawable) {
		mInflater.inflate(R.layout.custombutton_vertic, this);
		mButtonType = CustomButtonType.Vertical;
		setTitleText(name, false);
		setTitleIcon(inactiveDrawable, activeDrawable);
		mDisplayGroup.displayCurrentActivity();
	}
	
	/**
	 * Creates a vertical CustomButton
	 * 
	 * @param name
	 * @param inactiveDrawable
	 * @param activeDrawable
	 */
	public void showVertical(String name, int inactiveDrawable, int activeDrawable) {
		mInflater.inflate(R.layout.custombutton_vertic, this);
		mButtonType = CustomButtonType.Vertical;
		setTitleText(name, false);
		setTitleIcon(inactiveDrawable, activeDrawable);
		mDisplayGroup.displayCurrentActivity();
	}

	/**
	 * Creates a CustomButton containing Activity Icon only
	 * 
	 * @param inactiveActivity
	 * @param activeActivity
	 */
	public void showActivityIconOnly(int inactiveActivity, int activeActivity) {
		mInflater.inflate(R.layout.custombutton_aicononly, this);
		mButtonType = CustomButtonType.ActivityIconOnly;
		setActivityIcon(inactiveActivity, activeActivity);
		mDisplayGroup.displayCurrentActivity();
	}
	
	/**
	 * Creates a CustomButton containing Activity Icon only
	 * 
	 * @param inactiveActivity
	 * @param activeActivity
	 * @param originalSize
	 */
	public void showActivityIconOnly(int inactiveActivity, int activeActivity, boolean originalSize) {
		// originalSize picks the custombutton_aicononly_origin layout; otherwise this uses the
		// same layout as the two-argument overload.
		if ( originalSize == true ) {
			mInflater.inflate(R.layout.custombutton_aicononly_origin, this);
		} else {
			mInflater.inflate(R.layout.custombutton_aicononly, this);
		}
		mButtonType = CustomButtonType.ActivityIconOnly;
		setActivityIcon(inactiveActivity, activeActivity);
		mDisplayGroup.displayCurrentActivity();
	}
	
	/**
	 * Creates a CustomButton containing Activity Icon only
	 * 
	 * @param inactiveActivity
	 * @param activeActivity
	 */
	public void showActivityIconOnly(Drawable inactiveActivity, Drawable activeActivity) {
		mInflater.inflate(R.layout.custombutton_aicononly, this);
		mButtonType = CustomButtonType.ActivityIconOnly;
		setActivityIcon(inactiveActivity, activeActivity);
		mDisplayGroup.displayCurrentActivity();
	}

	/**
	 * Creates a Horizontal CustomButton with an Icon on the left and a
	 * right-aligned Icon indicating activity state
	 * 
	 * @param name
	 * @param nameIcon
	 * @param inactiveActivity
	 * @param activeActivity
	 */
	public void showHorizontalWithIcons(int name, int nameIcon, int inactiveActivity, int activeActivity) {
		mInflater.inflate(R.layout.custombutton_horiz_aicon, this);
		mButtonType = CustomButtonType.HorizontalWithIcons;
		setTitleText(name);
		setTitleIcon(nameIcon, -1);
		setActivityIcon(inactiveActivity, activeActivity);
		mDisplayGroup.displayCurrentActivity();
	}

	/**
	 * Creates a Horizontal CustomButton with an Icon on the left and a
	 * right-aligned Icon indicating activity state
	 * 
	 * @param name
	 * @param nameIcon
	 * @param inactiveActivity
	 * @param activeActivity
	 */
	public void showHorizontalWithIcons(String name, Drawable nameIcon, Drawable inactiveActivity, Drawable activeActivity) {
		mInflater.inflate(R.layout.custombutton_horiz_aicon, this);
		mButtonType = CustomButtonType.HorizontalWithIcons;
		setTitleText(name);
		setTitleIcon(nameIcon, null);
		setActivityIcon(inactiveActivity, activeActivity);
		mDisplayGroup.displayCurrentActivity();
	}
	
	/**
	 * Creates a Horizontal CustomButton with a label
	 * 
	 * @param name
	 * @param stateText
	 */
	public void showHorizontalWithLabel(int name, int stateText) {
		mInflater.inflate(R.layout.custombutton_horiz_label, this);
		mButtonType = CustomButtonType.HorizontalWithLabel;
		setTitleText(name);
		setStateText(stateText);
		mDisplayGroup.displayCurrentActivity();
	}

	/**
	 * Creates a Horizontal CustomButton with a label and a limited title width
	 * 
	 * @param name
	 * @param stateText
	 */
	public void showHorizontalWithLabel(int name, String stateText) {
		mInflater.inflate(R.layout.custombutton_horiz_label, this);
		mButtonType = CustomButtonType.HorizontalWithLabel;
		setTitleText(name);
		// Passing stateText as both states registers the state view with mDisplayGroup, unlike the
		// int overload above, which passes no active text.
		setStateText(stateText, stateText);
		setTitleMaxWidth();
		mDisplayGroup.displayCurrentActivity();
	}

	/**
	 * Creates a Horizontal CustomButton with a label and a limited title width
	 * 
	 * @param name
	 * @param stateText
	 */
	public void showHorizontalWithLabel(String name, String stateText) {
		mInflater.inflate(R.layout.custombutton_horiz_label, this);
		mButtonType = CustomButtonType.HorizontalWithLabel;
		setTitleText(name);
		setStateText(stateText, stateText);
		setTitleMaxWidth();
		mDisplayGroup.displayCurrentActivity();
	}
	
	/**
	 * Creates a Horizontal CustomButton with the name in the center
	 * 
	 * @param name
	 */
	public void showHorizontalCenter(int name) {
		mInflater.inflate(R.layout.custombutton_horiz_center, this);
		mButtonType = CustomButtonType.HorizontalWithLabel;
		setTitleText(name);
	}
	
	/**
	 * Creates a Horizontal CustomButton with the name in the center
	 * 
	 * @param name
	 */
	public void showHorizontalCenter(String name) {
		mInflater.inflate(R.layout.custombutton_horiz_center, this);
		mButtonType = CustomButtonType.HorizontalWithLabel;
		setTitleText(name);
	}
	
	/**
	 * Creates a Horizontal CustomButton with a label and a disclosure layout
	 * 
	 * @param title
	 * @param StateText
	 * @param imageResId
	 */

	public void showHorizontalImageWithDisclosure(String title, String StateText, int imageResId) {
		mInflater.inflate(R.layout.custombutton_horiz_disclosure, this);
		mButtonType = CustomButtonType.HorizontalWithLabelAndDisclosure;
		setTitleText(title);
		setTitleIcon(imageResId, -1);
		setStateText(StateText, StateText);
		mDisplayGroup.displayCurrentActivity();
	}

	/**
	 * Creates a Horizontal CustomButton with a label and and an image on the
	 * right
	 * 
	 * @param name
	 * @param label
	 */
	public void showHorizontalWithDisclosure(int name, String label) {
		mInflater.inflate(R.layout.custombutton_horiz_disclosure, this);
		mButtonType = CustomButtonType.HorizontalWithLabelAndDisclosure;
		setTitleText(name);
		setStateText(label, label);
		mDisplayGroup.displayCurrentActivity();
	}

	/**
	 * Creates a Horizontal CustomButton with a label and and an image on the
	 * right
	 * 
	 * @param name
	 * @param label
	 */
	public void showHorizontalWithDisclosure(String name, String label) {
		mInflater.inflate(R.layout.custombutton_horiz_disclosure, this);
		mButtonType = CustomButtonType.HorizontalWithLabelAndDisclosure;
		setTitleText(name);
		setStateText(label, label);
		mDisplayGroup.displayCurrentActivity();
	}
	
	/**
	 * Creates a Horizontal CustomButton with a label, an arrow and a title icon
	 * 
	 * @param title
	 * @param label
	 * @param Icon
	 * @param ArrowIcon
	 */
	public void showHorizontalIconArrow(String title, String label, int Icon, int ArrowIcon) {
		mInflater.inflate(R.layout.custombutton_horiz_icon_arrow, this);
		mButtonType = CustomButtonType.Horizontal;
		setTitleText( title);
		setStateText( label, label);
		setTitleIcon( Icon, ArrowIcon);
		mDisplayGroup.displayCurrentActivity();
	}

	/**
	 * Creates a Horizontal CustomButton with a description and an activity icon
	 * 
	 * @param name
	 * @param description
	 * @param inactiveActivity
	 * @param activeActivity
	 */
	public void showHorizontalWithDescription(String name, String description, int inactiveActivity, int activeActivity) {
		mInflater.inflate(R.layout.custombutton_horiz_description, this);
		mButtonType = CustomButtonType.HorizontalWithActivityIconOnly;
		setTitleText(name);
		setDescriptionText(description);
		setActivityIcon(inactiveActivity, activeActivity);
		mDisplayGroup.displayCurrentActivity();
	}

	/**
	 * Creates a Horizontal CustomButton with description, state text and state icon
	 * 
	 * @param name
	 * @param description
	 * @param activityIcon
	 * @param inactiveState
	 * @param activeState
	 * @param inactiveDrawable
	 * @param activeDrawable
	 */
	public void showHorizontalWithDescription(String name, String description, Drawable activityIcon, String inactiveState, String activeState, Drawable inactiveDrawable, Drawable activeDrawable) {
		mInflater.inflate(R.layout.custombutton_horiz_description, this);
		mButtonType = CustomButtonType.Horizontal;
		setTitleText(name);
		setTitleIcon(activityIcon, null);
		setDescriptionText(description);
		setStateText(inactiveState, activeState);
		setStateIcon(inactiveDrawable, activeDrawable);
		mDisplayGroup.displayCurrentActivity();
	}
	
	/**
	 * Creates a Horizontal CustomButton with a label and a description
	 * 
	 * @param name
	 * @param description
	 * @param inactiveState
	 * @param activeState
	 */
	public void showHorizontalWithDescriptionAndLabel(int name, int description, String inactiveState, String activeState) {
		mInflater.inflate(R.layout.custombutton_horiz_description_label, this);
		mButtonType = CustomButtonType.HorizontalWithActivityIconOnly;
		mDescriptionText = (TextView) findViewById(R.id.custombutton_description);
		mStateText = (TextView) findViewById(R.id.custombutton_state);
		setTitleText(name);
		setDescriptionText(description);
		setStateText(inactiveState, activeState);
		mDisplayGroup.displayCurrentActivity();
	}
	
	/**
	 * Creates a Horizontal CustomButton with a label and a description
	 * 
	 * @param name
	 * @param description
	 * @param inactiveState
	 * @param activeState
	 */
	public void showHorizontalWithDescriptionAndLabel(String name, String description, String inactiveState, String activeState) {
		mInflater.inflate(R.layout.custombutton_horiz_description_label, this);
		mButtonType = CustomButtonType.HorizontalWithActivityIconOnly;
		mDescriptionText = (TextView) findViewById(R.id.custombutton_description);
		mStateText = (TextView) findViewById(R.id.custombutton_state);
		setTitleText(name);
		setDescriptionText(description);
		setStateText(inactiveState, activeState);
		mDisplayGroup.displayCurrentActivity();
	}
	
	/**
	 * Creates a Horizontal CustomButton with a label and an activity icon on the right
	 * 
	 * @param name
	 * @param inactiveActivity
	 * @param activeActivity
	 */
	public void showHorizontalWithActivityIconOnly(int name, int inactiveActivity, int activeActivity) {
		mInflater.inflate(R.layout.custombutton_horiz_aicononly, this);
		mButtonType = CustomButtonType.HorizontalWithActivityIconOnly;
		setTitleText(name);
		setActivityIcon(inactiveActivity, activeActivity);
		mDisplayGroup.displayCurrentActivity();
	}
	
	/**
	 * Creates a Horizontal CustomButton with a label and an activity icon on the right
	 * 
	 * @param name
	 * @param inactiveActivity
	 * @param activeActivity
	 */
	public void showHorizontalWithActivityIconOnly(String name, int inactiveActivity, int activeActivity) {
		mInflater.inflate(R.layout.custombutton_horiz_aicononly, this);
		mButtonType = CustomButtonType.HorizontalWithActivityIconOnly;
		setTitleText(name);
		setActivityIcon(inactiveActivity, activeActivity);
		mDisplayGroup.displayCurrentActivity();
	}
	
	
	/**
	 * Creates a Horizontal CustomButton with a label and an activity icon on the right
	 * 
	 * @param name
	 * @param inactiveActivity
	 * @param activeActivity
	 */
	public void showHorizontalWithActivityIconOnly(String name, Drawable inactiveActivity, Drawable activeActivity) {
		mInflater.inflate(R.layout.custombutton_horiz_aicononly, this);
		mButtonType = CustomButtonType.HorizontalWithActivityIconOnly;
		setTitleText(name);
		setActivityIcon(inactiveActivity, activeActivity);
		mDisplayGroup.displayCurrentActivity();
	}
	
	/**
	 * Creates a Titlebar CustomButton showing an icon
	 */
	public void showTitlebarButton(int iconResId) {
		mInflater.inflate(R.layout.titlebar_button, this);
		this.setBackgroundResource(R.drawable.titlebar_button_bg);
		mButtonType = CustomButtonType.TitlebarButton;
		mStateIcon = (ImageView)this.findViewById(R.id.titlebar_button_image);
		// The same id for both states gives an icon that looks the same whether the button is
		// active or not.
		mDisplayGroup.addImageView(mStateIcon, iconResId, iconResId);
		mDisplayGroup.displayCurrentActivity();
	}
	
	/**
	 * Creates a Titlebar CustomButton which looks like the normal
	 * textbuttons on the Android-dialogs
	 */
	public void showTitlebarTextButton(int titleResId) {
		mInflater.inflate(R.layout.custombutton_horiz_center, this);
		this.setBackgroundResource(R.drawable.titlebar_specialbutton_bg);
		mButtonType = CustomButtonType.TitlebarTextButton;
		mTitleText = (TextView)findViewById(R.id.custombutton_name);
		// -1 keeps the text defined in the layout.
		if ( titleResId != -1) mTitleText.setText(titleResId);
		mDisplayGroup.addTextView(this.mTitleText);
		mDisplayGroup.displayCurrentActivity();
	}
	
	public void setImageResource(int inactiveResId, int activeResId) {
		// Replaces the entry registered for mStateIcon, so call it only after a show method has
		// assigned that view.
		ADGImageEntry newEntry = new ADGImageEntry(this.mStateIcon, inactiveResId, activeResId);
		mDisplayGroup.setEntry(mStateIcon, newEntry);
	}
	
	public void setActive(boolean active) {
		mDisplayGroup.setActive(active);
	}
	
	public boolean isActive() {
		return mDisplayGroup.isActive();
	}

	/**
	 * Sets the name of the Custombutton
	 * 
	 * @param titleResId
	 */
	public void setTitleText(int titleResId) {
		setTitleText(App.getStringResource(titleResId), false);
	}

	public void setTitleText(int titleResId, boolean activatable) {
		setTitleText(App.getStringResource(titleResId), activatable);
	}

	/**
	 * Sets the name of the Custombutton
	 * 
	 * @param titleText
	 */
	public void setTitleText(String titleText) {
		setTitleText(titleText, false);
	}

	public void setTitleText(String title, boolean activatable) {
		mTitleText = (TextView) findViewById(R.id.custombutton_name);

		// A null or empty title leaves the previous title text in place and hides the description
		// instead, which also centers the title vertically. mTitleText is looked up above first
		// because setDescriptionText sets its gravity.
		if (title == null || title.equals("")) {
			setDescriptionText(null); // hides the description text
		} else {
			mTitleText.setText(title + (hasSubmenu ? " >" : ""));
			if ( activatable == true ) mDisplayGroup.addTextView(mTitleText);
		}
	}
	/**
	 * Sets the name icon of the Custombutton
	 * 
	 * @param inactiveDrawable
	 * @param activeDrawable
	 */
	public void setTitleIcon(Drawable inactiveDrawable, Drawable activeDrawable) {
		mTitleIcon = (ImageView) findViewById(R.id.custombutton_icon);

		if (inactiveDrawable == null) {
			mTitleIcon.setVisibility(View.GONE);
		} else {
			// Without an active drawable the icon is shown as a fixed image and is not registered
			// with mDisplayGroup, so it does not follow the active state.
			if (activeDrawable == null) {
				mTitleIcon.setImageDrawable(inactiveDrawable);
			} else {
				mDisplayGroup.addImageView(mTitleIcon, inactiveDrawable, activeDrawable);
			}
		}
	}
	
	public void setTitleIcon(int inactiveResId, int activeResId) {
		mTitleIcon = (ImageView) findViewById(R.id.custombutton_icon);

		// -1 stands for no resource. No inactive id hides the view, and no active id gives a fixed
		// image, as in the Drawable overload.
		if (inactiveResId == -1) {
			mTitleIcon.setVisibility(View.GONE);
		} else {
			if (activeResId == -1) {
				mTitleIcon.setImageResource(inactiveResId);
			} else {
				mDisplayGroup.addImageView(mTitleIcon, inactiveResId, activeResId);
			}
		}
	}

	/**
	 * Sets the name icon of the Custombutton
	 * 
	 * @param titleResId
	 * @param activatable
	 */
	public void setTitleIcon(int titleResId, boolean activatable) {
		mTitleIcon = (ImageView) findViewById(R.id.custombutton_icon);
		if (titleResId == -1) {
			mTitleIcon.setVisibility(View.GONE);
		} else {
			// When not activatable, no image is set and the icon keeps whatever the layout
			// defines.
			if ( activatable == true ) mDisplayGroup.addImageView(mTitleIcon, titleResId, activatable); // use item as activatable
		}
	}

	public void setStateText(int stateResId) {
		setStateText(App.getStringResource(stateResId), null);
	}

	/**
	 * Sets the state text of the custombutton and makes it visible
	 * 
	 * @param text
	 */
	public void setStateText(String text) {
		setStateText(text, null);
	}

	/**
	 * Sets the state text of the custombutton and makes it visible
	 * 
	 * @param inactiveState
	 * @param activeState
	 */
	public void setStateText(String inactiveState, String activeState) {
		mStateText = (TextView) findViewById(R.id.custombutton_state);

		// Layouts without a custombutton_state view skip all of this.
		if (mStateText != null) {
			if (inactiveState == null && activeState == null)
				mStateText.setVisibility(View.GONE);
			else {
				if (mStateText.getVisibility() == View.GONE) mStateText.setVisibility(View.VISIBLE);
			}
			// Set even when both texts are null, which clears the view.
			mStateText.setText(inactiveState);

			// Only a non-empty active text registers the view with mDisplayGroup. With null or ""
			// the view keeps inactiveState as a fixed label. The one-string overloads pass null
			// and get a fixed label; callers passing the same string twice get a registered view.
			if (activeState != null && !activeState.equals(""))
				mDisplayGroup.addTextView(mStateText);
		}
	}
	
	public void setStateColor(int colorId) {
		// TextView.setTextColor takes a packed ARGB color, not a color resource id, so a resource
		// has to be resolved first. mStateText must already have been looked up by a show method.
		mStateText.setTextColor(colorId);
	}

	/**
	 * Set the state icon of the Custombutton
	 * 
	 * @param inactiveState
	 * @param activeState
	 */
	public void setStateIcon(Drawable inactiveState, Drawable activeState) {
		// Looked up only while still null, so an icon view assigned earlier is kept, for example
		// the activity icon or the titlebar image.
		if (mStateIcon == null) mStateIcon = (ImageView) findViewById(R.id.custombutton_state_icon);

		if (inactiveState == null && activeState == null) {
			mStateIcon.setVisibility(View.GONE);
		} else {
			mDisplayGroup.addImageView(mStateIcon, inactiveState, activeState);
		}
	}


	/**
	 * Set the description text of the Custombutton
	 * 
	 * @param textId
	 */
	private void setDescriptionText(int textId) {
		setDescriptionText(App.getStringResource(textId));
	}

	/**
	 * Set the description text of the Custombutton
	 * 
	 * @param text
	 */
	public void setDescriptionText(String text) {
		mDescriptionText = (TextView) findViewById(R.id.custombutton_description);

		if (mDescriptionText != null) {
			if (text != null && !text.equals("")) {
				// Wraps the text in parentheses, so "Kitchen" becomes "(Kitchen)".
				mDescriptionText.setText("(" + text + ")");
			} else {
				mDescriptionText.setVisibility(View.GONE);
				// Relies on mTitleText having been looked up already, as setTitleText does before
				// it calls here.
				mTitleText.setGravity(Gravity.CENTER_VERTICAL);
			}
		}
	}
	
	/**
	 * Set the ActivityIcon of the CustomButton
	 * 
	 * @param inactiveResId
	 * @param activeResId
	 */
	private void setActivityIcon(int inactiveResId, int activeResId) {
		mStateIcon = (ImageView) findViewById(R.id.custombutton_activity);

		// The icon is hidden only when both ids are -1; a single -1 is passed on to mDisplayGroup
		// as it is.
		if (inactiveResId == -1 && activeResId == -1) {
			mStateIcon.setVisibility(View.GONE);
		} else {
			mDisplayGroup.addImageView(mStateIcon, inactiveResId, activeResId);
		}
	}
	
	/**
	 * Set the ActivityIcon of the CustomButton
	 * 
	 * @param inactiveDrawable
	 * @param activeDrawable
	 */
	private void setActivityIcon(Drawable inactiveDrawable, Drawable activeDrawable) {
		mStateIcon = (ImageView) findViewById(R.id.custombutton_activity);

		if (inactiveDrawable == null && activeDrawable == null) {
			mStateIcon.setVisibility(View.GONE);
		} else {
			mDisplayGroup.addImageView(mStateIcon, inactiveDrawable, activeDrawable);
		}
	}
	
	/**
	 * Set the Submenu state text
	 */
	public void hasSubmenu(boolean hasSubmenu) {
		this.hasSubmenu = hasSubmenu;
		// Strips the " >" suffix before setTitleText adds it back for the new flag, so setting the
		// flag twice still gives one suffix. Every " >" in the text is removed, including one that
		// was part of the title itself. A show method must already have set mTitleText.
		String title = mTitleText.getText().toString().replace(" >", "");
		setTitleText(title);
	}
	
	public void setTitleMaxWidth() {
		// Caps the title at 70% of the display width, for example 756 px on a display 1080 px
		// wide. Call it after a show method has looked up mTitleText.
		mTitleText.setMaxWidth((int)(UIHelper.getDisplayWidth()*0.7f));
	}
	
	public void displayPulse() {
		mDisplayGroup.displayPulse();
	}
}
