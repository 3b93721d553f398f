package com.calrovik.app.ui.view.WheelView.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface.
 */
public interface WheelViewAdapter {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @param cachedView the old view for reusage
     * @param parent the parent ViewGroup
     * @return the wheel item View or null
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Gets a wheel empty item View. It is used if wheel item is null
     * @param cachedView the old view for reusage
     * @param parent the parent ViewGroup
     * @return the empty item view
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer to be added.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer to be removed.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);


    /**
     * Maps a stored value to its wheel item index. Array and day adapters return the value
     * unchanged, while the numeric adapter uses (value - min) / step.
     */
    public int getIndex(int value);

    /**
     * Reverse of getIndex. getValue(getIndex(v)) returns v only for values that lie on the
     * adapter's grid.
     */
    public int getValue(int index);


}
