/*
 * Shows the stored tasks as a sorted list below a device-time row and a button that starts
 * recording a new task. Loading is requested from the task handler in onCreate and again 250 ms
 * after each resume. The loaded list arrives in onLoadingFinished, which rebuilds the rows on the
 * UI thread. Each row and its remove control carry a TaskTag, and onClick reads that tag to delete
 * the task or open the editor. The time row is updated through the DeviceClock listener added in
 * register and removed in unregister.
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.DeviceClock;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.Task;
import com.calrovik.app.TaskHandler;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.helper.ComparisonHelper;
import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.ui.view.CustomButton;

import java.util.Collections;
import java.util.List;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class TaskActivity extends BFBaseActivity implements View.OnClickListener, TaskHandler.TaskHandlerListener, DeviceClock.DeviceClockListener {
	private CustomButton mDeviceTimeButton;
	private CustomButton mRecordTaskButton;
	/**
	 * Holds the list last passed to onLoadingFinished, sorted in place there; null until the first
	 * load arrives.
	 */
	private List<Task> mTasks;
	private LinearLayout mContainer;
	/**
	 * Created in prepareButtons and reused for every task row.
	 */
	private LayoutInflater mInflater;
	private TextView mHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before anything else touches the views: it creates mContainer, mHeader and
		// mInflater, which onResume and onLoadingFinished use.
		prepareButtons();
		setTitle(R.string.IDS_APPSTRING_TASK_TITLE);
		setTitleText(R.string.IDS_APPSTRING_TASK_TITLE);
		setIcon(R.drawable.tasks_big);
		setAllowMenu(false);
		setAllowSidebar(false);
		getTitlebar().setWeatherButtonVisible(false);
		getTitlebar().setLeftButtonVisible(false);
		getTitlebar().setRightButtonVisible(false);
		// Requests the first load; the rows are built only when the result reaches
		// onLoadingFinished.
		BackgroundManager.getManager().getTaskHandler(this).reloadTasks();
	}
	
	@Override
	protected void onResume() {
		// Posted on the container, so it runs on the UI thread 250 ms later; with the onCreate
		// request, a first start asks for two loads.
		mContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				BackgroundManager.getManager().getTaskHandler(TaskActivity.this).reloadTasks();
			}
		}, 250);
		super.onResume();
	}

	@Override
	protected void init() {}
	
	@Override
	protected void register() {
		DeviceClock.getClock().register(this);
		super.register();
	}
	
	@Override
	protected void unregister() {
		DeviceClock.getClock().unregister(this);
		super.unregister();
	}
	
	private void prepareButtons() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = UIHelper.getPixels(10);
		
		mDeviceTimeButton = new CustomButton(this);
		// Starts with the current Miniserver time in short form; onTimeReceived later replaces it
		// with the clock's value.
		mDeviceTimeButton.showHorizontalWithLabel(R.string.IDS_APPSTRING_SETTINGS_DEVICE_TIME, TimeHelper.getCurrentMiniserverTime().toString(DateTimeFormat.shortTime()));
		mDeviceTimeButton.setBackgroundType(UIDefinitions.BackgroundType.Top);
		
		mRecordTaskButton = new CustomButton(this);
		mRecordTaskButton.showHorizontal(R.string.IDS_APPSTRING_MENU_OVERVIEW_NEW_TASK, R.drawable.record, R.drawable.record);
		mRecordTaskButton.setOnClickListener(this);
		mRecordTaskButton.setBackgroundType(UIDefinitions.BackgroundType.Bottom);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.topMargin = UIHelper.getPixels(1);
		mRecordTaskButton.setLayoutParams(p);
		
		mInflater = LayoutInflater.from(this);
		// Inflated without a parent, so the layout params lp, with their top margin, have to be
		// set by hand.
		LinearLayout mWrapper = (LinearLayout) mInflater.inflate(R.layout.layout_task, null);
		mWrapper.setLayoutParams(lp);
		
		mHeader = (TextView) mWrapper.findViewById(R.id.layout_task_header);
		mContainer = (LinearLayout) mWrapper.findViewById(R.id.layout_task_container);
		
		// The order of the addView calls sets the order on screen: time row, record button, then
		// the task list.
		addView(mDeviceTimeButton);
		addView(mRecordTaskButton);
		addView(mWrapper);
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(getmBtnBfPopUpClose())) {
			finish();
		} else if (v.equals(mRecordTaskButton)) {
			// Starts recording and closes the list; no task is added here.
			BackgroundManager.getManager().getTaskHandler().startRecording();
			finish();
		} else {
			// Any other view that reaches this point must carry a TaskTag. Such tags are set in
			// onLoadingFinished only on remove controls and non-secure rows.
			TaskTag t = (TaskTag)v.getTag();
			if (t.action == TaskTag.ACTION_REMOVE) {
				// Deletes the task, then asks for a reload so the list is rebuilt without it.
				BackgroundManager.getManager().getTaskHandler(TaskActivity.this).deleteTask(t.task);
				BackgroundManager.getManager().getTaskHandler(TaskActivity.this).reloadTasks();
			} else {
				ViewManager.getManager().showTaskEditor(t.task, TaskEditorActivity.TaskEditorMode.Edit);
			}
		}
	}
	
	@Override
	public void onLoadingFailed() {}
	
	@Override
	public void onLoadingFinished(final List<Task> tasks) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clears the old rows first, so a reload replaces the list instead of appending to
				// it.
				mContainer.removeAllViews();
				mTasks = tasks;
				// Sorts the handler's own list object, not a copy, in TaskComperator order.
				Collections.sort(mTasks, new ComparisonHelper.TaskComperator());
				// With 0 tasks the header is GONE; with 1 or more it is visible.
				mHeader.setVisibility(mTasks.size() > 0 ? View.VISIBLE : View.GONE);
				for (Task task : mTasks) {
					View tmpRoot = mInflater.inflate(R.layout.layout_task_entry, null);
					TextView tmpText = (TextView) tmpRoot.findViewById(R.id.task_entry_value);
					tmpText.setText(task.getStartDate().toString(DateTimeFormat.shortDateTime()) + "\t" + task.getName() + ">");
					LoxLog.d(this, "got task --> "+task.getStartDate().toString(DateTimeFormat.shortDateTime()) + "\t" + task.getName() + ">");
					View tmpRemove = tmpRoot.findViewById(R.id.task_entry_remove);
					tmpRemove.setOnClickListener(TaskActivity.this);
					tmpRemove.setTag(new TaskTag(task, TaskTag.ACTION_REMOVE));
					// Secure tasks show a marker and get no row listener or tag. They can still be
					// removed but not edited.
					if (task.isSecure()) {
						tmpRoot.findViewById(R.id.task_entry_secure).setVisibility(View.VISIBLE);
					} else {
						tmpRoot.setOnClickListener(TaskActivity.this);
						tmpRoot.setTag(new TaskTag(task, TaskTag.ACTION_EDIT));
					}
					mContainer.addView(tmpRoot);
				}
			}
		});
	}
	
	@Override
	public void onTimeReceived(final LocalTime time) {
		// A null time is ignored, and the row keeps its last text.
		if (time != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDeviceTimeButton.setStateText(time.toString(DateTimeFormat.shortTime()));
				}
			});
		}
	}
	
	/**
	 * Pairs a task with the action its view triggers; it is stored as the view tag and read back
	 * in onClick.
	 */
	private class TaskTag {
		public static final int ACTION_REMOVE = 0;
		public static final int ACTION_EDIT = 1;
		
		public Task task;
		public int action;
		
		public TaskTag(Task task, int action) {
			this.task = task;
			this.action = action;
		}
	}
}
