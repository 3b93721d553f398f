/*
 * Wheel adapter that shows each array element as text, using the element itself when it is a
 * CharSequence and its toString otherwise.
 */
package com.calrovik.app.ui.view.WheelView.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	
	private T[] items;
	
	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items; 
	}
	
	@Override
	public CharSequence getItemText(int index) {
		// Indexes outside the array give null text.
		if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
		return null; 
	}

	@Override
	public int getItemsCount() {
		 
		return items.length;
	}

 
	 /**
	  * Index and value are the same number here.
	  */
	 @Override
	    public int getIndex(int value) {
	        return value;
	    }
	
	 @Override
	    public int getValue(int index) {
	        return index;
	    }
}
