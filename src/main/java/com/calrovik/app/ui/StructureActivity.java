/*
 * Hosts StructureFragment and, in HD mode, a FunctionFragment, and passes the structure fragment's
 * selection changes on to the title bar, sidebar and function panel. onCreate reads the requested
 * group type and registers itself as StructureFragment's listener. It then titles the bar from the
 * current device's structure. onSelectionChanged reacts to each selection reported by the
 * fragment. onNewIntent stores the incoming intent, so that the fragment and getNavigationFragment
 * read the latest extras.
 */
package com.calrovik.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.R;
import com.calrovik.app.Structure;
import com.calrovik.app.element.GroupElement;
import com.calrovik.app.ui.view.FunctionFragment;

import java.util.List;

/**
 * Activity displaying the categories or rooms of the structure in a grid view
 */
public class StructureActivity extends BaseActivity implements StructureFragment.StructureListener, NavigatorActivity {

    private FunctionFragment mFunctionsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_structure, false);

        Intent intent = this.getIntent();
        // 0 selects categories and any other value selects rooms, as the title choice below shows.
        int groupType = 0;
        if (intent != null) {
            groupType = intent.getIntExtra("GroupType", 0);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        this.setAllowMenu(true);
        this.setAllowSidebar(false);

        StructureFragment mStructureFragment = (StructureFragment) getSupportFragmentManager().findFragmentById(
                R.id.fragment_structure);
        // The fragment calls onSelectionChanged through this listener from its delayed selection
        // step, so it must be set before the fragment resumes.
        mStructureFragment.setStructureListener(this);

        Device dev = BackgroundManager.getManager().getCurrentDevice();
        if (dev != null) {
            Structure structure = dev.getStructure();
            if (structure != null) {
                if (App.isInHdMode()) {
                    // set current location to titlebar
                    getTitlebar().setExtendedText(dev.getDeviceName());

                    // mFunctionsFragment is assigned only in HD mode with a device and structure;
                    // otherwise it stays null and onSelectionChanged skips it.
                    mFunctionsFragment = (FunctionFragment) getSupportFragmentManager().findFragmentById(
                            R.id.fragment_function);

                    List<GroupElement> tmpCategories = structure.getFavouriteGroupElements(0);
                    List<GroupElement> tmpRooms = structure.getFavouriteGroupElements(1);

                    // With no favourite categories, rooms or actions, the title bar's right button
                    // shows the settings icon instead.
                    if ((tmpCategories.size() == 0) && (tmpRooms.size() == 0)
                            && (structure.getFavouriteActionElements().size() == 0)) {
                        getTitlebar().setRightButtonResource(R.drawable.icon_settings);
                    }
                } else {
                    getTitlebar().setText(
                            groupType == 0 ? structure.getCategoryString() : structure.getRoomString());
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the new extras, which
        // StructureFragment.filterIntentData reads on resume and getNavigationFragment reads here.
        this.setIntent(intent);
    }

    @Override
    public void onSelectionChanged(GroupElement element) {

        setTitle(element.getGroupElementType() == 0 ? R.string.IDS_APPSTRING_APP_CATEGORY
                : R.string.IDS_APPSTRING_APP_ROOM);

        // Outside HD mode the sidebar is refilled with every element of the selected element's
        // type: categories for type 0, rooms otherwise.
        if (!App.isInHdMode() && BackgroundManager.getManager().getCurrentDevice() != null) {
            Structure structure = BackgroundManager.getManager().getCurrentDevice().getStructure();

            if (structure != null) {
                getSidebar().setElements(
                        element.getGroupElementType() == 0 ? structure.getCategories() : structure.getRooms());
            }
        }

        // The second argument is true only outside HD mode.
        getTitlebar().setText(element.getElementName(), !App.isInHdMode());

        if (mFunctionsFragment != null) {
            mFunctionsFragment.prepareLayout(element);
        }
    }

    @Override
    public String getNavigationFragment() {
        // Stays empty when the intent has no extras.
        String pathFragment = "";

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            GroupElement grp = (GroupElement) extras.get("GroupElement");
            int grpType = 0;
            int grpNo = 0;

            // Example: a GroupElement extra of type 1 and number 3 gives "room/3"; no element and
            // GroupType 0 gives "category", since a number of 0 adds no suffix.
            if (grp != null) {
                grpType = grp.getGroupElementType();
                grpNo = grp.getNumber();
            } else {
                grpType = extras.getInt("GroupType", 0);
            }

            pathFragment += ((grpType == 0) ? "category" : "room");

            if (grpNo > 0) {
                pathFragment += ("/" + grpNo);
            }
        }

        return pathFragment;
    }
}
