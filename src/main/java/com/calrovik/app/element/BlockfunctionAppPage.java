/*
 * Block function that opens a configured URL in another app instead of a detail screen.
 */
package com.calrovik.app.element;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.ViewManager;
import com.calrovik.app.ui.view.BFCellAppPage;

import org.xml.sax.Attributes;

public class BlockfunctionAppPage extends Blockfunction
{
	public String uuidIcon;
	public String url;

	protected BlockfunctionAppPage(String name, String aUUID, BlockfunctionType bfType)
	{
		super(name, aUUID, bfType);
		functionCellClass = BFCellAppPage.class;
		// Although no detail activity is set, getActivityIntent is overridden to always return an
		// intent, so createCell still tags the cell as clickable.
		detailActivityClass = null;
	}

	@Override
	public void setBlockfunctionElement(String infoIdentifier, Attributes attrs)
	{
		// Only the Info child element is read; other child elements are ignored.
		if(infoIdentifier.equals("Info"))
		{
			url = attrs.getValue("URL");
			uuidIcon = attrs.getValue("Icon");
		}
	}

	@Override
	public BlockfunctionDisplayType getDisplayType()
	{
		return BlockfunctionDisplayType.Overview;
	}
	
	public boolean hasIcon()
	{
		return (uuidIcon != null && !uuidIcon.equals("00000000-0000-0000-0000000000000000"));
	}
	
	@Override
	public android.content.Intent getActivityIntent(Context context)
	{
		LoxLog.i(this, "AppPage URL = " + url);

		// create intent and set URL as data
		Intent intent = new Intent(Intent.ACTION_VIEW);
    	// The view intent lets the system choose an app that handles the URL's scheme.
    	intent.setData(Uri.parse(url));
    	
    	// return intent
		return intent;
	}
	@Override
	public void handleException(Exception ex)
	{
		// Shows a toast saying the URL is invalid instead of passing the exception on.
		String text = App.getStringResource(R.string.IDS_APPSTRING_APPPAGE_INVALID_URL);
		ViewManager.getManager().showToast(text);
	}
}
