/*
 * Builds ".lsf" file names from an address plus either a user and mode or an image number. The
 * address is reduced to lowercase letters and digits. When a required input is null, the methods
 * log an error and return null.
 */
package com.calrovik.app;

import com.calrovik.app.enumeration.Mode;

public class FileNameMaker
{
	public static String makeFilename(String user, String address, Mode mode)
	{
		// The mode is encoded as its ordinal, so reordering Mode's constants changes the generated
		// names.
		return makeFilename(user, address, String.valueOf(mode.ordinal()));
	}
	
	public static String makeFilename(String user, String address, String modeString)
	{
		String fileName = null;
		
		if(user == null || address == null)
		{
			LoxLog.e(FileNameMaker.class, "trying to make filename without user or address");	
		}
		else
		{
			// Address "Home-1", user "u1" and mode "2" give "home1_u1_2.lsf"; the user part is not
			// cleaned.
			fileName = cleanFilename(address) + "_" + user + "_" + modeString + ".lsf";
		}
		
		return fileName;
	}
	
	public static String makeFilename(String address, String imageNumber)
	{
		String fileName = null;
		
		if(address == null)
		{
			LoxLog.e(FileNameMaker.class, "trying to make filename without id");	
		}
		else
		{
			fileName = cleanFilename(address) + "_" + imageNumber + ".lsf";
		}
		
		return fileName;
	}
	
	public static String cleanFilename(String filname)
	{	
		// Lowercases first so capital letters survive the filter; every other character is
		// dropped, so "AB:12-c" becomes "ab12c".
		return filname.toLowerCase().replaceAll("[^a-z0-9]", "");
	}
}
