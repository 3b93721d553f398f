/*
 * Holds the commands scheduled for one point in time. Each command is stored as a string that
 * begins with a 19-character "yyyy-MM-dd HH:mm:ss" date followed by "/". addCommand normalizes
 * incoming strings into that form, and setDate and setName rewrite them in place. getAddCommands
 * and getRemoveCommands turn them into socket commands by prefixing "dev/sps/addcmd",
 * "dev/sps/addscmd" or "dev/sps/removecmd". A secure command carries its password between "_!" and
 * "!_" until getAddCommands replaces that marker with the possibly encrypted password.
 */
package com.calrovik.app;

import com.calrovik.app.element.ActionElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.LocalDateTime;

public class TaskEntry implements Serializable, Cloneable {

	private static final long serialVersionUID = -167239857649374750L;
	private static final String cmdPrefix = "dev/sps/io/";
	private static final String secCmdPrefix = "dev/sps/ios/";
	
	private List<String> mCommands;
	private LocalDateTime mDateTime;
	
	public TaskEntry() {
		mCommands = new ArrayList<String>();
	}
	
	public TaskEntry(LocalDateTime dateTime) {
		this();
		mDateTime = dateTime;
	}
	
	public List<String> getRemoveCommands() {
		
		List<String> removeCommands = new ArrayList<String>();
		
		// This local prefix shadows the class constant of the same name; each result is
		// "dev/sps/removecmd/" plus the stored command unchanged.
		String cmdPrefix = "dev/sps/removecmd";
		
		for (String command : mCommands) {
			
			removeCommands.add(cmdPrefix + "/" + command);
		}
		
		return removeCommands;
	}
	
	public void setDate(LocalDateTime newDate) {

		String dateString = newDate.toString("yyyy-MM-dd HH:mm:ss");

		List<String> newCommands = new ArrayList<String>();

		for (String command : mCommands) {

			// Keeps everything from index 19 on, so a stored "<date>/Name/cmd" becomes "<new
			// date>/Name/cmd"; a command shorter than 19 characters throws here.
			String newCommand = dateString + command.substring(19);

			newCommands.add(newCommand);
		}

		mCommands = newCommands;
		mDateTime = newDate;
	}
	
	public void setName(String oldname, String newname) {
		
		List<String> newCommands= new ArrayList<String>();
		
		for (String command : mCommands) {
			
			// Replaces every occurrence of oldname in the whole string, not only the name segment.
			String newCommand = command.replace(oldname, newname);
			
			newCommands.add(newCommand);
		}
		
		mCommands = newCommands;
		
	}
	
	public List<String> getAddCommands() {
		
		List<String> addCommands = new ArrayList<String>();
		String cmdPrefix = "dev/sps/addcmd";
		String secCmdPrefix = "dev/sps/addscmd";
		String pwdPrefix = "_!";
		String pwdSuffix = "!_";
		
		int ind1 = 0;
		
		for (String command : mCommands) {

			ind1 = command.indexOf(pwdPrefix);
			
			// Example: "<date>/_!abc!_/Name/x" has "_!" at 20, so ind1 becomes 22, ind2 finds "!_"
			// at 25 and pwd is "abc". If no "!_" follows, ind2 is -1 and substring throws.
			if (ind1 > 0) { //this is a secure command
				
				//extract provided pwd of that cmd
				ind1 = ind1 + pwdPrefix.length();
				int ind2 = command.indexOf(pwdSuffix, ind1); //candidate for exception when pwd contains those patterns
				String pwd = command.substring(ind1, ind2);
				
				//encrypt pwd if the device supports secure authentication
				Device device = BackgroundManager.getManager().getCurrentDevice();
				String securePwd=pwd;
				if (device.supportsSecAuthentication()) {
					securePwd = App.encryptString(pwd);
				}
				// App.encryptString may return null; the plain password is then sent instead.
				if (securePwd == null) {
					securePwd = pwd;
				}
				
				//add command with potentially updated pwd replaced
				command = command.replace(pwdPrefix + pwd + pwdSuffix, securePwd);
				addCommands.add(secCmdPrefix + "/" + command);
				
				continue;
			}
			
			
			addCommands.add(cmdPrefix + "/" + command);
		}
		
		return addCommands;
	}
	
	/**
	 * Prepares to add the command to entries list
	 * @param newCommand
	 */
	public void addCommand(String newCommand) {
		
		// 32 is a space. The date occupies indices 0-18, so index 19 is the separator, and input
		// shorter than 20 characters throws.
		if (newCommand.charAt(19) == 32) { //a space after the date is turned into "/"
			newCommand = newCommand.substring(0,19) + "/" + newCommand.substring(20);
		}
		
		if (newCommand.startsWith(cmdPrefix)) {
			newCommand = newCommand.replace(cmdPrefix, "");
		} else if (newCommand.startsWith(secCmdPrefix)) {
			// The secure prefix is swapped for "_!", leaving the password right after it for
			// getAddCommands to find.
			newCommand = newCommand.replace(secCmdPrefix, "_!");		// pwd follows in the cmd
		}
		
		mCommands.add(newCommand);
	}

	@Override
	public TaskEntry clone() {
		TaskEntry entry = new TaskEntry();
		
		entry.mCommands = new ArrayList<String>(mCommands);
		entry.mDateTime = new LocalDateTime(mDateTime);
		
		return entry;
	}

	public String getTimeString() {

		Device device = BackgroundManager.getManager().getCurrentDevice();

		LocalDateTime md = mDateTime.plusSeconds(device.getTimeOffset());

		return md.toString("yyyy-MM-dd HH:mm:ss");
	}

	public List<String> getCommands() {
		return mCommands;
	}
	
	public LocalDateTime getDate() {
		return mDateTime;
	}

	public boolean isSecure() {

		Device device = BackgroundManager.getManager().getCurrentDevice();
		Structure structure = device.getStructure();

		for (String cmd : mCommands) {
			String uuid = extractUUID(cmd);
			ActionElement element = structure.getActionElement(uuid);

			if (element != null && element.requiresPw) {
				return true;
			}
		}

		return false;
	}

	private String extractUUID(String task) {

		// The fourth group is 16 characters long, so only identifiers of this 8-4-4-16 shape are
		// found; when none matches, the empty string is looked up.
		String s = "[a-z0-9]{8}-[a-z0-9]{4}-[a-z0-9]{4}-[a-z0-9]{16}";

		Pattern p = Pattern.compile(s);

		Matcher m = p.matcher(task);

		return m.find() ? m.group() : "";
	}
	
}
