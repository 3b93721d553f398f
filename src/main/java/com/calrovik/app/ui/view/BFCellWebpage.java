/*
 * Shows a webpage function as a single icon and follows no states. prepareView loads the
 * function's own icon from the device's image box if it has one, and otherwise shows a built-in
 * web icon. The cell itself is the image receiver, so an icon that is not ready yet is set when
 * onImageReceive is called.
 */
package com.calrovik.app.ui.view;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.ImageBox;
import com.calrovik.app.ImageReceiver;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionWebpage;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellWebpage extends FunctionCell implements ImageReceiver
{
	private final BlockfunctionWebpage function;

	private ImageView ivIcon;
	
	public BFCellWebpage(View pView, BlockfunctionWebpage pFunction)
	{
		super(pView, pFunction);
		
		function = pFunction;
	}

	/**
	 * Left empty, so no state UUIDs or action UUID are registered, and onStateChanged has nothing
	 * to handle.
	 */
	@Override
	public void init()
	{
		
	}

	@Override
	protected void prepareView(LinearLayout pContainer)
	{
		LayoutInflater.from(getContext()).inflate(R.layout.cell_bf_webpage, pContainer);
		
		ivIcon = (ImageView) pContainer.findViewById(R.id.bf_webpage_icon);
		
		if (function.hasIcon())
		{
			ImageBox imgBox = BackgroundManager.getManager().getCurrentDevice().getImageBox();
			// The icon UUID is converted to an image number and passed as a string; this cell
			// receives any image delivered later.
			Bitmap bmp = imgBox.getImage(String.valueOf(imgBox.getImageNumber(function.uuidIcon)), this);
			
			// A null bitmap leaves the view empty until onImageReceive supplies the image.
			if (bmp != null)
			{
				ivIcon.setImageBitmap(bmp);
			}
		}
		else
		{
			ivIcon.setImageResource(R.drawable.web_white);
		}
	}
	
	@Override
	public void onImageReceive(final Bitmap pImage, int pImageId)
	{
		// The image may arrive on another thread, so the update is posted through the icon view to
		// its UI thread.
		ivIcon.post(new Runnable()
		{
			@Override
			public void run()
			{
				ivIcon.setImageBitmap(pImage);
			}
		});
	}

	@Override
	public void onStateChanged(Map<String, StateValue> pStates)
	{
	}
}
