/*
 * Identifies a room or a category by a type constant and a number. Equality compares both, so room
 * 3 and category 3 differ. The no-argument form starts as TYPE_UNDEFINED with number -1, and each
 * setter switches the type as well as the number.
 */
package com.calrovik.app.element;

public class GroupElement extends Element {
	
	public static final int TYPE_ROOM = 1;
	public static final int TYPE_CATEGORY = 0;
	public static final int TYPE_UNDEFINED = -1;
	private static final long serialVersionUID = -5733304458518848109L;
	private int mNumber;
	private int mType;
	
	public GroupElement(int groupElementType, int groupNr){
		mNumber = groupNr;
		mType = groupElementType;
	}
	public GroupElement(){
		mType = TYPE_UNDEFINED;
		mNumber = -1;
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof GroupElement && mType == ((GroupElement)obj).getGroupElementType() && mNumber == ((GroupElement)obj).getNumber();
	}
	
	public void setRoomNr(int roomNr) {
		this.mType = TYPE_ROOM;
		this.mNumber = roomNr;
	}
	public void setCategoryNr(int categoryNr) {
		this.mType = TYPE_CATEGORY;
		this.mNumber = categoryNr;
	}
	
	public int getNumber() {
		return mNumber;
	}
	
	public int getGroupElementType() {
		return mType;
	}
	
}
