/*
 * Shows the functions of one room or category, which arrives as a GroupElement intent extra. Setup
 * happens in onResume after checking that a device with a loaded structure is present, so the
 * fragment, sidebar and title are rebuilt each time the screen returns. Selecting another group in
 * the sidebar finishes this screen, and getNavigationFragment turns the extras into a path.
 */
package com.calrovik.app.ui;

import android.os.Bundle;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.Structure;
import com.calrovik.app.element.GroupElement;
import com.calrovik.app.ui.view.FunctionFragment;

public class FunctionsActivity extends BaseActivity implements NavigatorActivity
{
	private FunctionFragment sectionedFunctions;

	private GroupElement groupElement;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_functions);

		groupElement = (GroupElement) getIntent().getExtras().get("GroupElement");
		if(groupElement == null)
		{
			LoxLog.e(this, "GroupElement is null!");
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();


		// Without a device structure nothing can be resolved, so the user is sent to the archive
		// and setup stops here.
		if(BackgroundManager.getManager().getCurrentDevice() == null || BackgroundManager.getManager().getCurrentDevice().getStructure() == null)
		{
			LoxLog.e(this, "showing archive because device / structure were null");
			ViewManager.getManager().showArchive();
			return;
		}

		Structure structure = BackgroundManager.getManager().getCurrentDevice().getStructure();

		sectionedFunctions = (FunctionFragment) getSupportFragmentManager().findFragmentById(R.id.functions_sectioned);
		sectionedFunctions.prepareLayout(groupElement);

		this.setAllowMenu(true);
		this.setAllowSidebar(true);
		// The sidebar lists the groups of the same kind, rooms or categories, as the one shown.
		getSidebar().setElements(structure.getGroupElements(groupElement.getGroupElementType()));

		// group type 0 is a category, otherwise a room
		setTitle(groupElement.getGroupElementType() == 0 ? structure.getCategory(groupElement.getNumber()).getElementName() : structure.getRoom(groupElement.getNumber()).getElementName());
		getTitlebar().setText(groupElement.getGroupElementType() == 0 ? structure.getCategory(groupElement.getNumber()).getElementName() : structure.getRoom(groupElement.getNumber()).getElementName());
	}
	@Override
	protected void onDestroy() 
	{
		// Null when onResume returned early, so there is nothing to dispose.
		if(sectionedFunctions != null)
		{
			sectionedFunctions.dispose();	
		}
		super.onDestroy();
	}

	@Override
	public void onElementSelected(GroupElement e)
	{
		groupElement = e;
		super.onElementSelected(e);
		LoxLog.e(getLocalClassName(), "onElementSelected");
		unregister();
		finish();
	}

	@Override
	public String getNavigationFragment() 
	{
		// Builds "category" or "room" and adds "/number" when the number is above zero: room 7
		// gives "room/7", while extras holding only a GroupType of 1 give "room". Without extras
		// the path is empty.
		String pathFragment = "";
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			GroupElement grp = (GroupElement) extras.get("GroupElement"); 
			int grpNo = 0;
			int grpType = 0;
			if(grp != null)
			{
				grpType = grp.getGroupElementType();
				grpNo = grp.getNumber();
			} else
			{
				grpType = extras.getInt("GroupType",0);
			}
			pathFragment += grpType == 0 ? "category" : "room";
			if(grpNo > 0)
			{
				pathFragment += "/" +  grpNo;				
			}
		}
		return pathFragment;
	}
}
