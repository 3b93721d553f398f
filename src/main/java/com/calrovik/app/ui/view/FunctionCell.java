/*
 * Builds one row view for an ActionElement, which concrete subclasses fill with their own
 * controls. setupCell inflates a layout chosen from the element's display type into this
 * LinearLayout and sets the title, adding " >" when the row leads further. It then applies the row
 * background and lets the subclass fill bf_container through prepareView. For inline
 * blockfunctions, the background is split between the title cell and the last child instead.
 * register runs the subclass init, which fills stateUUIDs, and then hands this listener with that
 * list to the state dispatcher; unregister removes it using the same list.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.R;
import com.calrovik.app.element.ActionElement;
import com.calrovik.app.element.Blockfunction;
import com.calrovik.app.element.BlockfunctionFronius;
import com.calrovik.app.state.StateDispatcherListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FunctionCell extends LinearLayout implements StateDispatcherListener{
	
	/**
	 * Stays -1 until setLayout picks a layout, so the two description methods do nothing if they
	 * are called before setupCell.
	 */
	private int layoutId = -1;
	protected ActionElement actionElement;
	/**
	 * Filled by the subclass in init and passed unchanged to both register and unregister on the
	 * dispatcher, so unregistration removes exactly what was registered.
	 */
	protected List<String> stateUUIDs;
	protected String actionUUID;
	/**
	 * Title view of the inflated layout; setLayout null-checks it because not every layout is
	 * assumed to contain bf_title.
	 */
	TextView tmpCellTitle;
	private TextView descriptionText;
	
	public FunctionCell (View container, ActionElement element) {
		super(container.getContext());
		actionElement = element;
		stateUUIDs = new ArrayList<String>();
	}

	public abstract void init();
	
	protected abstract void prepareView(LinearLayout function);
	
	public void setupCell (LinearLayout container, int bgResourceId) {
		// Inflation must come first, because findViewById for bf_container and the subclass
		// prepareView both need the inflated layout.
		setLayout(container, actionElement);

		// Inline blockfunctions get no background on the whole row; their title cell and last
		// child are styled separately below.
		if (!(actionElement instanceof Blockfunction) || !((Blockfunction)actionElement).isInline()) {
			this.setBackgroundResource(bgResourceId);
		}
		
		LinearLayout function = (LinearLayout) findViewById(R.id.bf_container);
		prepareView(function);
		
		if (actionElement instanceof Blockfunction && ((Blockfunction)actionElement).isInline()) {

			int customBgResId = bgResourceId;
			int bfTitleBgResId = bgResourceId;
			
			// A lone rounded row becomes top for the title cell and bottom for the last child, a
			// top row becomes top and corners, and a bottom row becomes corners and bottom. Any
			// other background, such as corners, is used unchanged for both parts.
			if (bgResourceId == R.drawable.cell_bg_rounded) {
				customBgResId = R.drawable.cell_bg_top;
				bfTitleBgResId = R.drawable.cell_bg_bottom;
			}
			else if (bgResourceId == R.drawable.cell_bg_top) {
				customBgResId = R.drawable.cell_bg_top;
				bfTitleBgResId = R.drawable.cell_bg_corners;
			}
			else if (bgResourceId == R.drawable.cell_bg_bottom) {
				customBgResId = R.drawable.cell_bg_corners;
				bfTitleBgResId = R.drawable.cell_bg_bottom;
			}

			
			View bfTitleCell = findViewById(R.id.bf_title_cell);
			if (bfTitleCell != null) bfTitleCell.setBackgroundResource(customBgResId);
			// Relies on prepareView having added at least one child to bf_container; the last
			// child receives bfTitleBgResId.
			View customView = function.getChildAt(function.getChildCount()-1);
			customView.setBackgroundResource(bfTitleBgResId);
		}

	}
	
	private void setLayout(View container, ActionElement element) {
		
		boolean showDefaultNavigationIcon = false;
		
		// Only an Overview blockfunction forces the navigation marker; every other display type
		// and every non-blockfunction falls back to the marker rules below.
		if (element instanceof Blockfunction) {
			switch(((Blockfunction)element).getDisplayType()) {
			case Inline:
				layoutId = R.layout.blockfunction_inline_cell;
				break;
			case InlineWithoutIndent:
				layoutId = R.layout.blockfunction_inline_cell_no_indent;
				break;
			case Overview:
				layoutId = R.layout.blockfunction_overview_cell;
				showDefaultNavigationIcon = true;
				break;
			default:
				layoutId = R.layout.blockfunction_simple_cell;
				break;	
			}
		}
		else {
			layoutId = R.layout.blockfunction_simple_cell;
		}


		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		inflater.inflate(layoutId, this);
		this.tmpCellTitle = (TextView) findViewById(R.id.bf_title);
		
		//A " >" is appended to the title when the cell leads to a sub page or a statistic
		//Fronius blockfunctions always get it
		if (this.tmpCellTitle != null && element != null) {
			if (actionElement instanceof Blockfunction) {
				if (actionElement instanceof BlockfunctionFronius) {
					this.tmpCellTitle.setText(element.getElementName() + " >");
				}
				else {
					// For a non-Fronius blockfunction, an Overview row always gets " >", while an
					// inline row with statistic content gets none, because the inline content is
					// shown in place.
					this.tmpCellTitle.setText(element.getElementName() + ((showDefaultNavigationIcon || (element.hasStatisticContent() && !((Blockfunction)actionElement).isInline())) ? " >" : ""));
				}
			} else {
				// showDefaultNavigationIcon is still false for non-blockfunctions, so only
				// statistic content decides the marker here.
				this.tmpCellTitle.setText(element.getElementName() + ((showDefaultNavigationIcon || element.hasStatisticContent()) ? " >" : ""));
			}
		}
	}

	/**This method changes the text in the description text view,
	 * the title is limited to a single line
	 * @param descriptionText2Cell
	 */
	public void setDescriptionText2Cell (String descriptionText2Cell) {

		// Calls on any layout other than the overview layout are ignored.
		if (layoutId == R.layout.blockfunction_overview_cell) {
			
			//Adjust the weight of the left part of the content (title and description)
			LinearLayout leftPartCellContainer = (LinearLayout)findViewById(R.id.left_part_cell_container);
			LinearLayout.LayoutParams leftPartCellParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
			
			// The container width is 0, so its weight alone sets its share of the row; it is 2
			// while a description is shown and 1 once setDescriptionText2CellInvisible runs.
			leftPartCellParams.weight = 2f;
			leftPartCellContainer.setLayoutParams(leftPartCellParams);
			
			tmpCellTitle.setMaxLines(1);
			tmpCellTitle.setSingleLine();
			descriptionText = (TextView)findViewById(R.id.bf_description);
			descriptionText.setVisibility(View.VISIBLE);
			descriptionText.setText(descriptionText2Cell);
		}
	}
	
	/**
	 * Reverses setDescriptionText2Cell: it removes the description from the layout, allows a
	 * two-line title and restores weight 1.
	 */
	public void setDescriptionText2CellInvisible () {
		if (layoutId == R.layout.blockfunction_overview_cell) {
			descriptionText = (TextView)findViewById(R.id.bf_description);
			descriptionText.setVisibility(View.GONE);
			tmpCellTitle.setMaxLines(2);
			
			//Adjust the weight of the left part of the content (title and description)
			LinearLayout leftPartCellContainer = (LinearLayout)findViewById(R.id.left_part_cell_container);
			LinearLayout.LayoutParams leftPartCellParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
			
			leftPartCellParams.weight = 1f;
			leftPartCellContainer.setLayoutParams(leftPartCellParams);
		}
	}
	
	public void register () {
		// init must run before registering so that stateUUIDs holds the subclass's UUIDs; without
		// a dispatcher, nothing is registered.
		init();
		if (BackgroundManager.getManager().getStateDispatcher() != null)
			BackgroundManager.getManager().getStateDispatcher().register(this, stateUUIDs);
	}
	
	public void unregister () {
		if (BackgroundManager.getManager().getStateDispatcher() != null)
			BackgroundManager.getManager().getStateDispatcher().unregister(this, stateUUIDs);
	}
}
