/*
 * Shows function rows, either grouped under room or category headers or as a flat list in one or
 * two columns. Each prepareLayout first disposes the previous rows, unregistering them from the
 * state dispatcher, and clears the containers. It then creates a row per element through
 * createCell, choosing a background from the row's position, and registers all new rows. Taps on
 * rows and headers arrive in onClick, which opens a statistic, a statistic selection, the function
 * or the group content through ViewManager. onCreateView must run before either prepareLayout,
 * since it creates the containers and collections.
 */
package com.calrovik.app.ui.view;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.ImageReceiver;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.StatisticContent;
import com.calrovik.app.Structure;
import com.calrovik.app.element.ActionElement;
import com.calrovik.app.element.Blockfunction;
import com.calrovik.app.element.GroupElement;
import com.calrovik.app.helper.ComparisonHelper;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.state.StateDispatcher;
import com.calrovik.app.state.StateDispatcherListener;
import com.calrovik.app.ui.OverviewActivity;
import com.calrovik.app.ui.StatisticActivity;
import com.calrovik.app.ui.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionFragment extends Fragment implements View.OnClickListener {

	private LinearLayout column1Container;
	/**
	 * Right column, which may be missing from the inflated layout; fillTwoColumns null-checks it
	 * before clearing.
	 */
	private LinearLayout column2Container;
	
	/**
	 * Listeners keyed by state UUID, unregistered from the dispatcher in dispose.
	 */
	private Map<String, StateDispatcherListener> mListeningCtrls;
	/**
	 * Rows of the current layout: registered by registerFunctions, then unregistered and emptied
	 * by dispose.
	 */
	private ArrayList<FunctionCell> functionCells;
	/**
	 * Read by getBackgroundResId: when true, a header sits above the list, so the first row never
	 * gets a rounded top.
	 */
	private boolean hasHeader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		boolean tmpHasHeader = false;
		// The header layout is used only in HD mode inside OverviewActivity.
		if (App.isInHdMode() && getActivity() instanceof OverviewActivity) {
			tmpHasHeader = true;
		}
		View v = inflater.inflate(tmpHasHeader ? R.layout.fragment_function_overview : R.layout.fragment_function, container, false);
		column1Container = (LinearLayout) v.findViewById(R.id.fragment_function_container);
		column2Container = (LinearLayout) v.findViewById(R.id.fragment_function_container_right);
		
		mListeningCtrls = new HashMap<String, StateDispatcherListener>();
		functionCells = new ArrayList<FunctionCell>();
		
		return v;
	}

	public void prepareLayout(GroupElement group) {
		// When showing a category, the elements are grouped by room, and otherwise by category.
		Map<GroupElement,List<ActionElement>> elements = init(group);
		column1Container.removeAllViews();
		// dispose empties functionCells before new rows are added, so registerFunctions registers
		// only the rows built here.
		dispose();
		List<GroupElement> keySet = new ArrayList<GroupElement>(elements.keySet());
		Device dev = BackgroundManager.getManager().getCurrentDevice();
		boolean sortByFav = (dev != null && dev.getStructure().sortByFav);
		// Groups are ordered by rating when the structure's sortByFav flag is set, otherwise by
		// name.
		Collections.sort(keySet, sortByFav ? new ComparisonHelper.RatingComparator() : new ComparisonHelper.NameComparator());
		for (GroupElement tmpGroup : keySet) {
			hasHeader = tmpGroup.getNumber() > -1;
			// The position in the sorted list is passed on, so every group after the first gets a
			// top margin.
			View entry = createGroupEntry(column1Container, tmpGroup, keySet.indexOf(tmpGroup));
			List<ActionElement> tmpElements = elements.get(tmpGroup);
			LinearLayout entryParent = (LinearLayout) entry.findViewById(
					R.id.fragment_function_entry_container);
			fillContainer(tmpElements, entryParent);
		}
		registerFunctions();
	}

	public void prepareLayout(List<ActionElement> elements) {
		hasHeader = App.isInHdMode();
		dispose();
		// Two columns are used only in HD mode in landscape.
		if (App.isInHdMode() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fillTwoColumns(elements);
		} else {
			column1Container.removeAllViews();
			fillContainer(elements, column1Container);
		}
		registerFunctions();
	}

	/**
	 * Each element goes to the currently shorter list, column 1 on ties, and an inline
	 * blockfunction also reserves one null slot per sub element. Example: A, then B inline with 3
	 * sub elements, then C gives column 1 [A, C] and column 2 [B, null, null, null], so diff is
	 * -2. After the nulls are stripped, column 1 is padded to [A, C, null, null]. fillContainer
	 * skips the nulls, but they still count in the list size used for backgrounds, so C is not
	 * treated as the last row.
	 */
	private void fillTwoColumns(List<ActionElement> elements) {
		List<ActionElement> column1Elements = new ArrayList<ActionElement>();
		List<ActionElement> column2Elements = new ArrayList<ActionElement>();
		// Inline blockfunctions reserve one placeholder per sub element to balance the columns
		for (ActionElement element : elements) {
			List<ActionElement> tmpElements = getActionElementList(column1Elements, column2Elements);
			tmpElements.add(element);
			if (element instanceof Blockfunction) {
				Blockfunction tmp = (Blockfunction) element;
				if (tmp.isInline()) {
					for (int i = 0; i < tmp.getSubelementsCount(); i++)
						tmpElements.add(null);
				}
			}
		}

		int diff = column1Elements.size() - column2Elements.size();
		// Picked before the nulls are removed, so the list that was shorter including placeholders
		// receives the padding.
		List<ActionElement> tmpElements = getActionElementList(column1Elements, column2Elements);
		column1Elements.removeAll(Collections.singleton(null));
		column2Elements.removeAll(Collections.singleton(null));
		for (int i = 0; i < Math.abs(diff); i++)
			tmpElements.add(null);
		column1Container.removeAllViews();
		if (column2Container != null) {
			column2Container.removeAllViews();
		}
		fillContainer(column1Elements, column1Container);
		fillContainer(column2Elements, column2Container);
	}

	private void fillContainer(List<ActionElement> elements,
			LinearLayout mContainer) {
		for (int i = 0; i < elements.size(); i++) {
			ActionElement currElement = elements.get(i);
			// Null slots are skipped, but their indexes still count when getBackgroundResId checks
			// for the first and last rows.
			if (currElement != null) {
				int bgResId = getBackgroundResId(i, elements);
				FunctionCell cell = currElement.createCell(mContainer, bgResId, true);
				if (cell != null) {
					mContainer.addView(cell);
					// Only rows carrying a tag get this fragment as click listener, since onClick
					// dispatches on the tag.
					if (cell.getTag() != null)
						cell.setOnClickListener(this);
					functionCells.add(cell);
				}
			}
		}
	}

	private List<ActionElement> getActionElementList(
			List<ActionElement> column1Elements,
			List<ActionElement> column2Elements) {
		// Ties return column 1, which is why column 1 fills first.
		return column1Elements.size() <= column2Elements.size() ? column1Elements : column2Elements;
	}
	
	private void registerFunctions() {
		for (FunctionCell v : functionCells) {
			v.register();
		}
	}

	@Override
	public void onDestroyView() {
		dispose();
		super.onDestroyView();
	}
	
	/**
	 * Rows are unregistered only when a dispatcher exists, but the row list is cleared either way.
	 */
	public void dispose() {
		StateDispatcher disp = BackgroundManager.getManager().getStateDispatcher();
		if (disp != null) {
			for (FunctionCell v : functionCells) {
				v.unregister();
			}
			for (Map.Entry<String, StateDispatcherListener> e : mListeningCtrls.entrySet()) {
				disp.unregister(e.getValue(), e.getKey());
			}
		}
		functionCells.clear();
	}

	private View createGroupEntry(LinearLayout parentSection, final GroupElement group, int index) {
		// The entry is inflated without a parent and added to parentSection only at the end.
		View entry = LayoutInflater.from(parentSection.getContext()).inflate(R.layout.fragment_function_header_entry, null);
		if(index > 0) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.topMargin = UIHelper.getPixels(4);
			entry.setLayoutParams(p);
		}
		final CustomButton header = (CustomButton) entry.findViewById(R.id.fragment_function_entry_header);
		// Groups numbered -1 get no visible header and no click handling.
		if (group.getNumber() == -1) {
			header.setVisibility(View.GONE);
		} else {
			header.setTag(group);
			header.setOnClickListener(this);
			Bitmap tmpBitmap = null;
			Device device = BackgroundManager.getManager().getCurrentDevice();
			if (device != null) {
				// getImage may return a bitmap right away, and the receiver may deliver one later;
				// that later one is posted to the header to update its icon on the UI thread.
				tmpBitmap = device.getImageBox().getImage(String.valueOf(group.getImageId()), new ImageReceiver() {
					
					@Override
					public void onImageReceive(final Bitmap image, int number) {
						header.post(new Runnable() {
							public void run() {
								header.setTitleIcon(new BitmapDrawable(header.getResources(), image), null);
							}
						});
						
					}
				});
			} else {
				LoxLog.e(this, "Couldn't load image, because device was null!");
			}
	
			BitmapDrawable bmp = null;
			if(tmpBitmap != null) {
				try{
					bmp = new BitmapDrawable(getResources(), tmpBitmap);
				}catch (IllegalStateException ise) {
					LoxLog.e(this, "Using default icon because " + ise.getMessage());
				}
			}
			if(bmp != null) {
				header.showHorizontal(group.getElementName(), bmp, null);
			} else {
				// Group type 0 uses the category icon, and any other type uses the room icon.
				int roomIcon = group.getGroupElementType() == 0 ? R.drawable.category : R.drawable.room;
				header.showHorizontal(group.getElementName(), roomIcon, roomIcon);
			}
		}
		parentSection.addView(entry);
	
		return entry;
	}

	private int getBackgroundResId(int index, List<ActionElement> list) {
		// Without a header, a single row is rounded, and a three-row list becomes top, corners,
		// bottom. With a header, the same list becomes corners, corners, bottom, and a single row
		// becomes bottom.
		return (index == list.size() - 1) && (list.size() == 1)  && !hasHeader ? R.drawable.cell_bg_rounded :
				index == list.size() - 1 ? R.drawable.cell_bg_bottom :
				!hasHeader && index == 0 ? R.drawable.cell_bg_top : R.drawable.cell_bg_corners;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag != null) {
			if (tag instanceof ActionElement) {
				ActionElement el = (ActionElement)tag;
				boolean isBlockfunction = tag instanceof Blockfunction;

				// Blockfunctions whose detail activity is not the statistic are always shown as function
				boolean blockfunctionWithNoStatistic = isBlockfunction && ((Blockfunction) tag).detailActivityClass != StatisticActivity.class;

				// Otherwise the statistic is shown if available, with a selection if there is more than one
				if (!blockfunctionWithNoStatistic && el.hasStatisticContent()) {
					// More than one statistic opens a selection; otherwise the single statistic is
					// opened directly.
					if (el.statisticContent.size() > 1) {
						ViewManager.getManager().showStatisticContentSelection(el.uuidAction, el.statisticContent, el.getElementName());
					}
					else {
						StatisticContent currStatContent = el.statisticContent.get(0);
						if (currStatContent != null) {
							ViewManager.getManager().showStatistic(el.uuidAction, el.getElementName(), currStatContent.getName(), currStatContent.getUuid(), currStatContent.isAccumulated(), currStatContent.getStatValue(), currStatContent.getIndex(), currStatContent.getFormat(), 1, currStatContent.isDigital());
						}
					}
				} else {
					ViewManager.getManager().showFunction(el);
				}
			} else if (tag instanceof GroupElement) {
				GroupElement el = (GroupElement) tag;
				ViewManager.getManager().showGroupContent(el);
			}
		}
	}

	
	private Map<GroupElement, List<ActionElement>> init(GroupElement element) {
		// An empty map is returned when there is no device or structure, which leaves no groups to
		// draw.
		Map<GroupElement, List<ActionElement>> elements = new HashMap<GroupElement, List<ActionElement>>();
		Device dev = BackgroundManager.getManager().getCurrentDevice();
		if (dev != null) {
			Structure structure = dev.getStructure();
			if (structure != null) {
				boolean isCategory = element.getGroupElementType() == 0;
				GroupElement noGroup = new GroupElement();
				for(ActionElement e : structure.getActionElements(element.getGroupElementType(), element.getNumber())){
					GroupElement room = isCategory ? structure.getRoom(e.room) : structure.getCategory(e.category);
					// Elements whose room or category is not found are collected under one shared
					// GroupElement created per call.
					room = room == null ? noGroup: room;
					if(elements.get(room) == null){
						elements.put(room, new ArrayList<ActionElement>());
					}
					elements.get(room).add(e);
				}
			}
		}
		return elements;
	}
}
