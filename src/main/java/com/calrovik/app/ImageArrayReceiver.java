/*
 * Callback for a list download of image strings: one method takes the list, the other reports
 * failure.
 */
package com.calrovik.app;

import java.util.List;

public interface ImageArrayReceiver
{
	void onImageArrayReceive(List<String> imgList);
	
	void onImageArrayDownloadFail();
}
