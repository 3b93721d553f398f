package com.calrovik.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.LocalDateTime;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;

/**
 * Represents a task (one or more commands defined to be executed on a defined date)
 */
public class Task implements Cloneable, Serializable {

	private static final long serialVersionUID = 98835433292875256L;
	
	/**
	 * Name of the recorded Task
	 */
	public static final String DEFAULT_NAME = "UnnamedTask";
	private static final String VALUE_IDENTIFIER = "value=\"";
	private static final String CODE_IDENTIFIER = "\" Code";
	
	/**
	 * The name (bzw. UUID) of the Task
	 */
	public String mName;
	/**
	 * The UUID
	 */
	public String mUUID;
	/**
	 * The TaskEntries in the Task
	 */
	public Map<LocalDateTime, TaskEntry> mEntries;
	
	/**
	 * Creates new Task with given name and entries.
	 * @param name
	 * @param entries
	 */
	public Task(String name, TreeMap<LocalDateTime, TaskEntry> entries) {
		this(name, null, entries);
	}
	
	/**
	 * Creates new Task with given name, UUID and entries.
	 * @param name
	 * @param UUID
	 * @param entries
	 */
	public Task(String name, String UUID, TreeMap<LocalDateTime, TaskEntry> entries) {
		mName = name;
		mUUID = UUID;

		// A given map is kept by reference, not copied. Only null is replaced by an empty TreeMap.
		if (entries == null) {

			mEntries = new TreeMap<LocalDateTime, TaskEntry>();

		} else {

			mEntries = entries;
		}
	}
	
	/**
	 * Adds Command (new TaskEntry)
	 * @param dateTime
	 * @param cmd
	 */
	public void addCommand(LocalDateTime dateTime, String cmd) {

		if (dateTime != null && cmd != null) {

			// Commands with the same date share one TaskEntry.
			TaskEntry entry = mEntries.get(dateTime);

			if (entry == null) {

				entry = new TaskEntry(dateTime);
				mEntries.put(dateTime, entry);
			}

			entry.addCommand(cmd);
		}
	}

	@Override
	public Task clone() {
		// The copy gets a null UUID. Entries are cloned, so editing the copy leaves this Task's
		// entries untouched.
		Task task = new Task(new String(mName), new TreeMap<LocalDateTime, TaskEntry>());

		for (LocalDateTime date : mEntries.keySet()) {
			task.getEntries().put(date, mEntries.get(date).clone());
		}

		return task;
	}

	public List<String> getDeleteTaskCommands() {

		List<String> cmds = new ArrayList<String>();

		for (TaskEntry entry : mEntries.values()) {
			cmds.addAll(entry.getRemoveCommands());
		}

		return cmds;
	}

	/**
	 * Gets commands to add this Task
	 * @return
	 */
	public List<String> getAddTaskCommands() {

		List<String> cmds = new ArrayList<String>();

		for (TaskEntry entry : mEntries.values()) {
			cmds.addAll(entry.getAddCommands());
		}

		return cmds;
	}

	public void setStartDate(LocalDateTime startDate) {

		if (mEntries.size() != 0) {

			List<LocalDateTime> dates = new ArrayList<LocalDateTime>(mEntries.keySet());
			Collections.sort(dates, new DateComparator<LocalDateTime>());

			Map<LocalDateTime, TaskEntry> entries = new TreeMap<LocalDateTime, TaskEntry>();

			TaskEntry firstEntry = mEntries.get(dates.get(0));
			// Milliseconds are dropped from the first entry, so every entry moves by the same
			// whole-second shift and keeps its spacing. For example, first entry 10:00:00.500 and
			// start 10:00:30 give 30 s, so 10:01:00 becomes 10:01:30.
			Seconds difference = Seconds.secondsBetween(firstEntry.getDate().withMillisOfSecond(0), startDate);

			for (LocalDateTime date : dates) {

				TaskEntry e = mEntries.get(date);
				e.setDate(date.plusSeconds(difference.getSeconds()));
				// The keys change with the dates, so a new map is built. TaskEntry.setDate also
				// rewrites the timestamps inside the commands.
				entries.put(e.getDate(), e);
			}

			mEntries = entries;
		}
	}

	public LocalDateTime getStartDate() {

		LocalDateTime startDate = null;

		if (mEntries.size() != 0) {

			List<LocalDateTime> dates = new ArrayList<LocalDateTime>(mEntries.keySet());
			Collections.sort(dates, new DateComparator<LocalDateTime>());

			// This is the earliest date, or null when there are no entries.
			startDate = dates.get(0);
		}

		return startDate;
	}

	/**
	 * Sets the name
	 * @param oldname
	 * @param newname
	 */
	public void setName(String oldname, String newname) {

		mName = newname;

		for (TaskEntry entry : mEntries.values()) {

			entry.setName(oldname, newname);

		}
	}

	/**
	 * Gets the number of commands
	 * @return int
	 */
	public int getCommandCount() {
		int count = 0;

		for (TaskEntry entry : mEntries.values()) {

			count += entry.getCommands().size();

		}

		return count;
	}

	/**
	 * Create new Tasks from list of commands
	 * @param tasks
	 * @return
	 */
	public static List<Task> extractTasks(String tasks) {

		List<Task> taskList = new ArrayList<Task>();

		if (tasks != null && !tasks.equals("")) {

			// Entries are separated by ", ". Consecutive entries with the same name are grouped
			// into one Task.
			String[] taskArray = tasks.split(", ");

			Task tmpPreviousTask = null;

			for (String task : taskArray) {

				String tmpName = extractName(task);

				LocalDateTime tmpDate = extractDate(task);

				// Only the previous task is compared, so a name that reappears after a different
				// name starts a second Task.
				if (tmpPreviousTask == null || !tmpPreviousTask.getName().equals(tmpName)) {

					tmpPreviousTask = new Task(tmpName, new TreeMap<LocalDateTime, TaskEntry>());

					taskList.add(tmpPreviousTask);
				}

				if (tmpDate != null && task != null) {
					
					tmpPreviousTask.addCommand(tmpDate, task);
				}
			}
		}

		return taskList;
	}

	/**
	 * Extracts the name
	 * @param task
	 * @return
	 */
	private static String extractName(String task) {

		// The name starts at index 20, right after the 19-character timestamp and its separator,
		// and runs up to the first "/". So "yyyy-MM-dd HH:mm:ss/Lamp/..." gives "Lamp".
		return task.substring(20, task.indexOf("/"));
	}

	/**
	 * Extracts the date
	 * @param task
	 * @return
	 */
	private static LocalDateTime extractDate(String task) {

		// The first 19 characters must be a timestamp in exactly the "yyyy-MM-dd HH:mm:ss" form,
		// or parsing throws.
		String date = task.substring(0, 19);
		return LocalDateTime.parse(date, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * Gets the name
	 * @return
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Gets the entries
	 * @return
	 */
	public Map<LocalDateTime, TaskEntry> getEntries() {
		return mEntries;
	}

	/**
	 * The task counts as secure when any entry holds a command for an element that requires a
	 * password.
	 */
	public boolean isSecure() {

		for (TaskEntry entry : mEntries.values()) {

			if (entry.isSecure()) {
				return true;
			}
		}

		return false;
	}

	private class DateComparator<T> implements Comparator<T> {

		@Override
		public int compare(Object arg0, Object arg1) {

			LocalDateTime d1 = (LocalDateTime) arg0;
			LocalDateTime d2 = (LocalDateTime) arg1;

			return d1.compareTo(d2);
		}
	}
}
