/*
 * Carries the settings of one input request as an intent extra. An okResource of -1 means the
 * default save icons, and type TYPE_NULL asks for a list.
 */
package com.calrovik.app.ui;

import java.io.Serializable;

public class UserInputAttributes implements Serializable {
	private static final long serialVersionUID = -4028836309541650037L;
	
	public int id;
	public String title;
	public String message;
	public String okText;
	public int okResource = -1;
	public String value;
	public String[] values;
	public int type;
}
