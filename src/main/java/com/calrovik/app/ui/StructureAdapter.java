/*
 * Supplies CustomButton cells for a grid of group elements, each showing the element's name and an
 * image from the current device's ImageBox. Backgrounds are shaped by position, column count and
 * the selected index. Outside HD mode the list is padded with a null to an even length; null cells
 * are blank and swallow touches. A cached image is shown at once; otherwise a placeholder is shown
 * and a receiver later sets the image. shownElements guards that late image so it lands only on a
 * button still showing the same element.
 */
package com.calrovik.app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.ImageBox;
import com.calrovik.app.ImageReceiver;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.GroupElement;
import com.calrovik.app.ui.view.CustomButton;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class StructureAdapter extends BaseAdapter {

    private List<GroupElement> groupElements;
    private int colNo;
    private ImageBox imageBox;
    /**
     * -1 means no selection, since getBackground compares positions against it and no position is
     * negative.
     */
    private int selectedIndex = -1;
    // The element each button currently shows, so a late image is set only on its own element.
    private final Map<CustomButton, GroupElement> shownElements = new WeakHashMap<>();

    public StructureAdapter(List<GroupElement> groupElements, int colNo) {
        this.groupElements = groupElements;
        this.colNo = colNo;
        // Requires a current device; the ImageBox is fetched once and reused for every cell.
        imageBox = BackgroundManager.getManager().getCurrentDevice().getImageBox();
        // pad to an even count so the two-column grid is filled
        if (!App.isInHdMode() && groupElements.size() % 2 != 0) {
            // The null is added to the passed list itself, so the caller's list grows too. For
            // example, 5 rooms become 6 items with a blank last cell.
            groupElements.add(null);
        }
    }

    @Override
    public int getCount() {
        // Returns 0 when no list was given.
        return groupElements == null ? 0 : groupElements.size();
    }

    @Override
    public Object getItem(int position) {
        return groupElements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCurrentGroupElement(GroupElement e) {
    }

    /**
     * Matches by number and type rather than identity, so an equal element from a different list
     * instance is found. With no match the result is 0, so the first cell is selected.
     */
    public int getGroupElementPosition(GroupElement e) {
        int idx = 0;
        for (int i = 0; i < groupElements.size(); i++) {
            GroupElement tmp = groupElements.get(i);
            if (tmp.getNumber() == e.getNumber() && tmp.getGroupElementType() == e.getGroupElementType()) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    // it will provide an appropriate view for each item
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final GroupElement element = groupElements.get(position);

        final CustomButton view;
        if (convertView != null) {
            view = (CustomButton) convertView;
        } else {
            view = new CustomButton(parent.getContext());
        }

        UIDefinitions.BackgroundType bg = getBackground(position);
        // The tag caches the background code, so a recycled button is restyled only when its new
        // position needs a different shape.
        if (view.getTag() == null || (int) view.getTag() != bg.getCode()) {
            view.setBackgroundType(bg);
            view.setTag(bg.getCode());
        }

        if (element != null) {
            // Clears the touch-blocking listener a recycled button may have gained as a blank
            // filler cell.
            view.setOnTouchListener(null);

            Bitmap cachedImage = null;

            if (imageBox != null) {
                final CustomButton button = view;
                // The element is recorded before the image request so the callback can check the
                // button still shows it.
                shownElements.put(button, element);

                cachedImage = imageBox.getImage(String.valueOf(element.getImageId()), new ImageReceiver() {
                    public void onImageReceive(final Bitmap image, int imageId) {
                        button.post(new Runnable() {
                            @Override
                            public void run() {
                                // By the time the image arrives the button may have been recycled
                                // for another element; the post runs this check on the UI thread
                                // and drops the stale image.
                                if (shownElements.get(button) != element) {
                                    return;
                                }
                                button.setTitleIcon(
                                                new BitmapDrawable(parent.getContext().getResources(), image), null);
                            }
                        });
                    }
                });
            }

            if (cachedImage != null) {
                Drawable d = new BitmapDrawable(parent.getContext().getResources(), cachedImage);

                view.showHorizontal(element.getElementName(), d, null);
            } else {
                // Without a cached image the room drawable is shown until the receiver delivers
                // the real one.
                view.showHorizontal(element.getElementName(), R.drawable.room, -1);
            }
        } else {
            // Removing the entry makes any pending image callback for the previous element fail
            // its check.
            shownElements.remove(view);
            view.showHorizontal("", (Drawable) null, null);
            // Consuming every touch keeps the blank filler cell from being pressed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        return view;
    }

    /**
     * Single element: Rounded or SelectedRounded. One column: first Top, last Bottom, others
     * Plain, each with a Selected variant. Two columns with 6 items: positions 0, 1, 4 and 5 get
     * TopLeft, TopRight, BottomLeft and BottomRight regardless of selection, while 2 and 3 get
     * Plain or SelectedPlain. Any other column count uses Plain or SelectedPlain.
     */
    private UIDefinitions.BackgroundType getBackground(int position) {
		boolean isSelected = position == selectedIndex;

		return groupElements.size() == 1 ? (isSelected ? UIDefinitions.BackgroundType.SelectedRounded : UIDefinitions.BackgroundType.Rounded)
				: (colNo == 1 ? (position == 0 ? (isSelected ? UIDefinitions.BackgroundType.SelectedTop : UIDefinitions.BackgroundType.Top)
						: (position == groupElements.size() - 1 ? (isSelected ? UIDefinitions.BackgroundType.SelectedBottom
								: UIDefinitions.BackgroundType.Bottom)
								: (isSelected ? UIDefinitions.BackgroundType.SelectedPlain : UIDefinitions.BackgroundType.Plain)))
						: (colNo == 2
								? (position == 0
										? UIDefinitions.BackgroundType.TopLeft
										: position == 1
												? UIDefinitions.BackgroundType.TopRight
												: position == groupElements.size() - 2
														? UIDefinitions.BackgroundType.BottomLeft
														: position == groupElements.size() - 1
																? UIDefinitions.BackgroundType.BottomRight
																: isSelected
																		? UIDefinitions.BackgroundType.SelectedPlain
																		: UIDefinitions.BackgroundType.Plain)
								: (isSelected ? UIDefinitions.BackgroundType.SelectedPlain : UIDefinitions.BackgroundType.Plain)));
	}

    /**
     * notifyDataSetChanged redraws the cells so getBackground applies the new selection.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }
}
