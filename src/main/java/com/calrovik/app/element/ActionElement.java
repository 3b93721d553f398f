package com.calrovik.app.element;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.LoxLog;
import com.calrovik.app.StatisticContent;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.ui.BaseActivity;
import com.calrovik.app.ui.DlgPwInput;
import com.calrovik.app.ui.view.FunctionCell;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Base for elements that send commands to the server. When requiresPw is set, commands wait in a
 * queue until a visualisation password is available.
 */
public abstract class ActionElement extends Element implements DlgPwInput.VisualisationPasswordReceiver
{
	private static final long serialVersionUID = -4836547151546455129L;

	// password timeout is set to 60s
	private static int TIMEOUT_INTERVAL = 60000;

	public ArrayList<StatisticContent> statisticContent = new ArrayList<>();
	public List<ActionElement> children = new ArrayList<>();
	public int room;
	public int category;
	public String uuidAction;
	public String uuidState;
	public String type;
	public Queue<String> lastCmds;
	public Class<? extends BaseActivity> detailActivityClass;
	
	public String pw;
	public boolean requiresPw;
	public boolean hasPw;
	
	// the version of the config, the blockfunction has been added is not older than MIN_VERSION.
	protected float MIN_VERSION = 0.0f;

	protected Class<? extends FunctionCell> functionCellClass;
	/**
	 * Commands not yet sent. They stay here while the password dialog is open, so every command
	 * queued before the password arrives goes out together.
	 */
	private Queue<String> cmds = new LinkedList<String>();
	private String uuid;
	
	/**
	 * Not serialized. Both are created lazily on the first password-protected send, the handler
	 * on the main looper.
	 */
	private transient Handler pwdTimeoutTimer;
	private transient Runnable timeoutTask;

	public boolean hasStatisticContent()
	{
		return (statisticContent != null && statisticContent.size() != 0);
	}

	public float getRequiredMinCfgVersion()
	{
		return MIN_VERSION;
	}
	public static ActionElement lastSender;

	/**
	 * Records the sender and a snapshot of the queue in lastCmds, then drains the given queue,
	 * starting one CommandDispatcherTask per command in queue order. The caller's queue is empty
	 * afterwards.
	 */
	private static void dispatchCommand(ActionElement sender, Queue<String> cmds, String uuid, String pw)
	{
		// send command to server
		lastSender = sender;
		// The copy must be taken before the loop, because polling empties cmds.
		lastSender.lastCmds = new LinkedList<String>(cmds);
		
		while (!cmds.isEmpty())
		{
			String cmd = cmds.poll();
			CommandDispatcherTask cdt = new CommandDispatcherTask();
			cdt.execute(uuid, cmd, pw);
		}
	}

	public void setPw(String newPw)
	{
		pw = newPw;
	}

	public Intent getActivityIntent(Context context)
	{
		Intent intent = null;

		if (detailActivityClass != null)
		{
			intent = new Intent(context, detailActivityClass);
			intent.putExtra("UUID", uuidAction);
		}

		return intent;
	}

	/**
	 * Builds the cell by reflection. It first looks for a constructor (View, own class), then
	 * (View, direct superclass), so a cell written for a parent element type also serves
	 * subclasses. Any failure is logged and yields null.
	 */
	public FunctionCell createCell(LinearLayout parent, int indentLevel, boolean top)
	{
		FunctionCell cell = null;

		if (functionCellClass != null)
		{
			try
			{
				Constructor<?> ctor = null;
				
				try
				{
					ctor = functionCellClass.getConstructor(View.class, getClass());
				}
				catch(NoSuchMethodException e)
				{
					ctor = functionCellClass.getConstructor(View.class, getClass().getSuperclass());
				}

				if (ctor != null)
				{
					cell = (FunctionCell)ctor.newInstance(parent, this);
	
					// setup the cell
					cell.setupCell(parent, indentLevel);
					
					// add LayoutParams to set a margin between the list items
					if(top)
					{						
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.topMargin = UIHelper.getPixels(1);
						cell.setLayoutParams(layoutParams);						
					}

					// if there is an detail activity associated, make the cell clickable
					if (getActivityIntent(App.getContext()) != null)
					{
						// The tag marks the cell as opening a detail view. It is set only when
						// getActivityIntent returns an intent.
						cell.setTag(this);
					}
				}
				else
				{
					LoxLog.e(this, "Couldn't find cell-ctor for " + getClass().getSimpleName());
				}
			}
			catch (Exception e)
			{
				cell = null;
				LoxLog.e(this, "Couldn't create cell due to " + e.getMessage());
			}
		}
		else
		{
			LoxLog.e(this, "No functionCellClass for " + getClass().getSimpleName() + " specified!");
		}

		return cell;
	}

	public void sendCommand(String cmd)
	{
		sendCommand(cmd, uuidAction);
	}
	
	/**
	 * Each command goes through the single-command path, so the password rule applies to each one.
	 */
	public void sendCommand(Queue<String> cmds)
	{
		if (lastCmds != null)
			lastCmds.clear();
		for(String cmd : cmds)
		{
			sendCommand(cmd, uuidAction);
		}
	}

	/**
	 * The command is always queued first. If a password is required and none is held, it stays
	 * queued. Only the latest uuid is remembered, and a second dialog is never opened while one is
	 * visible.
	 */
	public void sendCommand(String cmd, String uuid)
	{
		// first the command is added to the queue
		cmds.add(cmd);
		
		// check whether a password is required
		if (requiresPw)
		{
			// if password timeout timer handler is not initialized, do it
			if(pwdTimeoutTimer == null)
			{
				// initialize the timer
				pwdTimeoutTimer = new Handler(Looper.getMainLooper());
			}
			if(timeoutTask == null)
			{
				timeoutTask = new Runnable()
				{
					public void run()
					{
						// reset the password
						pw = null;
					}
				};
			}
			
			if (pw == null || pw.equals(""))
			{
				this.uuid = uuid;
				
				// check whether password dialog must be opened
				if(!DlgPwInput.isVisible)
				{
					// ask for password before sending the command only when dialog is not being showed
					DlgPwInput.getVisPw(this);
				}
			}
			else
			{
				// send command with the uuid and the visu password
				dispatchCommand(this, cmds, uuid, pw);

				// check whether we're recording
				if(!BackgroundManager.getManager().getTaskHandler().isRecording())
				{
					// start a timer to reset the password
					pwdTimeoutTimer.removeCallbacks(timeoutTask);
					// The timer restarts on every send, so the password is dropped 60 s after the
					// last send. While recording, no reset is scheduled.
					pwdTimeoutTimer.postDelayed(timeoutTask, TIMEOUT_INTERVAL);
				}
			}
		}
		else
		{
			// send command with the uuid
			dispatchCommand(this, cmds, uuid, null);
		}
	}

	@Override
	public void onVisualisationPasswordReceive(int resultCode, String pass)
	{
		// A result of -1 sends the queued commands with the entered password. Any other result
		// drops the queue. In every case pw becomes pass.
		if (resultCode == 0)
			hasPw = false;
		else
			hasPw = true;

		// the visualisation password is filled by creating the DialogPwInput
		if (resultCode == -1)
		{
			// send command
			dispatchCommand(this, cmds, uuid, pass);
			
			// check whether we're recording
			if(!BackgroundManager.getManager().getTaskHandler().isRecording())
			{
				// start a timer to reset the password
				pwdTimeoutTimer.postDelayed(timeoutTask, TIMEOUT_INTERVAL);
			}
		}
		else
		{
			if (lastSender != null)
			{
				lastSender.lastCmds.clear();
			}
			cmds.clear();
		}

		pw = pass;
	}
}
