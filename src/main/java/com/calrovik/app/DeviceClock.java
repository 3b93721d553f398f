package com.calrovik.app;

import com.calrovik.app.helper.TimeHelper;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

import org.joda.time.LocalTime;

/**
 * Timer that collects the device time of the currently connected MiniServer
 * every minute and passes it to the registered listeners.
 */
public class DeviceClock
{
	
	/** Singleton instance. */
	private static DeviceClock mClock;

	/**
	 * Runs on its own background thread, so listeners are called off the UI thread.
	 */
	private Timer mTimer;

	/** Set of registered functors. */
	private Set<DeviceClockListener> mListeners;
	
	public DeviceClock()
	{
		this.mListeners = new CopyOnWriteArraySet<DeviceClockListener>();
		this.mTimer = new Timer();
		// The first tick runs immediately, then every 60 000 ms. At a fixed rate, late ticks are
		// caught up in quick succession.
		this.mTimer.scheduleAtFixedRate(new DeviceClockTask(), 0, 1 * 60 * 1000);
	}

    /**
	 * Returns the reference to the device clock object, creating it if necessary.
	 */
	public static DeviceClock getClock()
	{
		// Created on first use; the timer starts with it and keeps running.
		if (mClock == null)
		{
			mClock = new DeviceClock();
		}

		return mClock;
	}

	/**
	 * Registers a DeviceClockListener.
	 * 
	 * @param listener
	 * Functor for listener pattern.
	 */
	public void register(DeviceClockListener listener)
	{
		// A set, so registering the same listener twice still gives one call per tick.
		this.mListeners.add(listener);
	}

	/**
	 * Unregisters a DeviceClockListener.
	 * 
	 * @param listener
	 * Functor for listener pattern.
	 */
	public void unregister(DeviceClockListener listener)
	{
		this.mListeners.remove(listener);
	}

	//================================================================//
	//	inner classes
	//================================================================//	

	/** Task passing the current Miniserver time to all listeners. */
	private class DeviceClockTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Read once per tick, so all listeners get the same time.
			LocalTime mDeviceTime = TimeHelper.getCurrentMiniserverTime();
			for(DeviceClockListener listener : mListeners)
			{
				listener.onTimeReceived(mDeviceTime);
			}
		}
	}

	//================================================================//
	//	inner interfaces
	//================================================================//

	/** Interface for objects receiving the current device time. */
	public interface DeviceClockListener
	{
		/**
		 * Invoked when the clock knows the current device time.
		 * @param time
		 * the time calculated from Miniservers time offset.
		 */
		void onTimeReceived(LocalTime time);
	}
}
