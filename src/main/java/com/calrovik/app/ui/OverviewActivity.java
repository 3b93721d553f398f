/*
 * Main screen for the connected device: two buttons open the room and category overviews, and
 * grids show favourite groups. HD mode uses separate favourite grids for categories and rooms,
 * while other modes use one mixed grid. onCreate only finds and styles the views. onStart reads
 * the current device's structure each time and fills the grids through initFavoriteGrid and
 * OverviewAdapter, and it also prepares the favourite-actions fragment. If there is no device, the
 * archive is shown. If an HD device has no favourites at all, the room overview opens instead. The
 * back key, the title-bar settings button and grid taps all route through ViewManager.
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.R;
import com.calrovik.app.Structure;
import com.calrovik.app.definition.UIDefinitions.BackgroundType;
import com.calrovik.app.element.GroupElement;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.FunctionFragment;
import com.calrovik.app.ui.view.TitlebarView.TitlebarEvent;

import java.util.List;

public class OverviewActivity 
	extends BaseActivity 
	implements View.OnClickListener, 
						 OnItemClickListener
{
	
	private GridView mFavRoomGrid;
	private GridView mFavCatGrid;
	private GridView mFavGrid;
	
	private CustomButton mRoomsButton;
	private CustomButton mCategoriesButton;
	
	private Device mDevice;
	private FunctionFragment mFunctionFragment;

	static {
		// Declares the archive as the parent screen for the base class's navigation.
		parentActivity = ArchiveActivity.class;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {		
		// Create view
		super.onCreate( savedInstanceState );
		setContentView( 
			R.layout.gridview_overview );   
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
		
		// Init title bar
		getTitlebar().setTextClickable( false );
		getTitlebar().setRightButtonResource( R.drawable.icon_settings );
		getTitlebar().setEventListener( this );
		setAllowMenu( true );
		setAllowSidebar(false);
				
		mRoomsButton = (CustomButton)findViewById( R.id.overview_rooms );
    // In non-HD mode the two buttons sit side by side, so they get Left/Right backgrounds here.
    // initFavoriteGrid leaves those alone because it receives a null button.
    mRoomsButton.showHorizontal(-1, R.drawable.room, R.drawable.room);
		mRoomsButton.setOnClickListener(this);

		mCategoriesButton = (CustomButton)findViewById( R.id.overview_categories );
    mCategoriesButton.showHorizontal(-1, R.drawable.category, R.drawable.category);
		mCategoriesButton.setOnClickListener( this );

		// Init
		if (App.isInHdMode()) {
			// Only one set of grids is looked up, so in HD mode mFavGrid stays null, and otherwise
			// both per-type grids do.
			mFavRoomGrid = (GridView) findViewById( R.id.overview_room_grid );
			mFavCatGrid = (GridView) findViewById( R.id.overview_cat_grid );
		} else {
			mRoomsButton.setBackgroundType(BackgroundType.Left);
			mCategoriesButton.setBackgroundType(BackgroundType.Right);
			mFavGrid = (GridView) findViewById( R.id.overview_groups_grid );
		}
		
		// shows/hides the favoritesActions layout
		mFunctionFragment = (FunctionFragment)getSupportFragmentManager()
                .findFragmentById(R.id.overview_function_layout);
		
		App.checkForKerberosUpdate(this);
	}
	
	@Override
	protected void onStart() {
		// Go back to the home screen if still in background 
		// (only start again if back button is pressed, etc.)
		if( App.isInBgMode && App.stayInBg ) {
			// stayInBg is cleared straight away, so the task is pushed back only once and the next
			// start shows the screen.
			moveTaskToBack(true);
			App.stayInBg = false;
		}
		super.onStart();		
		
		mDevice = BackgroundManager.getManager().getCurrentDevice();
		
		// A device that has no structure yet matches neither branch, and the screen keeps whatever
		// it showed before.
		if (mDevice != null && mDevice.getStructure() != null) {
			// Set title bar text
			setTitle( BackgroundManager.getManager().getCurrentDevice().getDeviceName() ); 
			
			// Load structure
			Structure structure = mDevice.getStructure();
			mRoomsButton.setTitleText( structure.getRoomString() );
			mCategoriesButton.setTitleText( structure.getCategoryString() );
			
			int orientation = getResources().getConfiguration().orientation;
			
			// Show favorites (0 = categories, 1 = rooms)
			if (App.isInHdMode()){
				List<GroupElement> tmpCategories = structure.getFavouriteGroupElements(0);
				List< GroupElement > tmpRooms = structure.getFavouriteGroupElements(1);
				// Three empty lists mean nothing at all is marked as favourite, so the screen is
				// skipped in favour of the full room list.
				if (tmpCategories.size() == 0 && tmpRooms.size() == 0 && structure.getFavouriteActionElements().size() == 0){
					// if there aren't any favorites assigned to this HD device, show all rooms
					ViewManager.getManager().showGroupOverview(1);
				} else {		
					// Each list is handed to OverviewAdapter, which may pad it with null or trim
					// it in place.
					initFavoriteGrid(tmpCategories, orientation, mFavCatGrid, mCategoriesButton);
					initFavoriteGrid(tmpRooms, orientation, mFavRoomGrid, mRoomsButton);
				}
			} else {
				 List<GroupElement> tmpFavorites = structure.getFavouriteGroupElements();
				 initFavoriteGrid(tmpFavorites, orientation, mFavGrid, null);
			}			        
            
            // prepares fragment layout
            mFunctionFragment.prepareLayout(structure.getFavouriteActionElements());
            
            // Show cloud DNS error if required
    		if( ViewManager.getManager().showCloudDnsInfoOrError ) {
    			// This runs only when ViewManager has raised its flag, and it is checked again on
    			// every start.
    			ViewManager.getManager().showCloudDnsError( this );    
    		}
            
		} else if (mDevice == null) {
      ViewManager.getManager().showArchive();
	  }
	}

  @Override
  protected void onResume() {
    super.onResume();
    if (mDevice!= null) {
      // Resume to show the right Titlebar Device Name
      getTitlebar().setText(mDevice.getDeviceName(), false);
    }
  }


  /**
   * A non-empty list shows the grid and gives the button a Top background so it joins the grid
   * below. An empty list hides the grid and makes the button Rounded, standing alone. A null
   * button skips the background change, which keeps the non-HD side-by-side shapes.
   */
  private void initFavoriteGrid(List<GroupElement> groupElement, int orientation, GridView grid, CustomButton button) {
		if (groupElement.size() > 0) {
			if (button != null)
				button.setBackgroundType(BackgroundType.Top);
			OverviewAdapter favAdapter = new OverviewAdapter(this, groupElement, orientation);
            grid.setAdapter(favAdapter);
            grid.setOnItemClickListener(this);
            grid.setVisibility(View.VISIBLE);
            // The grid's height is set from the cell-height dimension and the orientation, so it
            // does not scroll inside the page.
            UIHelper.setAbsListViewHeight(grid, 2, 
    				(int)getResources().getDimension(R.dimen.listview_cell_height), orientation);			
		} else {
			if (button != null)
				button.setBackgroundType(BackgroundType.Rounded);
			grid.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The fragment is disposed before the base teardown, while it still exists.
		mFunctionFragment.dispose();
		super.onDestroy();
	}
	
	/** 
	 * Go back to archive view
	 */
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// The back key always counts as consumed, even when the activity stays open.
		boolean consumed = true;
		
		switch( keyCode ) {
			// Back key
			// If set in settings, go in background 
			// But not kill the application
			case KeyEvent.KEYCODE_BACK:
				if(App.getPreferenceBoolean( "RunInBackground" ) ) {
					// When running in the background is allowed, the activity finishes without
					// disconnecting. Otherwise the connection is dropped and the archive opens.
					finish( false );
				} else {
					BackgroundManager.getManager().disconnect( true );
					ViewManager.getManager().showArchive();
				}				
			break;
			
			default:
				consumed = super.onKeyDown( keyCode, event );
			break;
		}
		
		return consumed;
	}

	@Override
	public void onClick(View v) {
		if(v.equals(mCategoriesButton)) {
			ViewManager.getManager().showGroupOverview( 0 );
		} else if (v.equals(mRoomsButton)) {
			ViewManager.getManager().showGroupOverview( 1 );
		}
	}

	@Override
	public void onTitlebarEventReceived( TitlebarEvent event ) {
		if( event == TitlebarEvent.Right ) {
			// The device is fetched again because it may have changed since onStart. Settings open
			// only for a device with a non-empty serial number, and otherwise the tap does
			// nothing.
			mDevice = BackgroundManager.getManager().getCurrentDevice();
			if(mDevice != null)	{
				if((mDevice.getSerialNumber() != null)&&(mDevice.getSerialNumber().length() >0)){
					ViewManager.getManager().showSettings( mDevice, true );
				}
			} else {
				BackgroundManager.getManager().disconnect( true );
				ViewManager.getManager().showArchive();
			}
		} else {
		    super.onTitlebarEventReceived( event );
		}
	}
	
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		// Filler null cells from the adapter consume their own touches, so a click here gets a
		// real group.
		GroupElement e = (GroupElement)parent.getItemAtPosition(position);
		ViewManager.getManager().showGroupContent( e );
	}
}
