/*
 * Feeds group elements into a favourites GridView as CustomButton cells, each with an icon and a
 * name. The constructor reshapes the caller's list in place: it pads it to an even length with
 * null, or trims it to four in HD portrait. getBackground picks each cell's corner shape from its
 * position and the final list size. Icons come from the device's ImageBox, and images that arrive
 * later are applied only if the view still shows the same element.
 */
package com.calrovik.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.ImageBox;
import com.calrovik.app.ImageReceiver;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions.BackgroundType;
import com.calrovik.app.element.Element;
import com.calrovik.app.element.GroupElement;
import com.calrovik.app.ui.view.CustomButton;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class OverviewAdapter extends BaseAdapter 
{
	private List<GroupElement> groupElement;
	private ImageBox imageBox;
	private Context context;
	private int screenOrientation;
	/**
	 * Records which element each view currently shows, so a late image callback can tell whether a
	 * recycled view moved on to another element. Weak keys let discarded views drop out.
	 */
	private Map<View, Element> boundElements = new WeakHashMap<View, Element>();
	
	public OverviewAdapter( Activity caller, List<GroupElement> content, int screenOrientation ) {
		this.context = caller;
		this.imageBox = BackgroundManager
				.getManager()
				.getCurrentDevice()
				.getImageBox();
		this.screenOrientation = screenOrientation;
		
		// HD landscape pads an odd count with a null cell, so the two-column bottom row is
		// complete. For example, 3 groups become 4 with BottomLeft/BottomRight on positions 2 and
		// 3.
		if (App.isInHdMode() && (screenOrientation != Configuration.ORIENTATION_PORTRAIT)) {
			if(content.size() % 2 != 0){
				content.add(null);	
			}
		}
		
		// HD portrait keeps the first four groups, the best rated.
		if (App.isInHdMode() && (screenOrientation == Configuration.ORIENTATION_PORTRAIT)) {
			if(content.size() > 4){
				// Removes from the end down to index 4, so a list of 7 keeps indexes 0–3. No
				// padding happens in this mode.
				for (int i = content.size() - 1; i > 3; i--){
					content.remove(i);
				}
			}
		}
		
		// The non-HD grid is padded the same way. For example, 5 groups become 6, and position 5
		// is an empty cell.
		if (!App.isInHdMode() && (content.size() % 2 != 0)) {
			content.add(null);
		}
		
		this.groupElement = content;
	}

	@Override
	public int getCount() {
		return this.groupElement.size();
	}

	@Override
	public Object getItem( int position ) {
		return this.groupElement.get( position );
	}

	@Override
	public long getItemId( int position ) {
		return position;
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
        // Get related element
		final Element element = this.groupElement.get( position );

        // Prepare view object
        final CustomButton view;
        if( convertView != null ) {
            view = (CustomButton)convertView;
        } else {
        	view = new CustomButton(parent.getContext());
        }
        boundElements.put(view, element);

    	// check whether a new background is required
        BackgroundType bg = getBackground(position);
        
        // The tag caches the background code, so a recycled view is restyled only when its
        // position needs a different shape.
        if(view.getTag() == null || ((Integer)view.getTag()).intValue() != bg.getCode()){
        	view.setBackgroundType(bg);
        	view.setTag(bg.getCode());
        }
        
        // If we set up an empty entry in initialisation to get 2 at least entries to show
        if (element == null || (!(element instanceof GroupElement) ) ){
        	// A null entry is a padding cell. It gets no text or icon, and its touch listener
        	// consumes every touch so the empty cell reacts to nothing.
        	view.showHorizontal("", (Drawable) null, null);
        	view.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Doesn't do anything
					return true;
				}
            }); 
        } else {
	        // Clears any blocking listener that a recycled filler view might still carry.
	        view.setOnTouchListener(null);
	        Bitmap cachedImage = null;
	        if( this.imageBox != null) {
                // getImage may return a cached bitmap now, and the receiver may supply one later.
                // The callback posts to the view because it may run off the UI thread.
                cachedImage = this.imageBox.getImage( String.valueOf(element.getImageId()), new ImageReceiver() {
	            	@Override
	            	public void onImageReceive(final Bitmap image, int number) {
                        // Update image (from UI thread)
                        view.post(new Runnable() {
                        	@Override
                        	public void run() {
                        		// The identity check stops an image fetched for an earlier binding
                        		// from overwriting a view that has been recycled.
                        		if (boundElements.get(view) == element) {
                        			view.setTitleIcon(new BitmapDrawable(context.getResources(), image), null);
                        		}
                        }});
                	}
            	});
            } 
	    
            // Has image
            if(cachedImage != null)
            {
            	BitmapDrawable icon = new BitmapDrawable( context.getResources(), cachedImage );
            	view.showHorizontal(element.getElementName(), icon, null);
            }
            
            // Has no image
            else
            {
            	// Without a cached image, the room drawable stands in until the receiver delivers
            	// one.
            	view.showHorizontal(element.getElementName(), R.drawable.room, -1);
            }
      }
        
       return view;
   }
	
	/**
	 * Non-HD with 6 cells gives: 0 TopLeft, 1 TopRight, 2–3 Plain, 4 BottomLeft, 5 BottomRight.
	 * With exactly 2 cells they are Left and Right. HD portrait rounds only the last cell's
	 * bottom, and HD landscape rounds the last two cells. In non-HD mode the top checks run first,
	 * so with 4 cells positions 0 and 1 stay TopLeft/TopRight and positions 2 and 3 become
	 * BottomLeft/BottomRight.
	 */
	private BackgroundType getBackground(int position) {
		if ( (App.isInHdMode()) && (screenOrientation == Configuration.ORIENTATION_PORTRAIT) ) {
			if (position == groupElement.size() -1 || groupElement.size() == 1 ) {
				return BackgroundType.Bottom;
			} 
		} else if (App.isInHdMode()) {
			if ( position == (groupElement.size() -2) ) {
				return BackgroundType.BottomLeft;
			} else  if ( position == (groupElement.size() -1) ) {
				return BackgroundType.BottomRight;
			}		
		} else if (!App.isInHdMode()) {
			if ( position == 0 && groupElement.size() == 2)
				return BackgroundType.Left;
			if ( position == 1 && groupElement.size() == 2)
				return BackgroundType.Right;
			if ( position == 0 )
				return BackgroundType.TopLeft;
			if ( position == 1 )
				return BackgroundType.TopRight;
			if ( position == (groupElement.size() -2) )
				return BackgroundType.BottomLeft;
			else  if ( position == (groupElement.size() -1) )
				return BackgroundType.BottomRight;
		}	
		
		return BackgroundType.Plain;
	}
		
}
