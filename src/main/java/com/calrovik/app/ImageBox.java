/*
 * Holds a device's images keyed by image number as a string, plus a URL list whose index is that
 * number. getImage answers from memory or queues a download and records who asked. When
 * BinaryDownloader delivers bytes, onBinaryDownloaded decodes them, stores the bitmap under the
 * URL's index and notifies the waiting receivers. Requests made while the URL list is empty wait
 * in pendingRequests until setUrlList replays them. The URL list is archived per serial number and
 * bitmaps are stored as PNG files; loadImageBox reads both back and dispose deletes them.
 */
package com.calrovik.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calrovik.app.archive.Archiver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageBox implements BinaryDownloader.BinaryDownloaderEventListener,Serializable
{
	private static final long serialVersionUID = 6586940687146015971L;
	
	private static final int defaultImageId = R.drawable.room;
	
	/**
	 * Archive suffix; the full name is the lowercased serial number, "_" and this value.
	 */
	public final static String IMAGEBOX_FILENAME = "images.laa";
	
	private Device owner;
	
	private List<String> urlList;
	/**
	 * Ids or URLs requested while no URL list existed; setUrlList replays them.
	 */
	private List<String> pendingRequests;
	
	/**
	 * Bitmaps and requesters are transient, so they are not part of the serialized form.
	 */
	private transient Map<String, Bitmap> imageMap;
	private transient Map<String, List<ImageReceiver>> imageRequesters;
	/**
	 * Serializes the download callback's writes to imageMap with the iteration in saveImages.
	 */
	private final transient Object lock = new Object();
	
	public ImageBox(Device owner)
	{
		this.owner = owner;
		urlList = new ArrayList<String>();
		pendingRequests = new ArrayList<String>();
		imageMap = new HashMap<String, Bitmap>();
		imageRequesters = new HashMap<String, List<ImageReceiver>>();
		
		Bitmap img = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.room);
		// Key "0" holds the built-in room picture, so image number 0 never needs a download.
		imageMap.put("0", img);
	}
	
	public static ImageBox loadImageBox(Device device)
	{
		ImageBox imgBox = new ImageBox(device);
		// Lowercased to match the names that saveUrlList and saveImage write.
		String deviceId = device.getSerialNumber().toLowerCase();
		
		try
		{
			List<String> urls = (List<String>)Archiver.load(deviceId + "_" + ImageBox.IMAGEBOX_FILENAME);
			// Passes false because the list was just read from disk; a fresh box has no pending
			// requests to replay.
			imgBox.setUrlList(urls,false);
		}
		catch(Exception exc)
		{
			LoxLog.e(ImageBox.class,"Error loading the imageurls for " + deviceId + ". Creating one.");
		}
		
		File dir = App.getContext().getFilesDir();
		String[] files = dir.list();
		
		Map<String, Bitmap> imgMap = new HashMap<String, Bitmap>();
		
		try
		{
			Bitmap tmpBitmap;
			for(String file:files)
			{
				if(file.contains(deviceId) && file.contains(".png"))
				{
					//Der filename eines Bildes ist so aufgebaut: loxaddress_imagenumber.png 
					String imgNumber = file.substring(file.lastIndexOf("_")+1,file.length()-4);
					
					String path = dir.getAbsolutePath() + "/" + file;
					tmpBitmap = BitmapFactory.decodeFile(path);
					imgMap.put(imgNumber, tmpBitmap);
				}
			}
			
			// Replaces the whole map, so the constructor's "0" entry is kept only if a matching
			// PNG exists; getImage still decodes the default for "0" on demand.
			imgBox.setImageMap(imgMap);
		}
		
		catch(Exception e)
		{
			LoxLog.e(ImageBox.class, "Error loading the current imagebox.");
		}
		
		return imgBox;
	}
	
	/**
	 * Queues a download for each listed id above 0 that has a URL; id 0 is the built-in image and
	 * is skipped.
	 */
	public void download(List<Integer> usedImageIds, boolean overrideExistingEntries)
	{
		for(int id:usedImageIds)
		{
			if(id > 0)
			{
				String url = urlList.get(id);
		
				if(url != null)
				{
					if(overrideExistingEntries || !imageMap.containsKey(id))
					{
						BinaryDownloader.getDownloader().addJob(this, url);
					} 
				}
			}
		}
		
		LoxLog.e(this, "downloaded images = " + usedImageIds.size());
	}
	
	/**
	 * Walks the whole list starting at index 1, so slot 0 is never fetched.
	 */
	public void download(boolean overrideExistingEntries)
	{
		String url;
		
		for(int i = 1;i < urlList.size();i++)
		{
			url = urlList.get(i);
			
			if(url != null)
			{
				if(overrideExistingEntries || !imageMap.containsKey(i))
				{
					BinaryDownloader.getDownloader().addJob(this, url);
				} 
			}
		}
	}
	
	/**
	 * A null list is replaced by an empty one, and nothing is replayed or saved.
	 */
	public void setUrlList(List<String> urls, boolean saveList)
	{
		urlList = urls;
		
		if(urlList != null)
		{
			String url;
			
			for(int i = 0;i < pendingRequests.size();i++)
			{
				url = pendingRequests.get(i);
				
				// A pending entry is either a full URL or a numeric id. An id resolves through the
				// new list, so "5" becomes urlList.get(5); id 0 maps to null and is skipped.
				if(!url.startsWith("http://"))
				{
					int id = Integer.parseInt(url);
					url = (id > 0) ? urlList.get(id) : null;
				}
				
				if(url != null)
				{
					BinaryDownloader.getDownloader().addJob(this, url);
				}
			}
			
			if(saveList)
			{
				saveUrlList(owner.getSerialNumber());
			}
		}
		else
		{
			urlList = new ArrayList<String>();
		}	
	}
	
	/**
	 * Returns the index of the first URL that contains uuid, which is also its image number, or -1
	 * when none does.
	 */
	public int getImageNumber(String uuid)
	{
		int number = -1;
		
		for(String w: urlList)
		{
			if(w.contains(uuid))
			{
				number = urlList.indexOf(w);
				break;
			}
		}
		
		return number;
	}
	
	/**
	 * Returns a cached bitmap at once. Otherwise it returns the default picture for "0" and null
	 * for other ids. For other ids the receiver is recorded, and only the first requester of an id
	 * starts a download; later requesters join its list and are called back together.
	 */
	public Bitmap getImage(String id, ImageReceiver receiver)
	{	
		Bitmap img = imageMap.get(id);
		
		if(img == null && "0".equals(id))
		{
			LoxLog.d(this, "There was no image --> using default image.");
			
			img = BitmapFactory.decodeResource(App.getContext().getResources(), defaultImageId);
		}
		else if(img == null && id != null)
		{							    		
			List<ImageReceiver> newRequesterSet = imageRequesters.get(id);
			
			if(newRequesterSet == null)
			{
				newRequesterSet = new ArrayList<ImageReceiver>();
				newRequesterSet.add(receiver);
				
				imageRequesters.put(id, newRequesterSet);
				
				if(urlList.size() > 0)
				{
					// The id can itself be a full URL and is then used directly as the download
					// address.
					if(id.startsWith("http://"))
					{
						BinaryDownloader.getDownloader().addJob(this, id);
					}	
					else
					{
						String tmp = urlList.get(Integer.parseInt(id));
						
						if(tmp != null)
						{
							BinaryDownloader.getDownloader().addJob(this, tmp);
						}
					}
				}
				else
				{
					// With no URL list yet, the id is parked until setUrlList arrives.
					pendingRequests.add(id);
				}
			}
			else
			{
				newRequesterSet.add(receiver);
			}
		}
						
		return img;
		
	}
	
	/**
	 * Drops the key once no receivers remain, so a later getImage for that number starts a new
	 * download.
	 */
	public void unregister(int number, ImageReceiver receiver)
	{
		String key = String.valueOf(number);
		List<ImageReceiver> receivers = imageRequesters.get(key);
		
		if(receivers != null)
		{
			receivers.remove(receiver);
		}
		
		if(receivers == null || receivers.size() == 0)
		{
			imageRequesters.remove(key);
		}
	}
	
	public void setImageMap(Map<String, Bitmap> imgMap)
	{
		imageMap = imgMap;
	}
	
	public void saveUrlList(String deviceId)
	{           
        try
        {
            String archiveName = deviceId.toLowerCase() + "_" + IMAGEBOX_FILENAME;
            
            Archiver.save(archiveName,urlList); 
        }
        catch(IOException exc)
        {
        	LoxLog.e(this,"Error saving the image urls.");
        }
	}
	
	/**
	 * Writes "<serial>_<no>.png", the pattern that loadImageBox parses back.
	 */
	public void saveImage(String no, String deviceId)
	{
		String fileName = String.format("%s_%s.png", deviceId.toLowerCase(), no);
		
		try 
		{
			Archiver.save(fileName, imageMap.get(no));
		} 
		catch (FileNotFoundException e) 
		{
			LoxLog.e(this,"Error saving image " + no + ": " + e.getMessage());
		}
	}
	
	public void saveImages(String deviceId)
	{
		synchronized (lock)
		{
			// The lock keeps a download callback from inserting into the map during this
			// iteration.
			for(String key:imageMap.keySet())
			{
				saveImage(key, deviceId);
			};
		}
	}
	
	/**
	 * Deletes the archived URL list and every PNG whose name contains the lowercased serial
	 * number; the in-memory maps are left as they are.
	 */
	public void dispose()
	{
		if(owner != null)
		{
			String deviceId = owner.getSerialNumber().toLowerCase();
			
			boolean success = App.getContext().deleteFile(deviceId + "_" + IMAGEBOX_FILENAME);
			        
            if(!success)
            {
            	LoxLog.e(this, "Error deleting the image urls.");
            }
                
            String[] files = App.getContext().fileList();
            
            if(files != null)
    		{
    			for(String file:files)
    			{
    				if(file.contains(deviceId))
    				{
    					if(file.endsWith(".png"))
    					{
    						if(!Archiver.delete(file))
    						{
    							LoxLog.e(this, "Couldn't delete image " + file);
    						}
    					}
    				}
    			}
    		}
		}
	}
	
	/**
	 * False for a null or empty list.
	 */
	public boolean hasUrlList()
	{
		return urlList != null && urlList.size() > 0;
	}
	
	@Override
	public void onBinaryDownloaded(byte[] binaryData, String url)
	{
		Bitmap bmp = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
		
		if(bmp == null)
		{
			LoxLog.e(this, "couldn't decode bitmap of " + url);
		}
		else
		{
			// The image number is the URL's position in the list; a URL at index 3 is stored under
			// "3".
			int nr = urlList.indexOf(url);
			String noStr = String.valueOf(nr);

			synchronized (lock)
			{
				imageMap.put(noStr, bmp);
			}
			
			List<ImageReceiver> receivers = imageRequesters.get(noStr);
			if(receivers != null)
			{
				// The entry is removed before the callbacks run, so a receiver that requests again
				// gets a fresh entry.
				imageRequesters.remove(noStr);
				for(ImageReceiver r: receivers)
				{
					r.onImageReceive(bmp, nr);
				}
			}
		}
	}
	
	@Override
	public void onDownloaderFinish(boolean success)
	{
		// Once the downloader finishes, all cached images are written to disk and then the owning
		// device is told.
		saveImages(owner.getSerialNumber());
		owner.onImageDownloadFinish();
	}

}
