package com.calrovik.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.ui.ArchiveActivity;
import com.calrovik.app.ui.StructureActivity;

/**
 * Title bar with a title, weather, left and right buttons. Its layout and extra controls depend on
 * HD mode and the hosting activity. All clicks reach one listener as a TitlebarEvent.
 */
public class TitlebarView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

  private TextView mTitle;
  private TextView mTitleExtended;
  private LinearLayout mButtonContainer;
  private CustomButton mAddDeviceButton;
  private CustomButton mWeatherButton;
  private CustomButton mLeftButton;
  private CustomButton mRightButton;
  private CustomButton mConnectDisconnectButton;

  private TitlebarEventListener mListener;

  // ====================================================================================================
  // CONSTRUCTORS
  // ====================================================================================================

  public TitlebarView(Context context) {
    super(context);
    initializeComponents(context);
  }

  public TitlebarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initializeComponents(context);
  }

  // ====================================================================================================
  // INITIALIZATION
  // ====================================================================================================

  private void initializeComponents(Context c) {
    LayoutInflater mInflater = LayoutInflater.from(c);

    // In HD mode, StructureActivity and ArchiveActivity get the extended layout with a second
    // title, and ArchiveActivity also gets an add button. Outside HD mode the plain layout is used
    // with the connect/disconnect button.
    if (App.isInHdMode()) {
      if (c instanceof StructureActivity) {
        mInflater.inflate(R.layout.titlebar_extended, this);
        mTitleExtended = (TextView) findViewById(R.id.titlebar_extended_text);
      } else if (c instanceof ArchiveActivity) {
        mInflater.inflate(R.layout.titlebar_extended, this);
        mAddDeviceButton = (CustomButton) findViewById(R.id.titlebar_left_special_button);
        mAddDeviceButton.showTitlebarButton(R.drawable.icon_add);
        mAddDeviceButton.setOnClickListener(this);
        mTitleExtended = (TextView) findViewById(R.id.titlebar_extended_text);
      } else {
        mInflater.inflate(R.layout.titlebar, this);
      }
    } else {
      mInflater.inflate(R.layout.titlebar, this);
      // This button is only looked up outside HD mode. showSpecialButton and the listener setup
      // below depend on it.
      mConnectDisconnectButton = (CustomButton) findViewById(R.id.titlebar_special_button);
    }

    mTitle = (TextView) findViewById(R.id.titlebar_text);
    mButtonContainer = (LinearLayout) findViewById(R.id.titlebar_smallbuttons_container);
    mWeatherButton = (CustomButton) findViewById(R.id.titlebar_weather_button);
    mLeftButton = (CustomButton) findViewById(R.id.titlebar_left_button);
    mRightButton = (CustomButton) findViewById(R.id.titlebar_right_button);

    // Default icons. Callers can replace the left and right images later.
    mWeatherButton.showTitlebarButton(R.drawable.partly_cloudy_day_white);
    mLeftButton.showTitlebarButton(R.drawable.icon_menu);
    mRightButton.showTitlebarButton(R.drawable.icon_home);

    // listeners
    mTitle.setOnClickListener(this);
    mWeatherButton.setOnClickListener(this);
    mLeftButton.setOnClickListener(this);
    mRightButton.setOnClickListener(this);

    // Only the extended layout has this text.
    if (mTitleExtended != null) {
      mTitleExtended.setOnClickListener(this);
    }

    // Outside HD mode the right button also forwards raw touches to the listener, in addition to
    // its click.
    if (!App.isInHdMode()) {
      mConnectDisconnectButton.setOnClickListener(this);
      mRightButton.setOnTouchListener(this);
    }
  }

  // ====================================================================================================
  // GETTERS / SETTERS
  // ====================================================================================================

  public String getText() {
    return mTitle.getText().toString();
  }

  /**
   * Sets the titlebar event listener.
   * 
   * @param listener
   *          Object to be called when a titlebar event occurs.
   */
  public void setEventListener(TitlebarEventListener listener) {
    mListener = listener;
  }

  /**
   * Sets the title text.
   * 
   * @param text
   *          Title.
   * @param addLessThan
   *          If true a "< " is added on the left side of the title.
   */
  public void setText(String text, boolean addLessThan) {
    // e.g. "Rooms" becomes "< Rooms".
    text = addLessThan ? "< " + text : text;
    mTitle.setText(text);
  }

  /**
   * Sets the title text via string resource ID.
   * 
   * @param resId
   *          String resource.
   * @param addLessThan
   *          If true a "< " is added on the left side of the title.
   */
  public void setText(int resId, boolean addLessThan) {
    String text = addLessThan ? "< " + App.getStringResource(resId) : App.getStringResource(resId);
    mTitle.setText(text);
  }

  /**
   * Sets the title text.
   * 
   * @param text
   *          Title. A "< " is added to the left side of the title if the given string doesn't start with "<".
   */
  public void setText(String text) {
    // text must not be null. "Rooms" becomes "< Rooms", while "<Back" is kept unchanged.
    boolean addLessThan = !text.startsWith("<");
    setText(text, addLessThan);
  }

  /**
   * Sets the title text via string resource ID.
   * 
   * @param resId
   *          String resource. A "< " is added to the left side of the title.
   */
  public void setText(int resId) {
    setText(resId, true);
  }
  
  /**
   * Set the extended header text, only available in HD mode.
   * 
   * @param textId
   *          Resource id of string value.
   */
  public void setExtendedText(int textId) {
    // Requires the extended layout (HD mode with StructureActivity or ArchiveActivity). Otherwise
    // mTitleExtended is null.
    mTitleExtended.setText(textId);
  }
  
  /**
   * Set the extended header text, only available in HD mode.
   * 
   * @param titleText
   *          String value.
   */
  public void setExtendedText(String titleText) {
    // Same requirement: without the extended layout mTitleExtended is null.
    mTitleExtended.setText(titleText);
  }

  /**
   * Sets whether the title text is clickable or not.
   * 
   * @param clickable
   *          If true a click on the title raises a title event.
   */
  public void setTextClickable(boolean clickable) {
    mTitle.setClickable(clickable);
  }

  /**
   * Sets whether the extended title text is clickable or not, only available in HD mode.
   * 
   * @param clickable
   *          If true a click on the extended title raises an extended title event.
   */
  public void setExtendedTextClickable(boolean clickable) {
    // Same requirement: only the extended layout provides mTitleExtended.
    mTitleExtended.setClickable(clickable);
  }

  /**
   * Sets the left button's image via resource ID.
   * 
   * @param resId
   *          Drawable resource with image.
   */
  public void setLeftButtonResource(int resId) {
    mLeftButton.setImageResource(resId, resId);
  }

  /**
   * Sets the left button's visibility.
   * 
   * @param visible
   *          Sets whether the button is visible or not.
   */
  public void setLeftButtonVisible(boolean visible) {
    mLeftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Sets the right button's image via resource ID.
   * 
   * @param resId
   *          Drawable resource with image.
   */
  public void setRightButtonResource(int resId) {
    mRightButton.setImageResource(resId, resId);
  }

  /**
   * Sets the right button's visibility.
   * 
   * @param visible
   *          Sets whether the button is visible or not.
   */
  public void setRightButtonVisible(boolean visible) {
    mRightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Sets the weather button's visibility.
   * 
   * @param visible
   *          Sets whether the button is visible or not.
   */
  public void setWeatherButtonVisible(boolean visible) {
    mWeatherButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Starts a given animation on the left button.
   * 
   * @param animId
   *          Animation resource ID.
   */
  public void startLeftButtonAnimation(int animId) {
    // Animates the button's mStateIcon, not the button itself.
    mLeftButton.mStateIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), animId));
  }

  /**
   * Stops an animation on the left button.
   */
  public void stopLeftButtonAnimation() {
    mLeftButton.mStateIcon.clearAnimation();
  }

  /**
   * Changes the left button's background.
   * 
   * @param purple
   *          Switches between the purple and the default background.
   */
  public void setLeftButtonColoring(boolean purple) {
    mLeftButton.setBackgroundResource(purple ? R.drawable.titlebar_button_purple_bg : R.drawable.titlebar_button_bg);
  }

  /**
   * Changes the right button's background.
   * 
   * @param purple
   *          Switches between the purple and the default background.
   */
  public void setRightButtonColoring(boolean purple) {
    mRightButton.setBackgroundResource(purple ? R.drawable.titlebar_button_purple_bg : R.drawable.titlebar_button_bg);
  }

  /**
   * Starts an animation on the right button.
   * 
   * @param animId
   *          Animation resource ID.
   */
  public void startRightButtonAnimation(int animId) {
    mRightButton.mStateIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), animId));
  }

  /**
   * Stops an animation on the right button.
   */
  public void stopRightButtonAnimation() {
    mRightButton.mStateIcon.clearAnimation();
  }

  /**
   * Changes the special button's text via string resource ID and shows it.
   * 
   * @param resId
   *          String resource.
   */
  public void showSpecialButton(int resId) {
    // The special button replaces the small-buttons container. It exists only outside HD mode.
    mButtonContainer.setVisibility(View.GONE);
    mConnectDisconnectButton.setVisibility(View.VISIBLE);
    mConnectDisconnectButton.showTitlebarTextButton(resId);
  }

  // ====================================================================================================
  // LISTENERS
  // ====================================================================================================

  @Override
  public void onClick(View v) {
    if (mListener != null) {
      // Without a listener, clicks are ignored.
      switch (v.getId()) {
        case R.id.titlebar_text:
          mListener.onTitlebarEventReceived(TitlebarEvent.Title);
          break;

        case R.id.titlebar_weather_button:
          mListener.onTitlebarEventReceived(TitlebarEvent.Weather);
          break;

        case R.id.titlebar_left_button:
          mListener.onTitlebarEventReceived(TitlebarEvent.Left);
          break;

        case R.id.titlebar_right_button:
          mListener.onTitlebarEventReceived(TitlebarEvent.Right);
          break;

        case R.id.titlebar_special_button:
          mListener.onTitlebarEventReceived(TitlebarEvent.Special);
          break;
          
        case R.id.titlebar_extended_text:
          mListener.onTitlebarEventReceived(TitlebarEvent.ExtendedTitle);
          break;
          
        // The add-device button reports Special, just like the connect/disconnect button. The
        // event alone does not tell them apart.
        case R.id.titlebar_left_special_button:
          mListener.onTitlebarEventReceived(TitlebarEvent.Special);
          break;
      }
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (mListener != null) {
      mListener.onTitlebarTouchEventReceived(v, event);
    }
    // Returning false lets the right button's click still fire after the touch is reported.
    return false;
  }

  // ====================================================================================================
  // INTERFACES
  // ====================================================================================================

  /**
   * Interface for titlebar event listener.
   */
  public interface TitlebarEventListener {

    /**
     * Called when a titlebar event occurs.
     * 
     * @param event
     *          Type of the event that occurred.
     */
    void onTitlebarEventReceived(TitlebarEvent event);

    /**
     * Called when a touch event occurs.
     * 
     * @param v
     *          View that is touched.
     * @param event
     *          Event data.
     */
    void onTitlebarTouchEventReceived(View v, MotionEvent event);
  }

  /**
   * The possible types of titlebar events.
   */
  public enum TitlebarEvent {
    /**
     * Title text is clicked.
     */
    Title,

    /**
     * Extended title text is clicked, only available in HD mode.
     */
    ExtendedTitle,

    /**
     * Weather button is clicked.
     */
    Weather,

    /**
     * Left button is clicked.
     */
    Left,

    /**
     * Right button clicked.
     */
    Right,

    /**
     * Special button is clicked.
     */
    Special
  }
}
