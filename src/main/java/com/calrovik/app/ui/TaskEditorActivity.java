/*
 * Edits a task's name and start date, starting from the task passed in the intent extras and
 * saving it through the task handler. Name and date are requested through ViewManager with one
 * identifier each. The replies come back in onUserInputReceived, which updates the task and the
 * matching button text. In Edit mode, save deletes the task using the copy taken before any edits,
 * then adds the edited task; in Create mode save only adds it.
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.R;
import com.calrovik.app.Task;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.ui.view.CustomButton;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class TaskEditorActivity extends BFBaseActivity implements View.OnClickListener, UserInputReceiver {
	/**
	 * Sent with each input request and matched in onUserInputReceived to tell the name reply from
	 * the date reply.
	 */
	private static final int NAME_IDENTIFIER = 0;
	private static final int DATE_IDENTIFIER = 1;
	
	public enum TaskEditorMode {
		Create, Edit
	}
	
	private CustomButton mNameButton;
	private CustomButton mStartDateButton;
	private CustomButton mCommandsButton;
	private CustomButton mSaveButton;
	private CustomButton mCancelButton;
	
	private TaskEditorMode mEditorMode;
	private Task mTask;
	/**
	 * Cloned in onCreate before any edits, so it keeps the stored values that are used to delete
	 * the old entry on save.
	 */
	private Task mTaskCopy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.activity_task_editor;
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Expects serializable task and mode extras. Without a mode, mEditorMode is null, so save
		// takes the Create path and only adds.
		mTask = (Task)extras.getSerializable("task"); 
		mEditorMode = (TaskEditorMode)extras.getSerializable("mode");
		mTaskCopy = mTask.clone();
		prepareButtons();
		setTitleText(R.string.IDS_APPSTRING_TASKEDITOR_TITLE);
		setIcon(R.drawable.tasks_big);
		setAllowMenu(false);
		setAllowSidebar(false);
		getTitlebar().setWeatherButtonVisible(false);
		getTitlebar().setLeftButtonVisible(false);
		getTitlebar().setRightButtonVisible(false);
	}
	
	private void prepareButtons() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = UIHelper.getPixels(10);
		
		String taskName = mTask.getName();
		mNameButton = (CustomButton)findViewById(R.id.task_editor_name);
		// The placeholder name UnnamedTask is shown as an empty field.
		mNameButton.setStateText(taskName.equals("UnnamedTask") ? "" : taskName);
		mNameButton.setOnClickListener(this);
		mStartDateButton = (CustomButton)findViewById(R.id.task_editor_start_date);
		mStartDateButton.setStateText(mTask.getStartDate().toString(DateTimeFormat.longDateTime()));
		mStartDateButton.setOnClickListener(this);
		mCommandsButton = (CustomButton)findViewById(R.id.task_editor_commands);
		// The commands row shows only the count and has no click listener.
		mCommandsButton.setStateText(String.valueOf(mTask.getCommandCount()));
		
		mSaveButton = (CustomButton)findViewById(R.id.task_editor_save);
		mSaveButton.setOnClickListener(this);
		mCancelButton = (CustomButton)findViewById(R.id.task_editor_cancel);
		mCancelButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(mNameButton)) {
			UserInputAttributes attrs = new UserInputAttributes();
			attrs.id = NAME_IDENTIFIER;
			attrs.title = App.getStringResource(R.string.IDS_APPSTRING_TASKEDITOR_NAME);
			attrs.message = App.getStringResource(R.string.IDS_APPSTRING_TASKEDITOR_NAME_MESSAGE);
			// Prefills the input with the current name, including the placeholder name.
			attrs.value = mTask.getName();
			attrs.type = InputType.TYPE_CLASS_TEXT;
			ViewManager.getManager().showUserInput(attrs, this);
		} else if (v.equals(mStartDateButton)) {
			ViewManager.getManager().showDateInput(DATE_IDENTIFIER, 
					App.getStringResource(R.string.IDS_APPSTRING_TASKEDITOR_START_DATE),
					App.getStringResource(R.string.IDS_APPSTRING_TASKEDITOR_START_DATE_MESSAGE), 
					mTask.getStartDate(), this);
		} else if (v.equals(mSaveButton)) {
			if (mEditorMode == TaskEditorMode.Edit) {
				// Removes the entry as it was before editing. Because the edited mTask is added
				// next, an edit replaces the task instead of duplicating it.
				BackgroundManager.getManager().getTaskHandler().deleteTask(mTaskCopy);
				BackgroundManager.getManager().getTaskHandler().reloadTasks();
			}
			BackgroundManager.getManager().getTaskHandler().addTask(mTask);
			finish();
		} else if (v.equals(mCancelButton)) {
			finish();
		}
	}

	@Override
	public void onUserInputReceived(int id, Object userInput, boolean cancelled) {
		// A cancelled input leaves the task and the buttons unchanged.
		if (cancelled) {
			return;
		}
		switch (id) {
		case NAME_IDENTIFIER:
			mTask.setName(mTask.getName(), (String)userInput);
			mNameButton.setStateText((String)userInput);
			break;
		case DATE_IDENTIFIER:
			// The reply is cast to LocalDateTime, so the date input must return that type.
			mTask.setStartDate((LocalDateTime)userInput);
			mStartDateButton.setStateText(((LocalDateTime) userInput).toString(DateTimeFormat.longDateTime()));
			break;
		}
	}
}
