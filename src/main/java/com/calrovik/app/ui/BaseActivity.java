/*
 * Base screen that other screens extend. It wraps their content in a shared frame of title bar,
 * side bar, menu and overlay. onCreate picks one of three layouts: a square pop-up for certain
 * screens in HD mode, a top-right pop-up for TaskActivity in HD mode, or the full-screen layout.
 * It then finds the frame views and sets up the title text and listeners. Subclass content goes
 * into mBaseContainer through the overridden setContentView, and findViewById searches only that
 * container. The screen registers with ViewManager in onPostCreate and unregisters in onDestroy.
 * onResume sets the left title-bar button to show task recording, pending news, or the plain menu.
 */
package com.calrovik.app.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrovik.app.AdHandler;
import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.LoxLog;
import com.calrovik.app.NewsAdHandler;
import com.calrovik.app.R;
import com.calrovik.app.Structure;
import com.calrovik.app.Task;
import com.calrovik.app.element.GroupElement;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.ui.view.MenuView;
import com.calrovik.app.ui.view.SidebarHoverView;
import com.calrovik.app.ui.view.SidebarView;
import com.calrovik.app.ui.view.TitlebarView;

import java.util.List;

abstract public class BaseActivity extends FragmentActivity implements Animation.AnimationListener, AdHandler.InfoHandlerEventListener, MenuView.MenuEventListener, SidebarView.SidebarEventListener, TitlebarView.TitlebarEventListener {

	/**
	 * True from onResume until onPause.
	 */
	public boolean isVisible;

	/**
	 * Bundle key under which the title bar text survives a restart.
	 */
	private static String ACTIONBARTEXT = "ActionBarText";
	/**
	 * Both flags get their defaults in onCreate (sidebar off, menu on); subclasses change them
	 * with setAllowSidebar/setAllowMenu after calling super.onCreate.
	 */
	private boolean mSidebarAllowed;
	private boolean mMenuAllowed;
	private TitlebarView mTitlebar;
	private SidebarView mSidebar;
	private SidebarHoverView mSidebarHover;
	private MenuView mMenu;
	private View mOverlay;
	protected FrameLayout mBaseContainer;
	private Animation mOverlayInAnimation;
	private Animation mOverlayOutAnimation;
	public static Class<? extends BaseActivity> parentActivity;
	/**
	 * Side of the square pop-up in pixels; stays 0 unless setupSizePopUp ran.
	 */
	protected int sizePopUp;
	/**
	 * Set only in the two HD pop-up branches of onCreate, so it is null in every other layout.
	 */
	protected ImageButton mBtnBfPopUpClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These type checks alone decide which layout the screen gets.
		boolean targetIsBlockFunction = this instanceof BFBaseActivity;
		boolean targetIsAboutActivity = this instanceof AboutActivity;
		boolean targetIsAdActivity = this instanceof AdActivity;
		boolean targetIsUserInputActivity = this instanceof UserInputActivity;
		boolean targetIsCredentialsActivity = this instanceof CredentialsActivity;
		boolean targetIsTaskActivity = this instanceof TaskActivity;
		boolean targetIsStatisticActivity = this instanceof StatisticActivity;
		boolean targetisStatiticSelectionActivity = this instanceof StatisticSelectionActivity;
		
		// in HD mode these activities are shown as pop ups
		if(App.isInHdMode()&&((targetIsBlockFunction && !targetIsTaskActivity)||targetIsAboutActivity||targetIsAdActivity||targetIsUserInputActivity||targetIsCredentialsActivity||targetIsStatisticActivity||targetisStatiticSelectionActivity)){
			// TaskActivity is excluded from the first test so it falls through to its own branch,
			// even when it is also a BFBaseActivity.
			super.setContentView(R.layout.activity_base_pop);
			mBtnBfPopUpClose= (ImageButton) super.findViewById(R.id.dlg_bf_popup_close);
			setupSizePopUp();
		}
		else if (targetIsTaskActivity && App.isInHdMode()){
			super.setContentView(R.layout.activity_base_pop_task);
			// The task pop-up gets a transparent window anchored top-right and no square sizing.
			getWindow().setBackgroundDrawableResource(R.color.transparent);
		    WindowManager.LayoutParams params = getWindow().getAttributes();
		    params.gravity = Gravity.TOP|Gravity.RIGHT;
		    getWindow().setAttributes(params);
		    mBtnBfPopUpClose= (ImageButton) super.findViewById(R.id.dlg_bf_popup_close);
		} else 
			super.setContentView(R.layout.activity_base);
		
		// All three layouts must provide this id and the ones below. Subclasses must call
		// super.onCreate before their own setContentView, because mBaseContainer is only set here.
		mBaseContainer = (ScrollView) super.findViewById(R.id.activity_calrovik_scroll_container);
		
		mTitlebar = (TitlebarView) super.findViewById(R.id.activity_calrovik_titlebar);
		mSidebar = (SidebarView) super.findViewById(R.id.activity_calrovik_sidebar);
		mSidebarHover = (SidebarHoverView) super.findViewById(R.id.activity_calrovik_sidebar_hover);
		mMenu = (MenuView) super.findViewById(R.id.activity_calrovik_menu);
		mOverlay = (View) super.findViewById(R.id.activity_calrovik_overlay);

		// In HD mode the menu drops from the top-right corner.
		if (App.isInHdMode()) {
			mMenu.setGravity(Gravity.TOP | Gravity.RIGHT);
		}
		
		// One listener serves both fades; onAnimationStart and onAnimationEnd tell them apart by
		// comparing with these fields.
		mOverlayInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		mOverlayInAnimation.setAnimationListener(this);
		mOverlayOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		mOverlayOutAnimation.setAnimationListener(this);

		// This runs before register() in onPostCreate, so this screen is not yet registered with
		// ViewManager when the top activity's title is read.
		Device device = BackgroundManager.getManager().getCurrentDevice();
		if (App.isInHdMode() && this instanceof BFBaseActivity || App.isInHdMode() && this instanceof StructureActivity) {
			mTitlebar.setText(device == null ? App.getStringResource(R.string.IDS_APPSTRING_NAV_BACK) : device.getDeviceName());
		} else if (ViewManager.getManager().getTopActivity() != null) {
			mTitlebar.setText((String) ViewManager.getManager().getTopActivity().getTitle());
		} else {
			mTitlebar.setText(R.string.IDS_APPSTRING_NAV_BACK);
		}

		mTitlebar.setEventListener(this);
		mSidebar.setEventListener(this);
		mMenu.setEventListener(this);

		// Whether to listen for news depends on the "mustBeConnected" meta-data flag in the
		// manifest; see hasToBeConnected.
		if(hasToBeConnected()){
			NewsAdHandler.getHandler().register(this);
		}
		mSidebarAllowed = false;
		mMenuAllowed = true;
		// Giving the overlay a click listener makes it clickable, so it swallows touches meant for
		// the views beneath it while shown.
		mOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Do nothing
			}
		});

		// The weather button shows only when the current device has a structure, and never on the
		// weather screen itself.
		mTitlebar.setWeatherButtonVisible(device != null && device.getStructure()!=null && !(this instanceof WeatherActivity));
	}
	/**
	 * Makes the pop-up container a square whose side is the display width (portrait) or height
	 * (landscape) minus the title bar height. For example, 800 minus 60 gives 740 in portrait.
	 */
	protected void setupSizePopUp() {
		
		int heightTitlebar=(int) getResources().getDimension(R.dimen.titlebar_height);
		
		if (this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT) {	
			
			sizePopUp= UIHelper.getDisplayWidth() - heightTitlebar;
		}
		
		else {
			
			sizePopUp= UIHelper.getDisplayHeight() - heightTitlebar;
		}
		
		RelativeLayout relLayout=(RelativeLayout) super.findViewById(R.id.activity_base_popup_container);
		
		ViewGroup.LayoutParams params=relLayout.getLayoutParams();
		params.width=sizePopUp;
		params.height=sizePopUp;
		
		relLayout.setLayoutParams(params);
		
		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Registers with ViewManager once content and subclass setup in onCreate are done.
		register();
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		isVisible = true;
		
		// Recording takes priority over news. While recording, the menu and overlay are forced
		// hidden and the left button blinks the record icon. With menu disallowed, the left button
		// is left as the subclass set it.
		if (mMenuAllowed) {
			if(BackgroundManager.getManager().getTaskHandler() != null && BackgroundManager.getManager().getTaskHandler().isRecording()){
				getTitlebar().setLeftButtonResource(R.drawable.icon_record);
				getTitlebar().startLeftButtonAnimation(R.anim.alarm_animation);
				mMenu.setNewsButtonColoring(false);
				mMenu.setVisibility(View.GONE);
				mOverlay.setVisibility(View.GONE);
			}else if (NewsAdHandler.getHandler().hasNews()) {
				getTitlebar().setLeftButtonResource(R.drawable.icon_info);
				getTitlebar().stopLeftButtonAnimation();
				getTitlebar().setLeftButtonColoring(true);
				mMenu.setNewsButtonColoring(true);
			} else {
				getTitlebar().setLeftButtonResource(R.drawable.icon_menu);
				getTitlebar().stopLeftButtonAnimation();
				getTitlebar().setLeftButtonColoring(false);
				mMenu.setNewsButtonColoring(false);
			}
		}

		super.onResume();
		App.activityResumed();
	}

	/**
	 * Reads the boolean "mustBeConnected" from this activity's manifest meta-data. It returns
	 * false when there is no meta-data or the component lookup fails; the failure is logged.
	 */
	public boolean hasToBeConnected() {

		boolean connected = false;

		try {
			ActivityInfo info = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);

			Bundle bundle = info.metaData;
			if (bundle != null) {
				connected = bundle.getBoolean("mustBeConnected", false);
			}

		} catch (PackageManager.NameNotFoundException e) {
			LoxLog.e(this, e.getMessage());
		}

		return connected;
	}

	@Override
	protected void onPause() {
		isVisible = false;
		App.activityPaused();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregister();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The title bar is restored in onRestoreInstanceState, which overrides the text chosen in
		// onCreate.
		if (mTitlebar != null) {
			outState.putString(BaseActivity.ACTIONBARTEXT, mTitlebar.getText());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mTitlebar.setText(savedInstanceState.getString(BaseActivity.ACTIONBARTEXT));
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every start through this method uses the no_animation transition in both directions.
		overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
	}

	@Override
	public void finish() {
		// Plain finish() always goes through the custom-animation path.
		finish(true);
	}

	public void finish(boolean useCustomAnimation) {
		super.finish();
		// The exact-class check exempts only ArchiveActivity itself, not its subclasses.
		if(useCustomAnimation && !this.getClass().equals(ArchiveActivity.class)) {
			overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent discards the layout root's own layout params. The
		// MATCH_PARENT params below size it instead, and it is appended to the container rather
		// than replacing the window content.
		View v = LayoutInflater.from(this).inflate(layoutResID, null);
		ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mBaseContainer.addView(v, layoutparams);
	}
	
	/**
	 * With scrollable false, mBaseContainer is switched for good to the non-scrolling container.
	 * Later findViewById, addView and removeView calls then act there, and the scroll container
	 * stays hidden.
	 */
	public void setContentView(int layoutResID, boolean scrollable) {
		if(!scrollable){
			mBaseContainer.setVisibility(View.GONE);
			mBaseContainer = (FrameLayout) super.findViewById(R.id.activity_calrovik_noscroll_container);
			mBaseContainer.setVisibility(View.VISIBLE);
			LayoutInflater.from(this).inflate(layoutResID, mBaseContainer, true);
		}
		else{
			View v = LayoutInflater.from(this).inflate(layoutResID, null);
			ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mBaseContainer.addView(v, layoutparams);
		}
	}
	
	@Override
	public View findViewById(int id) {
		// Searches only the content container. Frame views such as the title bar, menu and version
		// label must be found with super.findViewById.
		return mBaseContainer.findViewById(id);
	}

	protected void register() {
		ViewManager.getManager().registerActivity(this);
	}

	protected void unregister() {
		// Also called from CredentialsActivity.connect before this screen is destroyed.
		NewsAdHandler.getHandler().unregister(this);
		ViewManager.getManager().unregisterActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			toggleMenu();
			break;
		}
		// The menu key toggles the menu and is still passed on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAdReceived() {
		// Posted to the UI thread because views may only be touched there; it does not check
		// mMenuAllowed or recording state.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getTitlebar().setLeftButtonResource(R.drawable.icon_info);
				getTitlebar().setLeftButtonColoring(true);
				getTitlebar().startLeftButtonAnimation(R.anim.alarm_animation);
								
				mMenu.setNewsButtonColoring(true);
			}
		});
	}

	@Override
	public void onMenuItemSelected(MenuView.MenuEvent event) {

		switch (event) {
		case News:
			Intent intent = new Intent(App.getContext(), AdActivity.class);
			startActivity(intent);
			// Opening the news screen clears the left button's news highlight.
			getTitlebar().setLeftButtonColoring(false);
			
			toggleMenu();
			
			break;
		case About:
			Intent aboutIntent = new Intent(App.getContext(), AboutActivity.class);
			startActivity(aboutIntent);

			toggleMenu();

			break;
		case NewTask:
			// Without a task handler nothing is recorded, but the menu is still closed.
			if (BackgroundManager.getManager().getTaskHandler() != null) {
				BackgroundManager.getManager().getTaskHandler().startRecording();
				getTitlebar().setLeftButtonResource(R.drawable.icon_record);
				getTitlebar().startLeftButtonAnimation(R.anim.alarm_animation);
			}

			toggleMenu();
			break;
		case ShowTasks:
			ViewManager.getManager().showTasks();
			// In HD mode the task list opens as a pop-up, so the menu is closed; otherwise it is
			// left as is.
			if(App.isInHdMode()){
				toggleMenu();
			}
			break;
		case Cancel:
			toggleMenu();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTitlebarEventReceived(TitlebarView.TitlebarEvent event) {

		Device dev;
		switch (event) {
		case Title:
		case ExtendedTitle:
			ViewManager.getManager().navigateUp(this);
			break;
		case Left:
			// Without a task handler the left button does nothing, not even toggle the menu.
			if(BackgroundManager.getManager().getTaskHandler() != null){
				if(BackgroundManager.getManager().getTaskHandler().isRecording()){
					getTitlebar().setLeftButtonResource(R.drawable.icon_menu);
					getTitlebar().stopLeftButtonAnimation();

					// The recorded task is fetched before stopRecording. The editor opens only if
					// the task holds at least one command, so an empty recording is dropped.
					Task t = BackgroundManager.getManager().getTaskHandler().getRecordedTask();

					if(t != null && t.getCommandCount() > 0){
						ViewManager.getManager().showTaskEditor(t);
					}

					BackgroundManager.getManager().getTaskHandler().stopRecording();
				}else{
					toggleMenu();
				}					
			}
			break;
		case Right:	
				// With no device the archive is shown, and with no structure the structure views
				// are dismissed. In HD mode, when both favourite group lists (requested with 0 and
				// 1) and the favourite actions are all empty, settings open instead.
				dev = BackgroundManager.getManager().getCurrentDevice();
				if (dev != null) {
					Structure structure = dev.getStructure();
					if (structure == null) {
						ViewManager.getManager().dismissStructureViews();
						break;
					}

					List<GroupElement> tmpCategories = structure.getFavouriteGroupElements(0);
					List<GroupElement> tmpRooms = structure.getFavouriteGroupElements(1);

					if(App.isInHdMode() && (tmpCategories.size() == 0 && tmpRooms.size() == 0 && structure.getFavouriteActionElements().size() == 0)){
						ViewManager.getManager().showSettings(BackgroundManager.getManager().getCurrentDevice(), true);
					}
					else{
						ViewManager.getManager().dismissStructureViews();
					}
				} else {
					ViewManager.getManager().showArchive();
				}
			break;
		case Weather:
			Intent intent = new Intent(App.getContext(), WeatherActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTitlebarTouchEventReceived(View v, MotionEvent e) {
		// Works only with the sidebar allowed and the menu hidden. Press shows the sidebar and
		// overlay and release hides them, relying on each press being followed by a release; every
		// event is also passed to the sidebar.
		if (mSidebarAllowed && mMenu.getVisibility() == View.GONE) {

			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				toggleSidebar();
				showOverlay();

			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				toggleSidebar();
				hideOverlay();
			}

			mSidebar.onTouch(v, e);
		}
	}

	@Override
	public void onElementFocused(GroupElement e) {
		// A null element means nothing is under the finger, so the hover preview is hidden.
		if (e != null) {
			mSidebarHover.show(e);
		} else {
			mSidebarHover.hide();
		}
	}

	@Override
	public void onElementSelected(GroupElement e) {
		mSidebarHover.hide();
		hideOverlay();
		ViewManager.getManager().showGroupContent(e);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The fade-in shows the overlay at its start, and the fade-out hides it only at its end,
		// so it stays visible while fading.
		if (animation.equals(mOverlayInAnimation)) {
			mOverlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation.equals(mOverlayOutAnimation)) {
			mOverlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	protected TitlebarView getTitlebar() {
		return mTitlebar;
	}

	protected SidebarView getSidebar() {
		return mSidebar;
	}

	protected void setAllowMenu(boolean allow) {
		mMenuAllowed = allow;
	}

	protected void setAllowSidebar(boolean allow) {
		mSidebarAllowed = allow;
	}

	protected void toggleMenu() {
		// Menu visibility alone decides the direction. While the menu is disallowed this is a
		// no-op, including for Cancel from the menu.
		if (mMenuAllowed) {
			if (mMenu.getVisibility() == View.GONE) {
				mMenu.show();
				showOverlay();

			} else {
				mMenu.hide();
				hideOverlay();
			}
		}
	}

	protected void toggleSidebar() {
		if (mSidebarAllowed) {
			// While the sidebar is disallowed its visibility is left untouched.
			mSidebar.setVisibility(mSidebar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		}
	}

	protected void showOverlay() {
		mOverlay.setVisibility(View.VISIBLE);
	}

	protected void hideOverlay() {
		mOverlay.setVisibility(View.GONE);
	}

	protected void showAppVersion(boolean show) {
		// The version label belongs to the frame layout, hence super.findViewById.
		TextView lblAppVersion = (TextView) super.findViewById(R.id.activity_calrovik_app_version);

		if (show) {
			lblAppVersion.setText(App.getCurrentVersion());
			lblAppVersion.setVisibility(View.VISIBLE);
		} else {
			lblAppVersion.setVisibility(View.GONE);
		}
	}

	protected void addView(View child) {
		// Skips a view already in the container, since adding a child twice makes ViewGroup throw.
		// The LayoutParams overload has no such check.
		if (mBaseContainer.indexOfChild(child) == -1) {
			mBaseContainer.addView(child);
		}
	}

	protected void addView(View child, int index) {
		if (mBaseContainer.indexOfChild(child) == -1) {
			mBaseContainer.addView(child, index);
		}
	}

	protected void addView(View child, ViewGroup.LayoutParams params) {
		mBaseContainer.addView(child, params);
	}

	protected void removeView(View child) {
		if (mBaseContainer.indexOfChild(child) != -1) {
			mBaseContainer.removeView(child);
		}
	}

	protected void removeAllViews() {
		mBaseContainer.removeAllViews();
	}
	
	/**
	 * Null outside the HD pop-up layouts; callers must check App.isInHdMode first.
	 */
	public ImageButton getmBtnBfPopUpClose() {
		return mBtnBfPopUpClose;
	}
	
	public int getSizePopUp() {
		return sizePopUp;
	}
}
