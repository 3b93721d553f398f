package com.calrovik.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;

/**
 * The layout menu_overview must provide all five button ids as CustomButton views. A missing id
 * causes a NullPointerException in prepareButtons, and a different view type causes a
 * ClassCastException.
 */
public class MenuView extends LinearLayout implements View.OnClickListener {
	
	// Listener for menu events
	private MenuEventListener mListener;
	
	// Menu buttons
	private CustomButton mNewsButton, mAboutButton, mCancelButton,
					mShowTasksButton, mNewTaskButton;
	
	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initializeComponents(context);
	}

	public MenuView(Context context) {
		super(context);
		
		initializeComponents(context);
	}

	public void setEventListener(MenuEventListener listener) {
		mListener = listener;
	}
	
	private void initializeComponents(Context context) {
		// Inflating with this as root attaches the children directly, which is why findViewById on
		// this finds the buttons.
		LayoutInflater.from(context).inflate(R.layout.menu_overview, this);
		
		this.prepareButtons();
	}
	
	/**
	 * Prepares button and set background.
	 */
	private void prepareButtons() {
		// News button
		mNewsButton = (CustomButton) this.findViewById(R.id.menu_overview_news);
		
		mNewsButton.showHorizontal(R.string.IDS_APPSTRING_MENU_OVERVIEW_NEWS, R.drawable.info_icon_white, R.drawable.info_icon_green);
		// Top and Bottom pair the buttons, news with about and show tasks with new task, while
		// cancel alone is Rounded.
		mNewsButton.setBackgroundType(UIDefinitions.BackgroundType.Top);
		mNewsButton.setOnClickListener(this);

		// About button
		mAboutButton = (CustomButton) this.findViewById(R.id.menu_overview_about);
		
		mAboutButton.showHorizontal(R.string.IDS_APPSTRING_MENU_OVERVIEW_ABOUT, R.drawable.info_icon_white, R.drawable.info_icon_green);
		mAboutButton.setBackgroundType(UIDefinitions.BackgroundType.Bottom);
		mAboutButton.setOnClickListener(this);

		// Show tasks button
		mShowTasksButton = (CustomButton) this.findViewById(R.id.menu_overview_show_tasks);
		
		// This button uses the String overload so that " >" can be appended to the label.
		mShowTasksButton.showHorizontal(App.getStringResource(R.string.IDS_APPSTRING_MENU_OVERVIEW_SHOW_TASKS) + " >", R.drawable.task_white, R.drawable.task_green);
		mShowTasksButton.setBackgroundType(UIDefinitions.BackgroundType.Top);
		mShowTasksButton.setOnClickListener(this);
		
		// New task button
		mNewTaskButton = (CustomButton) this.findViewById(R.id.menu_overview_new_task);
		
		mNewTaskButton.showHorizontal(R.string.IDS_APPSTRING_MENU_OVERVIEW_NEW_TASK, R.drawable.record, R.drawable.record);
		mNewTaskButton.setBackgroundType(UIDefinitions.BackgroundType.Bottom);
		mNewTaskButton.setOnClickListener(this);
		
		// Cancel button
		mCancelButton = (CustomButton) this.findViewById(R.id.menu_overview_cancel);
		
		mCancelButton.showHorizontalWithLabel(R.string.IDS_APPSTRING_APP_CANCEL, "");
		mCancelButton.setBackgroundType(UIDefinitions.BackgroundType.Rounded);
		mCancelButton.setOnClickListener(this);
	}
	
	/**
	 * Shows the menu panel.
	 */
	public void show() {
		this.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the menu panel.
	 */
	public void hide() {
		this.setVisibility(View.GONE);
	}
	
	/**
	 * A method that is calling if any of buttons will have been pressed.
	 * 
	 * @param v
	 *            The view of a clicked button.
	 */
	public void onClick(View v) {
		// Clicks are dropped until setEventListener has been called.
		if (mListener == null) {
			return;
		}
		
		// View does not override equals, so these checks compare button identity.
		if (v.equals(mNewsButton)) {
			mListener.onMenuItemSelected(MenuEvent.News);
		} else if (v.equals(mAboutButton)) {
			mListener.onMenuItemSelected(MenuEvent.About);
		} else if (v.equals(mShowTasksButton)) {
			mListener.onMenuItemSelected(MenuEvent.ShowTasks);
		} else if (v.equals(mNewTaskButton)) {
			mListener.onMenuItemSelected(MenuEvent.NewTask);
		} else if (v.equals(mCancelButton)) {
			mListener.onMenuItemSelected(MenuEvent.Cancel);
		} 
	}
	
	
	/**
	 * Changes the background of news button
	 * 
	 * @param applyPurple
	 *        boolean - change background to purple background when value is
	 *        true
	 */
	public void setNewsButtonColoring(boolean applyPurple) {
		if (applyPurple) {
			mNewsButton.setBackgroundType(UIDefinitions.BackgroundType.TopPurple);
		} else {
			// The false branch restores Top, the type set in prepareButtons.
			mNewsButton.setBackgroundType(UIDefinitions.BackgroundType.Top);
		}
	}
	

	
	/**
	 * All possible events related to menu view
	 */
	public enum MenuEvent {
		News, About, NewTask, ShowTasks, Cancel,
	}
	
	/**
	 * Listener which return the event of menu view
	 */
	public interface MenuEventListener {
		
		/**
		 * Called when menu event has occured
		 */
		public void onMenuItemSelected(MenuEvent event);
	}
}
