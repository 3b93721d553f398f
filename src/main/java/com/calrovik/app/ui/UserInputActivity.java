/*
 * Asks the user for one value described by the UserInputAttributes in the intent, either as free
 * text or as a choice from a list. Type TYPE_NULL selects the list layout; any other type shows an
 * edit field with a save button. Save, a list pick or another handled click passes a result to
 * ViewManager.dispatchOnUserInputReceived with the request's id, then unregisters and finishes.
 * The popup close button only finishes.
 */
package com.calrovik.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.ui.view.CustomButton;

public class UserInputActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private int mId;
	private String mTitleString;
	private String mMessageString;
	private String mValueString;
	private String[] mValues;
	private int mInputType;
	
	private CustomButton mSaveButton;
	private TextView mMessageText;
	private TextView mModeText;
	private EditText mInputText;
	private ListView mList;
	private StringAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserInputAttributes attrs = (UserInputAttributes)getIntent().getExtras().getSerializable("attrs"); 
		mId = attrs.id;
		mTitleString = attrs.title;
		mMessageString = attrs.message;
		mValueString = attrs.value;
		mValues = attrs.values;
		mInputType = attrs.type;
		
		// The TYPE_NULL test chooses the mode, and the same test below decides which views exist.
		// In list mode mInputText and mSaveButton stay null; in text mode mList and mAdapter stay
		// null.
		setContentView(mInputType == InputType.TYPE_NULL ? R.layout.activity_userinput_list : R.layout.activity_userinput_text);
		mMessageText = (TextView)findViewById(R.id.userinput_info1);
		mMessageText.setText(mMessageString);
		
		if (mInputType == InputType.TYPE_NULL) {
			mModeText = (TextView)findViewById(R.id.userinput_info2);
			// In list mode the value is shown as a label, not as editable text.
			mModeText.setText(mValueString);
			mAdapter = new StringAdapter(this);
			mList = (ListView)findViewById(R.id.userinput_list);
			mList.setOnItemClickListener(this);
			mList.setAdapter(mAdapter);
			// values must be non-null in list mode, or this loop throws.
			for (String value : mValues) {
				mAdapter.add(value);
			}
			
			UIHelper.setAbsListViewHeight(mList, 1, (int)getResources().getDimension(R.dimen.listview_cell_height), -1);
		} else {
			mInputText = (EditText)findViewById(R.id.userinput_text);
			mInputText.setInputType(mInputType);
			mInputText.setRawInputType(mInputType);
			mInputText.setText(mValueString);
			// Selects all of the prefilled text, so typing replaces it.
			mInputText.setSelection(0, mInputText.length());
			mInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// The keyboard's Done action does the same as the save button.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						onClick(mSaveButton);
						handled = true;
					} 
					return handled;
				}
			});
			
			mSaveButton = (CustomButton)findViewById(R.id.userinput_save);
			// An okResource of -1 keeps the default save icons; any other value is used for both
			// icon states.
			mSaveButton.showHorizontal(
					R.string.IDS_APPSTRING_APP_SAVE, 
					attrs.okResource != -1 ? attrs.okResource : R.drawable.save_white, 
					attrs.okResource != -1 ? attrs.okResource : R.drawable.save_green);
			mSaveButton.setBackgroundType(UIDefinitions.BackgroundType.Rounded);
			mSaveButton.setOnClickListener(this);
			if (attrs.okText != null) {
				mSaveButton.setTitleText(attrs.okText);
			}
		}
		Activity act = ViewManager.getManager().getTopActivity();
		setTitle(mTitleString);
		setAllowMenu(false);
		// Shows the top activity's title, or the back label when there is no top activity.
		getTitlebar().setText(act == null ? App.getStringResource(R.string.IDS_APPSTRING_NAV_BACK) : (String) act.getTitle());
		getTitlebar().setWeatherButtonVisible(false);
		getTitlebar().setLeftButtonVisible(false);
		getTitlebar().setRightButtonVisible(false);
		// The popup close button gets this listener only in HD mode.
		if (App.isInHdMode()) {
			getmBtnBfPopUpClose().setOnClickListener(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever this screen is paused.
		ViewManager.getManager().hideKeyboard(this);
	}
	
	private void dispatchCredentials() {
		// Sends the edited text with cancelled false; this is reached only in text mode.
		ViewManager.getManager().dispatchOnUserInputReceived(mId, mInputText.getText().toString(), false);
	}

	@Override
	public void onClick(View v) {
		// Close finishes without dispatching any result.
		if (v.equals(getmBtnBfPopUpClose())) {
			finish();
		} else {
			if (v.equals(mSaveButton)) {
				dispatchCredentials();
			} else {
				// Any other view dispatches the original value with cancelled true.
				ViewManager.getManager().dispatchOnUserInputReceived(mId, mValueString, true);
			}
			
			unregister();
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Returns the string of the tapped item, not its index.
		ViewManager.getManager().dispatchOnUserInputReceived(mId, mAdapter.getItem(position), false);
		unregister();
		finish();
	}
}
