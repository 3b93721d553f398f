/*
 * Shows the rooms or categories of the current device's structure in a grid. In HD mode it adds
 * two buttons to switch between rooms and categories. On resume it resolves the element to show
 * from the host activity's intent and rebuilds the adapter only when that element changed. In HD
 * mode it then selects that element 100 ms later through setActiveGroupButton, which notifies the
 * StructureListener and highlights the cell. A cell tap or type switch stores the chosen element
 * in the activity intent as "GroupElement" and asks ViewManager to show its content.
 */
package com.calrovik.app.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.R;
import com.calrovik.app.Structure;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.GroupElement;
import com.calrovik.app.ui.view.CustomButton;

import java.util.List;

public class StructureFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Structure mStructure;
    private StructureListener mStructureListener;
    private GroupElement mGroupElement;
    private GridView mGrid;
    private CustomButton mRoomsButton;
    private CustomButton mCategoriesButton;
    private StructureAdapter mStructureAdapter;
    private boolean hasSelectionChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_structure, container, false);

        // Check current device
        if (BackgroundManager.getManager().getCurrentDevice() == null) {
            ViewManager.getManager().showArchive();
        } else {

            // Set up grid
            mGrid = (GridView) view.findViewById(R.id.gridview_structure);
            mGrid.setOnItemClickListener(this);
            mGrid.setSelected(true);

			Device dev = BackgroundManager.getManager().getCurrentDevice();
			if (dev != null) {
				// Get structure of the current device
				mStructure = BackgroundManager.getManager().getCurrentDevice().getStructure();
			}

			// The type buttons are set up only in HD mode with a structure; elsewhere they stay
			// null and are never given this click listener.
			if (App.isInHdMode() && mStructure != null) {

				mRoomsButton = (CustomButton) view.findViewById(R.id.overview_rooms);

				// A type with no elements hides its button.
				if (mStructure.getRooms().size() == 0)
					mRoomsButton.setVisibility(View.GONE);
				else {
					mRoomsButton.showHorizontal(mStructure.getRoomString(), R.drawable.room, R.drawable.room);
					mRoomsButton.setOnClickListener(this);

                    }

				mCategoriesButton = (CustomButton) view.findViewById(R.id.overview_categories);
				if (mStructure.getCategories().size() == 0)
					mCategoriesButton.setVisibility(View.GONE);
				else {
					mCategoriesButton.showHorizontal(mStructure.getCategoryString(), R.drawable.category,
							R.drawable.category);
					mCategoriesButton.setOnClickListener(this);
				}

				// Only one visible button gets Rounded. With both shown, portrait stacks them as
				// Top and Bottom, and landscape places them side by side as Left and Right.
				if (mCategoriesButton.getVisibility() == View.GONE) {
					mRoomsButton.setBackgroundType(UIDefinitions.BackgroundType.Rounded);
				} else if (mRoomsButton.getVisibility() == View.GONE) {
					mCategoriesButton.setBackgroundType(UIDefinitions.BackgroundType.Rounded);
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					mRoomsButton.setBackgroundType(UIDefinitions.BackgroundType.Top);
					mCategoriesButton.setBackgroundType(UIDefinitions.BackgroundType.Bottom);
				} else {
					mRoomsButton.setBackgroundType(UIDefinitions.BackgroundType.Left);
					mCategoriesButton.setBackgroundType(UIDefinitions.BackgroundType.Right);
				}
			}
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run before the check so hasSelectionChanged reflects the current intent.
        filterIntentData();
        // When the resolved element is unchanged, the existing adapter and selection are kept.
        if (hasSelectionChanged) {
            updateContent();
        }
    }

    private void filterIntentData() {

        Bundle extras = getActivity().getIntent().getExtras();
        GroupElement groupElement = extras != null ? (GroupElement) extras.get("GroupElement") : null;

        // Without a "GroupElement" extra, the first element of the GroupType (0 categories,
        // otherwise rooms) is used. If there is none, the previous selection and flag are left as
        // they were.
        if (groupElement == null) {
            int groupType = getActivity().getIntent().getIntExtra("GroupType", 0);
            Device dev = BackgroundManager.getManager().getCurrentDevice();
            if (dev != null && dev.getStructure() != null) {
                List<GroupElement> groupElements = dev.getStructure().getGroupElements(groupType);
                if (groupElements.size() > 0) {
                    groupElement = groupElements.get(0);
                }
            }
        }

        if (groupElement != null) {
            // On the first resume mGroupElement is null, so any found element counts as a change.
            hasSelectionChanged = !groupElement.equals(mGroupElement);
            mGroupElement = groupElement;
        }
    }

    private void updateContent() {
        // Check current device
        if (BackgroundManager.getManager().getCurrentDevice() == null
                || BackgroundManager.getManager().getCurrentDevice().getStructure() == null) {

            // The device or its structure may have gone since the view was created, so the archive
            // screen is shown instead.
            ViewManager.getManager().showArchive();
        } else {

            mStructure = BackgroundManager.getManager().getCurrentDevice().getStructure();

            if (App.isInHdMode()) {
                // HD mode uses a one-column list; otherwise two columns, for which the adapter
                // pads to an even count.
                mStructureAdapter = new StructureAdapter(
                        mGroupElement.getGroupElementType() == 0 ? mStructure.getCategories() : mStructure
                                .getRooms(), 1);
            } else {
                mStructureAdapter = new StructureAdapter(
                        mGroupElement.getGroupElementType() == 0 ? mStructure.getCategories() : mStructure
                                .getRooms(), 2);
            }

            mGrid.setAdapter(mStructureAdapter);

            if (App.isInHdMode()) {
                // Selection is deferred 100 ms on the grid's message queue, after the new adapter
                // is set, rather than applied inside this call.
                mGrid.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setActiveGroupButton(mGroupElement);
                    }
                }, 100);

                // Type 1 marks the rooms button active, any other type the categories button.
                setActiveTypeButton(mGroupElement.getGroupElementType() == 1);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupElement e = (GroupElement) parent.getAdapter().getItem(position);
        // Storing the element in the activity intent lets the next onResume resolve it and the
        // activity's getNavigationFragment build its path.
        getActivity().getIntent().putExtra("GroupElement", e);
        ViewManager.getManager().showGroupContent(e);
    }

    @Override
    public void onClick(View v) {
        // Only the rooms button is checked; any other clicked view switches to categories.
        boolean isRoomActive = v.equals(mRoomsButton);

        // Change adapter
        if (isRoomActive) {
            if (App.isInHdMode()) {
                mStructureAdapter = new StructureAdapter(mStructure.getRooms(), 1);
                mGrid.setAdapter(mStructureAdapter);
                setActiveTypeButton(isRoomActive);
            } else {
                mStructureAdapter = new StructureAdapter(mStructure.getRooms(), 2);
                mGrid.setAdapter(mStructureAdapter);
            }
        } else {
            if (App.isInHdMode()) {
                mStructureAdapter = new StructureAdapter(mStructure.getCategories(), 1);
                mGrid.setAdapter(mStructureAdapter);
                setActiveTypeButton(isRoomActive);
            } else {
                mStructureAdapter = new StructureAdapter(mStructure.getCategories(), 2);
                mGrid.setAdapter(mStructureAdapter);
            }
        }

        // Navigate to first element
        mGrid.postDelayed(new Runnable() {

            @Override
            public void run() {
                GroupElement e = (GroupElement) mStructureAdapter.getItem(0);
                getActivity().getIntent().putExtra("GroupElement", e);
                ViewManager.getManager().showGroupContent(e);
            }
        }, 100);
    }

    private void setActiveTypeButton(boolean isRoomActive) {
        mRoomsButton.setSelected(isRoomActive);
        mCategoriesButton.setSelected(!isRoomActive);
    }

    private void setActiveGroupButton(GroupElement e) {
        // The listener is called only when the element changed, so resuming with the same element
        // does not re-title the activity.
        if (hasSelectionChanged) {
            mStructureListener.onSelectionChanged(e);
        }

        mGroupElement = e;
        // The grid position falls back to 0 when no match is found. setSelectedIndex redraws the
        // highlight, and requestFocusFromTouch before setSelection lets the grid scroll to that
        // cell while in touch mode.
        int gridPosition = mStructureAdapter.getGroupElementPosition(e);
        mStructureAdapter.setSelectedIndex(gridPosition);
        mGrid.requestFocusFromTouch();
        mGrid.setSelection(gridPosition);
    }

    public void setStructureListener(StructureListener l) {
        this.mStructureListener = l;
    }

    /**
     * Implemented by StructureActivity, which is told of each changed selection.
     */
    public interface StructureListener {

        public void onSelectionChanged(GroupElement element);
    }
}
