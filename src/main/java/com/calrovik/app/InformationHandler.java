/*
 * Fetches a fixed set of device facts over the socket one request at a time and passes the answers
 * to registered receivers. requestInformation sends the first missing item in a fixed order:
 * MAC-based serial, config version, statistics date, structure version, time zone offset and
 * device time. Each successful reply is dispatched and then triggers the next request, so the
 * chain advances one reply at a time. A null value clears that item's requested flag, so it is
 * asked for again. Whenever communication becomes allowed, cached values are wiped and the chain
 * restarts.
 */
package com.calrovik.app;

import com.calrovik.app.state.Response.MSMessage;
import com.calrovik.app.ui.ViewManager;
import com.calrovik.websocket.SocketHandler;
import com.calrovik.websocket.SocketUser.MessageSocketUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class InformationHandler implements MessageSocketUser
{
	public interface InformationReceiver
	{
		public void onSerialNumberReceived(String str);
		public void onUtcOffsetReceived(String str);
		public void onDeviceTimeReceived(String str);
		public void onStructureVersionReceived(String str);
		public void onConfigVersionReceived(String str);
		public void onDateStatisticFilesReceived(String str);
	}
	

	/**
	 * Set in dispatchConfigVersion from the current device's config version; while it is false,
	 * the statistics date request is skipped.
	 */
	private boolean supportsStatistics = true;
	/**
	 * A set, so registering the same receiver twice has no effect.
	 */
	private Set<InformationReceiver> mReceivers;
	/**
	 * Each "Requested" flag marks a request in flight so it is not sent twice. The flags are
	 * cleared by reset or by a null reply.
	 */
	private boolean mSerialNoRequested;
	private boolean mCfgVersRequested;
	private boolean mStructureRequested;
	private boolean mOffsetRequested;
	private boolean mTimeRequested;
	private boolean mStatisticFilesRequested;
	
	private String mCurrTime;
	private boolean mCommunicationAllowed;
	private static InformationHandler mHandler;
	private String mCurrOffset;
	private String mSerialNo;
	private String mCurrVersion;
	private String mCfgVersion;
	private String mCurrDateStatisticFiles;
	
	public InformationHandler()
	{
		mReceivers = new HashSet<InformationReceiver>();
		SocketHandler sHandler = SocketHandler.getHandler();
		// register reports whether communication is allowed right now; if it is, the request chain
		// starts from the constructor.
		setAllowCommunication(sHandler.register(this));
	}
	
	
	public static InformationHandler getHandler()
	{
		if(mHandler == null)
		{
			mHandler = new InformationHandler();
		}
		return mHandler;
	}

	public void register(InformationReceiver receiver)
	{
		mReceivers.add(receiver);
		
		// Replays cached values to a late receiver so it need not wait; the serial number is not
		// replayed.
		if(mCurrVersion != null)
		{
			receiver.onStructureVersionReceived(mCurrVersion);
		}
		if(mCfgVersion != null)
		{
			receiver.onConfigVersionReceived(mCfgVersion);
		}
		if(mCurrOffset != null)
		{
			receiver.onUtcOffsetReceived(mCurrOffset);
		}
		if(mCurrTime != null)
		{
			receiver.onDeviceTimeReceived(mCurrTime);
		}
		if(mCurrDateStatisticFiles != null)
		{
			receiver.onDateStatisticFilesReceived(mCurrDateStatisticFiles);
		}
	}
	
	public void unregister(InformationReceiver receiver)
	{
		mReceivers.remove(receiver);
	}
	
	/**
	 * Clears flags and cached values before a new chain; supportsStatistics and the receivers are
	 * kept.
	 */
	public void reset()
	{
		mSerialNoRequested = false;
		mStructureRequested = false;
		mCfgVersRequested = false;
		mOffsetRequested = false;
		mTimeRequested = false;
		mStatisticFilesRequested = false;
		
		mSerialNo = null;
		mCurrVersion = null;
		mCfgVersion = null;
		mCurrOffset = null;
		mCurrTime = null;
		mCurrDateStatisticFiles = null;
		
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		SocketHandler.getHandler().unregister(this);
		super.finalize();
	}

	@Override
	public void setAllowCommunication(boolean allow)
	{
		// Acts only on a change, so a repeated true does not restart the chain.
		if(mCommunicationAllowed != allow)
		{
			mCommunicationAllowed = allow;
			if(mCommunicationAllowed)
			{
				reset();
				requestInformation();
			}
		}
	}

	@Override
	public void onMessageFailed()
	{
		LoxLog.e(this, "Failed to receive message!");
	}

	@Override
	public void onMessageReceived(MSMessage message)
	{
		// Unsuccessful messages neither store a value nor send the next request.
		if(message.wasSuccessful())
		{
			String messageValue = message.getData();
			String messageControl = message.getId();
			
			// These ids match the commands sent in requestInformation.
			if(messageControl.equals("dev/cfg/mac"))
			{
				if(messageValue == null)
				{
					mSerialNoRequested = false;
				}
				else
				{
					dispatchSerialNo(messageValue);
				}
			}
			else if(messageControl.equals("dev/sps/LoxAPPversion"))
			{
				if(messageValue == null)
				{
					mStructureRequested = false;
				}
				else if(messageValue.equals("not available"))
				{
					BackgroundManager.getManager().disconnect();
					ViewManager.getManager().showArchive(R.string.IDS_APPSTRING_ERROR_NOSTRUCTUREFILE);
				}
				else
				{
					dispatchStructureVersion(messageValue);
				}					
			}
			else if(messageControl.equals("dev/cfg/version"))
			{
				if(messageValue == null)
				{
					mCfgVersRequested = false;
				}
				else
				{
					dispatchConfigVersion(messageValue);
				}
			}
			else if(messageControl.equals("dev/cfg/timezoneoffset"))
			{
				if(messageValue == null)
				{
					mOffsetRequested = false;
				}
				else
				{
					dispatchUtcOffset(messageValue);
				}
					
			}
			else if(messageControl.equals("dev/sys/SetDateTime"))
			{
				if(messageValue == null)
				{
					mTimeRequested = false;
				}
				else
				{
					dispatchDeviceTime(messageValue);
				}
			}
			else if(messageControl.equals("dev/sps/getstatsdate"))
			{
				if(messageValue == null)
				{
					mStatisticFilesRequested = false;
				}
				else
				{
					dispatchStatisticFilesDate(messageValue);
				}
			}
			
			// Every successful reply, whatever its id, triggers the next pending request; this is
			// what walks the chain.
			requestInformation();
		}
	}
	
	/**
	 * Sends at most one request per call, the first in this order whose value is missing and not
	 * in flight. With serial and config version known, the statistics date goes next, or the
	 * structure version when statistics are not supported.
	 */
	private void requestInformation()
	{	
		if(mCommunicationAllowed)
		{
			if(!mSerialNoRequested && mSerialNo == null)
			{
				LoxLog.d(this,"Requesting mac address..");
				SocketHandler.getHandler().send("dev/cfg/mac", this);
				mSerialNoRequested = true;
			}
			
			else if(!mCfgVersRequested && mCfgVersion == null)
			{
				LoxLog.d(this,"Requesting config version..");
				SocketHandler.getHandler().send("dev/cfg/version", this);
				mCfgVersRequested = true;
			}
			else if(supportsStatistics && !mStatisticFilesRequested && mCurrDateStatisticFiles == null)
			{
				LoxLog.d(this,"Requesting statistic files version..");
				SocketHandler.getHandler().send("dev/sps/getstatsdate", this);
				mStatisticFilesRequested = true;
			}
			else if(!mStructureRequested && mCurrVersion == null)
			{
				LoxLog.d(this,"Requesting structure version..");
				SocketHandler.getHandler().send("dev/sps/LoxAPPversion", this);
				mStructureRequested = true;
			}
			else if(!mOffsetRequested && mCurrOffset == null)
			{
				LoxLog.d(this,"Requesting time offset..");
				SocketHandler.getHandler().send("dev/cfg/timezoneoffset", this);
				mOffsetRequested = true;
			}
			else if(!mTimeRequested && mCurrTime == null)
			{
				LoxLog.d(this,"Requesting device time..");
				SocketHandler.getHandler().send("dev/sys/SetDateTime", this);
				mTimeRequested = true;
			}
		}
	}
	
	private void dispatchSerialNo(String messageValue)
	{
		// For example, "AA:BB:CC:00:11:22" becomes "AABBCC001122".
		mSerialNo = messageValue.replace(":", ""); //remove colons from mac address

		for(InformationReceiver r: mReceivers)
		{
			r.onSerialNumberReceived(mSerialNo);
		}
	}
	
	private void dispatchStructureVersion(String version)
	{
		mCurrVersion = version;
		
		for(InformationReceiver r: mReceivers)
		{
			r.onStructureVersionReceived(version);
		}
	}
	
	private void dispatchConfigVersion(String version)
	{
		mCfgVersion = version;
		
		for(InformationReceiver r: mReceivers)
		{
			r.onConfigVersionReceived(version);
		}
		
		// Reads the config version from BackgroundManager's current device rather than the string
		// just received; the result decides whether the statistics request comes next.
		supportsStatistics = StatisticFilesManager.supportsStatistic(BackgroundManager.getManager().getCurrentDevice().getConfigVersion());
	}
	
	private void dispatchUtcOffset(String offset)
	{
		mCurrOffset = offset;
		
		for(InformationReceiver r: mReceivers)
		{
			r.onUtcOffsetReceived(offset);
		}
	}
	
	private void dispatchDeviceTime(String time)
	{
		if(time.equalsIgnoreCase(""))
		{
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			Date currentLocalTime = cal.getTime();
		    DateFormat date = new SimpleDateFormat("dd-MM-yyy HH:mm:ss z");

		    date.setTimeZone(TimeZone.getTimeZone("GMT"));

		    String localTime = date.format(currentLocalTime);
		    System.out.println(localTime);
			
		    mCurrTime = "2014-08-19 14:16:20";
		}
		else
		{
			mCurrTime = time;
		}
			
		
		for(InformationReceiver r: mReceivers)
		{
			r.onDeviceTimeReceived(mCurrTime);
		}
	}
	
	
	/**
	 * The date is passed on but not cached, so register cannot replay it and its flag stays set
	 * until reset.
	 */
	private void dispatchStatisticFilesDate(String date)
	{
		for(InformationReceiver r: mReceivers)
		{
			r.onDateStatisticFilesReceived(date);
		}
	}
}
