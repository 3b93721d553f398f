/*
 * Loads one statistic file from the external-storage folder of a serial number on a background
 * thread and decodes it into a Statistic. doInBackground reads the whole file, turns its name back
 * into a path and passes both to setupStatistic. setupStatistic takes year and month from the path
 * and decodes fixed-size little-endian records. onPostExecute hands the result and the url field
 * to the listener on the UI thread. If the file could not be read, the listener gets null.
 */
package com.calrovik.app.util;

import android.os.AsyncTask;
import android.os.Environment;

import com.calrovik.app.ILoadStatisticDataListener;
import com.calrovik.app.Statistic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LoadStatisticBinaryDataTask  extends AsyncTask<String, Void, Statistic> {

	/**
	 * numberContentEntries and index pick the record layout and which value is read. year and
	 * month stay 0 unless the path yields them.
	 */
	private int index, numberContentEntries, year = 0, month = 0;
	private ILoadStatisticDataListener listener;
	/**
	 * Shared between doInBackground and onPostExecute. After a read failure it still holds the raw
	 * file name; otherwise it holds the restored path.
	 */
	private String url;
	private String serialNo;

	public LoadStatisticBinaryDataTask(int noContentEntries, int index, ILoadStatisticDataListener listener, String serialNumber){

		numberContentEntries = noContentEntries;
		this.index = index;
		this.listener = listener;
		serialNo = serialNumber;
	}

	@Override
	protected Statistic doInBackground(final String... params) {
		url = params[0];
		new Statistic();
		Statistic stat = null;
		byte[] bytes;
		try {
			File folder = new File(Environment.getExternalStorageDirectory().toString() + "/statistic/"+serialNo+"/");
			FileInputStream fis = new FileInputStream (folder.toString() + "/" + url);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int bytesRead;

			while ((bytesRead = fis.read(b)) != -1)
				bos.write(b, 0, bytesRead);
			fis.close();

			bytes = bos.toByteArray();
		}
		catch (Exception e)
		{
			// stat is still null here, so the listener receives null along with the raw file name.
			return stat;
		}

		// Reverses the naming used by SaveStatisticBinaryDataTask: underscores become slashes and
		// the last segment, the appended index, is cut. "a_b_c_1" becomes "a/b/c".
		url = params[0].replace("_", "/");
		url = url.substring(0, url.lastIndexOf("/"));
		stat = this.setupStatistic(bytes, url);

		return stat;
	}

	private Statistic setupStatistic(byte[] binaryData, String url){

		//parse url to extract year and month
		if (url != null && url.length() > 0) {

			String[] urlFrags = url.split("/");
			// Only paths of exactly three segments are parsed. In the third segment, the first
			// four characters give the year and the next two give the month.
			if (urlFrags.length == 3){

				String s = urlFrags[1];
				String date = urlFrags[2];
				String dateYear = date.substring(0, 4);
				String dateMonth = date.substring(4, 6);
				month = Integer.valueOf(dateMonth);
				year = Integer.valueOf(dateYear);
			}
		}

		Statistic statistic = new Statistic(year, month);
		// Empty data returns the statistic without calling setLastDate.
		if (binaryData == null || binaryData.length == 0)
			return statistic;

		int offset = 0;
		while (offset < binaryData.length)
		{
			try{
				// Each record is a 4-byte int time followed by numberContentEntries doubles of 8
				// bytes each. The record size is therefore 4 + 8 × n: 12, 20 or 52 bytes.
				if (numberContentEntries == 1 && index == 0)
				{
					int time = ByteBuffer.wrap(binaryData, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
					double value = ByteBuffer.wrap(binaryData, offset + 4, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
					offset += 12;

					statistic.addStatisticValue(time, value);
					continue;

				}
				else if (numberContentEntries == 2)
				{
					// index picks the double at offset 4 + 8 × index within the record, so index 1
					// of a 20-byte record reads bytes 12 to 19.
					if (index == 0)
					{
						int time = ByteBuffer.wrap(binaryData, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
						double value = ByteBuffer.wrap(binaryData, offset + 4, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
						offset += 20;

						statistic.addStatisticValue(time, value);
						continue;
					}
					else if (index == 1)
					{
						int time = ByteBuffer.wrap(binaryData, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
						double value = ByteBuffer.wrap(binaryData, offset + 12, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
						offset += 20;

						statistic.addStatisticValue(time, value);
						continue;
					}
				}
				else if (numberContentEntries == 6)
				{
					// Same layout with six values, so index 5 reads bytes 44 to 51 of each 52-byte
					// record.
					if (index == 0)
					{
						int time = ByteBuffer.wrap(binaryData, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
						double value = ByteBuffer.wrap(binaryData, offset + 4, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
						offset += 52;

						statistic.addStatisticValue(time, value);
						continue;
					}
					else if (index == 1)
					{
						int time = ByteBuffer.wrap(binaryData, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
						double value = ByteBuffer.wrap(binaryData, offset + 12, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
						offset += 52;

						statistic.addStatisticValue(time, value);
						continue;
					}
					else if (index == 2)
					{
						int time = ByteBuffer.wrap(binaryData, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
						double value = ByteBuffer.wrap(binaryData, offset + 20, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
						offset += 52;

						statistic.addStatisticValue(time, value);
						continue;
					}
					else if (index == 3)
					{
						int time = ByteBuffer.wrap(binaryData, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
						double value = ByteBuffer.wrap(binaryData, offset + 28, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
						offset += 52;

						statistic.addStatisticValue(time, value);
						continue;
					}
					else if (index == 4)
					{
						int time = ByteBuffer.wrap(binaryData, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
						double value = ByteBuffer.wrap(binaryData, offset + 36, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
						offset += 52;

						statistic.addStatisticValue(time, value);
						continue;
					}
					else if (index == 5)
					{
						int time = ByteBuffer.wrap(binaryData, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
						double value = ByteBuffer.wrap(binaryData, offset + 44, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
						offset += 52;

						statistic.addStatisticValue(time, value);
						continue;
					}
				}
			}
			catch (Exception e){
				// incomplete trailing record
				break;
			}
		}
		// Runs once all complete records have been added.
		statistic.setLastDate();
		return statistic;
	}


	@Override
	protected void onPostExecute(Statistic result) {
		super.onPostExecute(result);
		listener.onLoadStatisticDataFinished(result, url);
	}
}
