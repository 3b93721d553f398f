/*
 * A base activity for screens that each show one block function of the current device. onCreate
 * takes the function's UUID from the "UUID" intent extra and resolves it through the device's
 * structure. It then inflates layoutId and binds the title, state, tiny-state, icon and container
 * views, and shows a statistics button when the function has statistic content. register() first
 * calls the subclass's init() and then registers stateUUIDs with the state dispatcher;
 * unregister() removes the same list. Subclasses update the bound views through the setter
 * helpers, most of which return whether the view ended up visible.
 */
package com.calrovik.app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.ImageReceiver;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.StatisticContent;
import com.calrovik.app.Structure;
import com.calrovik.app.element.Blockfunction;
import com.calrovik.app.state.StateDispatcherListener;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.CustomButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must implement init() and normally override onStateChanged, whose default only logs a
 * warning.
 */
public abstract class BFBaseActivity extends BaseActivity implements NavigatorActivity, StateDispatcherListener {

	protected TextView mTitle;
	protected TextView mState;
	protected TextView mTinyState;
	protected ImageView mIcon;
	protected LinearLayout mContainer;
	/**
	 * Stays null when there is no "UUID" extra, no current device, no structure, or no element for
	 * the UUID.
	 */
	private Blockfunction mBaseFunction;
	protected String actionUUID;
	/**
	 * All UUIDs, this BF needs state change notification for, have to be added
	 * to this list
	 */
	protected List<String> stateUUIDs;
	/**
	 * Zero selects the default block-function layout; a subclass wanting another layout must set
	 * it before onCreate reaches that check.
	 */
	protected int layoutId;
	private CustomButton statisticsButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created empty on every onCreate; subclasses fill it in init(), which register() calls
		// before passing the list to the dispatcher.
		stateUUIDs = new ArrayList<String>();

		if (App.isInHdMode()) {
			// In HD mode the popup close button simply finishes the activity.
			getmBtnBfPopUpClose().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("UUID")) {
			Device dev = BackgroundManager.getManager().getCurrentDevice();
			// finish() does not return from onCreate, so the rest of this method still runs with
			// mBaseFunction left null.
			if (dev == null) {
				LoxLog.e(this, "Device is NULL for " + getLocalClassName());

				// open the connection again and finish
				BackgroundManager.getManager().openConnection(true);
				ViewManager.getManager().skipLocationUpdate();

				this.finish();
			} else {

				Structure structure = dev.getStructure();
				if (structure != null) {
					String uuid = extras.getString("UUID");
					// The cast requires the element stored under this UUID to be a Blockfunction;
					// any other element type throws ClassCastException here.
					mBaseFunction = (Blockfunction) structure.getActionElement(uuid);

					if (mBaseFunction == null) {
						LoxLog.e(this, "Basefunction with UUID " + uuid + " is null!");
					}

				} else {
					LoxLog.e(this, "Structure was NULL!");
				}
			}
		}
		
		if (layoutId == 0) {
			layoutId = R.layout.activity_blockfunction;
		}
		// These two layouts go through the two-argument setContentView with false; every other
		// layout uses the one-argument form.
		if (layoutId == R.layout.activity_webpage || layoutId == R.layout.activity_mediaclient) {
			setContentView(layoutId, false);
		} else {
			setContentView(layoutId);
		}

		// findViewById returns null for ids the chosen layout lacks; the branch below checks each
		// view except mTitle, but the setter helpers do not check.
		mTitle = (TextView) findViewById(R.id.bf_title);
		mState = (TextView) findViewById(R.id.bf_state);
		mTinyState = (TextView) findViewById(R.id.bf_tinystate);
		mIcon = (ImageView) findViewById(R.id.bf_icon);
		mContainer = (LinearLayout) findViewById(R.id.bf_activity_container);
		
		
		// mBaseFunction is only non-null when a current device existed above, so the device lookup
		// here cannot be reached without one. When the required version is above the
		// device's config version, only the outdated-firmware title stays visible.
		if (mBaseFunction != null && mBaseFunction.getRequiredMinCfgVersion() > BackgroundManager.getManager().getCurrentDevice().getConfigVersion()) {
			mTitle.setText(R.string.IDS_APPSTRING_OUTDATED_FIRMWARE);
			LoxLog.w(this, "\"" + mBaseFunction.getElementName() + "\" requires at least config version " + mBaseFunction.getRequiredMinCfgVersion());
			
			//hide all other view elements
			if (mState != null) {
				mState.setVisibility(View.GONE);
			}
			if (mTinyState != null) {
				mTinyState.setVisibility(View.GONE);
			}
			if (mIcon != null) {
				mIcon.setVisibility(View.GONE);
			}
			if (mContainer != null) {
				mContainer.setVisibility(View.GONE);
			}
		}
		
		// The button is looked up only when there is statistic content, and the layout may not
		// contain it.
		if (mBaseFunction != null && mBaseFunction.hasStatisticContent()) {
			statisticsButton = (CustomButton) findViewById(R.id.statistics_button);
			if (statisticsButton != null)
			{
				statisticsButton.setVisibility(View.VISIBLE);
				statisticsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<StatisticContent> statContent = mBaseFunction.statisticContent;
						//more than one element in statisticContent list.. show the selection dialog which then shows the stats
						if (statContent.size() > 1) {
							ViewManager.getManager().showStatisticContentSelection(mBaseFunction.uuidAction, mBaseFunction.statisticContent, mBaseFunction.getElementName());
						}
						//only one element in statisticContent list.. show stats directly
						else {
							StatisticContent currStatContent = mBaseFunction.statisticContent.get(0);
							ViewManager.getManager().showStatistic(mBaseFunction.uuidAction, mBaseFunction.getElementName(), currStatContent.getName(), currStatContent.getUuid(), 
									currStatContent.isAccumulated(), currStatContent.getStatValue(), currStatContent.getIndex(), currStatContent.getFormat(), 1, currStatContent.isDigital());
						}
					}
				});
			}
		}
	}
	
	@Override
	public String getNavigationFragment() {
		// Yields "function/" followed by the action UUID, or an empty string when no function was
		// resolved.
		return mBaseFunction != null ? "function/"+mBaseFunction.uuidAction :  "";
	}

	/*
	 * Initializes the function and registers for state changes of all UUIDs
	 * in stateUUIDs
	 */
	@Override
	protected void register() {
		// Without a function neither init() nor dispatcher registration runs, but super.register()
		// is still called.
		if (mBaseFunction != null) {
			init(); // This is called before setting values of the function! (in
					// init first the actual elements of the Action are
					// retrieved).

			if (BackgroundManager.getManager().getStateDispatcher() != null) {
				BackgroundManager.getManager().getStateDispatcher().register(this, stateUUIDs);
			}
		} else {
			LoxLog.e(this, "Function was null, so no UUIDs were registered");
		}
		super.register();
	}

	@Override
	protected void unregister() {
		// Runs even when register() skipped the dispatcher, in which case the list is still empty.
		if (BackgroundManager.getManager().getStateDispatcher() != null) {
			BackgroundManager.getManager().getStateDispatcher().unregister(this, stateUUIDs);
		}

		super.unregister();
	}

	@Override
	public void onStateChanged(Map<String, StateValue> states) {
		LoxLog.w(this, "no handler for state changed defined");
	}

	protected abstract void init();

	/**
	 * @return the mBaseFunction
	 */
	protected Blockfunction getBaseFunction() {
		// Logs and sets a report key on null but still returns null, so callers must check the
		// result.
		if (mBaseFunction == null) {
			LoxLog.e(this, "mBaseFunction is null!");
			LoxLog.setReportKey("hasFunction", false);
		}

		return mBaseFunction;
	}

	protected void setTitleText(String title) {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(title);

		// The window title is only replaced while it is still the default "Calrovik".
		if (getTitle().equals("Calrovik")) {
			setTitle(title);
		}
	}

	/**
	 * Same visibility and window-title rule as the String overload, taking a string resource
	 * instead.
	 */
	protected void setTitleText(int resId) {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(resId);

		if (getTitle().equals("Calrovik")) {
			setTitle(resId);
		}
	}

	/**
	 * Always returns true, since a resource id is assumed valid.
	 */
	protected boolean setIcon(int resId) {
		mIcon.setVisibility(View.VISIBLE);
		mIcon.setImageResource(resId);
		return true;
	}

	protected boolean setIcon(String uuid) {
		boolean result = false;
		// Requires a current device; an image number of -1 means the UUID has no image, and the
		// method then returns false without touching the icon.
		if (uuid != null && BackgroundManager.getManager().getCurrentDevice().getImageBox() != null) {
			int tmpId = BackgroundManager.getManager().getCurrentDevice().getImageBox().getImageNumber(uuid);
			if (tmpId != -1) {
				// The bitmap returned now is shown at once; if the receiver fires later, its image
				// replaces it, posted through mIcon so the view is updated on the UI thread.
				Bitmap tmpImage = BackgroundManager.getManager().getCurrentDevice().getImageBox()
						.getImage(String.valueOf(tmpId), new ImageReceiver() {
							@Override
							public void onImageReceive(final Bitmap image, int number) {
								mIcon.post(new Runnable() {
									@Override
									public void run() {
										mIcon.setImageBitmap(image);
									}
								});
							}
						});
				mIcon.setImageBitmap(tmpImage);
				mIcon.setVisibility(View.VISIBLE);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Can be called off the UI thread, because the view update is posted; the return value is
	 * computed right away from the same null-or-empty test, before the runnable runs.
	 */
	protected boolean setTinyStateText(final String text) {
		
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				if (text != null && !text.equals("")) {
					mTinyState.setText(text);
					mTinyState.setVisibility(View.VISIBLE);
				} else {
					mTinyState.setText("");
					mTinyState.setVisibility(View.GONE);
				}
			}
			
		});

		return text != null && !text.equals("");
	}

	protected boolean setTinyStateText(int resId) {
		boolean result = false;
		// Zero and -1 both mean "no resource": the view is hidden, its old text is kept, and false
		// is returned; unlike the String overload this runs on the calling thread.
		if (resId == 0 || resId == -1) {
			mTinyState.setVisibility(View.GONE);
		} else {
			mTinyState.setText(resId);
			mTinyState.setVisibility(View.VISIBLE);
			result = true;
		}
		return result;
	}

	protected boolean setStateText(String text) {
		boolean result = false;
		// Null or empty text clears and hides the state view and returns false; this overload,
		// unlike setTinyStateText, touches the view on the calling thread.
		if (text != null && !text.equals("")) {
			mState.setText(text);
			mState.setVisibility(View.VISIBLE);
			result = true;
		} else {
			mState.setText("");
			mState.setVisibility(View.GONE);
		}
		return result;
	}

	protected boolean setStateText(int resId) {
		boolean result = false;
		if (resId == 0 || resId == -1) {
			mState.setVisibility(View.GONE);
		} else {
			mState.setText(resId);
			mState.setVisibility(View.VISIBLE);
			result = true;
		}
		return result;
	}

	protected void setStateTextColor(int color) {
		mState.setTextColor(color);
	}

	@Override
	protected void addView(View child) {
		// A child already in the container is skipped, so repeated calls do not add it twice.
		if (mContainer.indexOfChild(child) == -1)
			mContainer.addView(child);
	}

	@Override
	protected void addView(View child, int index) {
		if (mContainer.indexOfChild(child) == -1)
			mContainer.addView(child, index);
	}

	@Override
	protected void addView(View child, ViewGroup.LayoutParams params) {
		// Unlike the other overloads this one has no duplicate check.
		mContainer.addView(child, params);
	}

	@Override
	protected void removeView(View child) {
		// Removing a child that is not in the container does nothing.
		if (mContainer.indexOfChild(child) != -1) {
			mContainer.removeView(child);
		}
	}

	@Override
	protected void removeAllViews() {
		// Only the container's children are cleared; the title, state, tiny-state and icon views
		// stay as they are.
		mContainer.removeAllViews();
	}

}
