package com.calrovik.app;

import com.calrovik.app.archive.Archiver;
import com.calrovik.app.enumeration.Mode;

import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class for handling several users (and passwords) per one device (structure).
 *
 * Usernames are the key in all cases, both for password-maps and for isDefault etc.
 * 
 * Not thread-safe, isn't designed that way.
 */
public class UserBox implements Serializable {

	private static final long serialVersionUID = -3509620388747584080L;
	private Map<String, String> credentials;
	private Map<String, String> deviceNamesPerUser;
	/**
	 * The user which is to be showed / preferred as default
	 */
	public String defaultUser;
	private Device owner;

	/**
	 * With a null owner the maps stay null, and later calls that use credentials or owner will
	 * fail.
	 */
	public UserBox(Device owner) {
		if (owner == null) {
			LoxLog.e(this, "Invalid owner given.");
		} else {
			credentials = new HashMap<String, String>();
			deviceNamesPerUser = new HashMap<String,String>();
			this.owner = owner;
		}
	}

	/**
	 * Adds user to map using password as initial value, setting new user as default
	 * if it's the first user for this Device anyway.
	 * @param user Name used as Key for insertion
	 * @param pwd Password inserted / value for key
	 */
	public void addUser(String user, String pwd) {
		if (user == null || pwd == null) {
			
			LoxLog.e(this, "Not adding user, coz no user or password given.");
			
		} else {

			credentials.put(user, pwd);

			// Only the very first user becomes default automatically. Adding further users leaves
			// the default unchanged.
			if (credentials.size() == 1) {
				setAsDefault(user);
			}

		}
	}

	/**
	 *
	 * @return Returns UserNames store for this device
	 */
	public Collection<String> getUsers() {
		// This is the live key view of the map, so removing from it also removes credentials.
		return credentials.keySet();
	}

	/**
	 *
	 * Removes user including potentially stored structures
	 * @param user
	 */
	public void removeUser(String user) {
		
		// A null user is only logged, and the removal below still runs.
		if (user == null) {
			
			LoxLog.e(this, "No user given to remove.");
			
		}

		// The default status must be read before removal, because afterwards the user is gone from
		// credentials.
		boolean wasDefaultUser = isDefault(user);

		removeUserStructure(user, Mode.Local);
		removeUserStructure(user, Mode.Remote);

		credentials.remove(user);
		
		if (deviceNamesPerUser != null) {
			
			deviceNamesPerUser.remove(user);
		}

		if (wasDefaultUser) {

			// The new default is whichever key the HashMap yields first, which is not a
			// predictable order. If no users remain, defaultUser keeps the removed name.
			Iterator<String> users = credentials.keySet().iterator();

			if (users.hasNext()) {

				setAsDefault(users.next());
			}
			//if no next one, no user remained but user wasn't asked for
		}
	}

	/**
	 * Convenience for .getPassword( defaultUser )
	 * @return
	 */
	public String getPassword() {
		return getPassword( defaultUser );
	}

	/**
	 * Returns the stored password for specified user.
	 * @param user
	 * @return password or null if none is stored for the user
	 */
	public String getPassword(String user) {
		
		// A null user falls back to defaultUser, which may itself be null.
		if (user == null) {
			LoxLog.i(this, "No user given to look for, using "+ defaultUser + " instead");
			user = defaultUser;
		}

		String password =  credentials.get(user);

		if (password == null) {
			LoxLog.d(this,"No password stored.");
		}

		return password;
	}

	/**
	 * Resets password.
	 * @param user
	 */
	public void resetPassword(String user) {
		
		if (user == null) {
			
			LoxLog.e(this, "No user given for reseting password.");
			
		} else {

			// The user stays listed, and getPassword then returns an empty string rather than
			// null.
			credentials.put(user, "");
		}
	}

	/**
	 * Gets the DeviceName for given user, stores Devicename to handler if it's not stored yet.
	 * This is for user-specific devicenames, i.e. "x's home"
	 * 
	 * Fallback to Device.getDeviceName.
	 * 
	 * @param user
	 * @return
	 */
	public String getDeviceName(String user) {

		String devName = null;
		
		// The map is created lazily when it is null.
		if (deviceNamesPerUser == null) {
			
			deviceNamesPerUser = new HashMap<String, String>();
		} else {
			devName = deviceNamesPerUser.get(user);
		}

		//fall back
		if (devName == null) {

			devName = owner.getDeviceName();

			//Save to list if it was a stored device name. If device name was null, let it be null
			if (owner.hasDeviceName()) {
				// The owner's name is cached per user only when the owner has one. Later changes
				// to the owner's name are then not seen for this user.
				deviceNamesPerUser.put(user, devName);
			}
		}

		return devName;
	}

	public void setdeviceName(String user, String devName) {
		
		if (deviceNamesPerUser == null) {
			deviceNamesPerUser = new HashMap<String, String>();
		}

		deviceNamesPerUser.put(user, devName);
	}

	/**
	 * Sets the specified user as default.
	 * @param user
	 */
	public void setAsDefault(String user) {
		defaultUser = user;
		
	}

	/**
	 * Checks whether the specified user is the current default user or not.
	 * @param user
	 * @return
	 */
	public boolean isDefault(String user) {
		return user != null && user.equals(defaultUser);
	}
	
	/**
	 * Ask the UserBox to remove all it's stored structures for all of its associated users/passwords.
	 */
	public void removeStoredStructures() {
		
		Collection<String> users = getUsers();
		
		// Only structure files are deleted. Users and passwords stay.
		for (String u : users) {
			
			removeUserStructure(u, Mode.Local);
			removeUserStructure(u, Mode.Remote);
		}
	}
	
	private void removeUserStructure(String user, Mode connMode) {
		
		String forFile = FileNameMaker.makeFilename(user, owner.getSerialNumber(), connMode);
		
		if (forFile != null) {
			boolean succ = Archiver.delete(forFile);
			
			if (!succ) {
				LoxLog.e(this,"Error deleting the "+(connMode==Mode.Local?"local":"remote")+" structure for "+user);
			}
		}
	}

	/**
	 * Checks if there is a stored userStructure for that user & connection mode combination
	 * @param user
	 * @param cm If other modes than Local/Remote are specified, it will check if either local
	 * or remote structure is present
	 * @return
	 */
	public boolean hasStoredUserStructure(String user, Mode cm) {
		boolean hasUserStructure;
		
		// Any mode other than Local or Remote checks both, true if either file exists.
		boolean legalMode = cm==Mode.Local || cm==Mode.Remote;
		
		if (legalMode) {
			hasUserStructure = checkUserStructure(user, cm);
		} else {
			//if no legal mode was demanded, just check for both local and remote structs
			hasUserStructure=checkUserStructure(user, Mode.Local);
			
			if (!hasUserStructure) {
				hasUserStructure = checkUserStructure(user, Mode.Remote);
			}
		}
		
		return hasUserStructure;
	}
	
	private boolean checkUserStructure(String user, Mode cm) {
		boolean has =false;
		
		String forFile = FileNameMaker.makeFilename(user, owner.getSerialNumber(), cm);
		
		if (forFile != null) {
			try {
				// Existence is tested by opening the file in app-private storage. Any exception
				// means "not present".
				FileInputStream fis = App.getContext().openFileInput(forFile );
				has = true;
				fis.close();
			} catch (Exception e) {
				//nothing to do here, if there is no file there was an exception
			}
		}
		
		return has;
	}
}
