package com.calrovik.app.ui;

/**
 * Line chart axis settings: the highest x value and the step between points in milliseconds.
 */
public class LineChartConfig 
{
	private int xMaxValue;
	
	private long step;

	public int getxMaxValue() {
		return xMaxValue;
	}

	public void setxMaxValue(int xMaxValue) {
		this.xMaxValue = xMaxValue;
	}

	public long getStep() 
	{
		return step;
	}

	// step is given in seconds and stored in milliseconds
	public void setStep(long step) {
		// e.g. 600 seconds is stored as 600000 ms.
		this.step = step * 1000;
	}

}
