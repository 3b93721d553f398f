/*
 * Callback interface through which implementers are handed a Bitmap together with an int argument.
 */
package com.calrovik.app;

import android.graphics.Bitmap;

public interface ImageReceiver
{
	void onImageReceive(Bitmap bitmap, int nr);
}
