/*
 * Draws one colour swatch, either an oval or a rounded rectangle, at a fixed pixel size taken from
 * UIHelper.getPixels, larger when App.isInHdMode() is true. Call initCircle or initRect first,
 * since drawing and the colour getter and setter all use the drawable they build.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.View;

import com.calrovik.app.App;
import com.calrovik.app.helper.UIHelper;

/**
 * 色彩显示对象。
 * <p>用于显示颜色，有圆形和圆角矩形两种。
 *
 */
public class ColorView extends View {
	private static final int X = 0;
	private static final int Y = 0;
	/**
	 * Stays null until initCircle or initRect runs.
	 */
	private ShapeDrawable mDrawable;
	/**
	 * 宽度，单位像素
	 */
	private int width = 0;
	/**
	 * 高度，单位像素
	 */
	private int height = 0;
	/**
	 * 圆角弧度
	 */
	private int corner = 0;

	public ColorView(Context context) {
		super(context);
	}

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 以圆的样式初始化
	 */
	public void initCircle() {
		if (App.isInHdMode()) {
			width = UIHelper.getPixels(60);
			height = UIHelper.getPixels(60);
			corner = UIHelper.getPixels(3);
		} else {
			width = UIHelper.getPixels(40);
			height = UIHelper.getPixels(40);
			corner = UIHelper.getPixels(3);
		}
		Shape shape = new OvalShape();
		prepareShape(shape);
	}// initCircle

	/**
	 * 以圆角矩形样式初始化
	 */
	public void initRect() {
		if (App.isInHdMode()) {
			width = UIHelper.getPixels(40);
			height = UIHelper.getPixels(30);
			corner = UIHelper.getPixels(3);
		} else {
			width = UIHelper.getPixels(30);
			height = UIHelper.getPixels(20);
			corner = UIHelper.getPixels(3);
		}
		// The eight values are x and y radius pairs for the four outer corners, starting top-left
		// and going clockwise; the null inset arguments give a solid shape.
		float roundedRectSize[] = new float[] { corner, corner, corner,
				corner, corner, corner, corner, corner };
		Shape shape = new RoundRectShape(roundedRectSize, null, null);
		prepareShape(shape);
	}// initRect

	private void prepareShape(Shape s) {
		// A new drawable starts black, so calling an init method again drops any colour set
		// earlier.
		mDrawable = new ShapeDrawable(s);
		mDrawable.getPaint().setColor(Color.BLACK);
		// The bounds match the measured size, e.g. a 30 by 20 rectangle gives bounds (0, 0, 30,
		// 20) with X and Y at zero.
		mDrawable.setBounds(X, Y, width + X, height + Y);
	}// prepareShape

	@Override
	protected void onDraw(Canvas canvas) {
		mDrawable.draw(canvas);
	}// onDraw

	/**
	 * 获得当前显示的颜色
	 * 
	 * @return 颜色
	 */
	public int getColor() {
		return mDrawable.getPaint().getColor();
	}// getColor

	/**
	 * 设置显示的颜色
	 * 
	 * @param color
	 *            颜色
	 */
	public void setColor(int color) {
		mDrawable.getPaint().setColor(color);
		// Triggers a redraw so onDraw paints the new colour.
		invalidate();
	}// setColor

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Reports the init size whatever the parent's specs allow; before any init this is 0 by 0.
		setMeasuredDimension(width, height);
	}// onMeasure
}// class ColorView
