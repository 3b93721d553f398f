/*
 * A white-text table that appends one row of small text per addRow() call. The third column may
 * shrink, so long text wraps instead of widening the table.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class StateTable extends TableLayout
{
	public StateTable(Context context) 
	{
		super(context);
		initializeComponents();
	}
	
	public StateTable(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeComponents();
	}
	
	public void initializeComponents()
	{
		setColumnShrinkable(2, true);
	}
	
	/**
	 * gravities needs at least as many entries as columns. Every column after the first gets 20
	 * pixels of left padding to separate it from the previous one.
	 */
	public void addRow(String[] columns, int[] gravities)
	{
		TableRow tr = new TableRow(getContext());
    	tr.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	for (int i=0; i < columns.length; i++)
    	{
    		TextView av = new TextView(getContext());
    		av.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
    		av.setText(columns[i]);
    		av.setTextColor(Color.WHITE);
    		av.setGravity(gravities[i]);
    		if (i > 0) av.setPadding(20, 0, 0, 0);
    		tr.addView(av);
    	}
    	addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
}
