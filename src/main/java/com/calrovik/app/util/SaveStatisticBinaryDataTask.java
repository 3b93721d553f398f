/*
 * Writes the given bytes to a file in the external-storage statistic folder of one serial number,
 * creating the folder if needed. Any failure is silently dropped.
 */
package com.calrovik.app.util;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SaveStatisticBinaryDataTask extends AsyncTask<byte[], Void, Void> {

	private String fromUrl;
	private byte[] statistic;
	private String serialNo;

	public SaveStatisticBinaryDataTask(String url, int index, String serialNumber){

		// The path becomes a flat file name with the index appended. "a/b/c" with index 1 gives
		// "a_b_c_1", which LoadStatisticBinaryDataTask reverses.
		fromUrl = url.replace("/", "_");
		fromUrl = fromUrl.concat("_" + index);
		serialNo = serialNumber;
	}

	@Override
	protected Void doInBackground(byte[]... params) {
		statistic = params[0];
		try {

			File folder = new File(Environment.getExternalStorageDirectory().toString() + "/statistic/"+serialNo+"/");
			if (!folder.exists())
				folder.mkdirs();

			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream (folder.toString() + "/" + fromUrl));
			try {
				out.write(statistic);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e1) {

		}

		return null;
	}
}
