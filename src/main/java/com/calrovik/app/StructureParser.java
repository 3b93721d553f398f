/*
 * Builds a Structure from structure XML through SAX callbacks. startElement dispatches on the tag
 * name. The root tag creates the Structure, Room and Cat create GroupElements, and Function
 * creates a Blockfunction when a Type attribute is present or a plain Function otherwise. Nested
 * detail, State, Scene, Info, Content and unknown tags refine the current function, and the end of
 * a Function tag commits it and its children to the Structure. While a StructurePartReader sits on
 * the reader stack, it takes every start tag until its terminator end tag pops it. After parsing,
 * callers check structureIsCorrect and then read getRootStructure and getImages.
 */
package com.calrovik.app;

import com.calrovik.app.element.ActionElement;
import com.calrovik.app.element.AlertBlockfunction;
import com.calrovik.app.element.Blockfunction;
import com.calrovik.app.element.BlockfunctionWeatherServer;
import com.calrovik.app.element.Element;
import com.calrovik.app.element.Function;
import com.calrovik.app.element.GroupElement;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StructureParser extends XmlParser {
	private Structure mRootStructure;

	/**
	 * Set at a Function start tag that has a Type attribute, and reset to null at each Function
	 * end. State, Scene, Info and unknown tags reach it only while it is non-null.
	 */
	private Blockfunction mCurrentBlockfunction;
	/**
	 * Target of Content statistics. It is reset at every Function start, so Content inside a
	 * function whose blockfunction could not be created is ignored.
	 */
	private ActionElement currActionElement;
	private Function mCurrentFunction;

	/**
	 * The top of mPartReaders, or null when the stack is empty. While it is non-null, it overrides
	 * the normal tag dispatch.
	 */
	private StructurePartReader mPartReader;
	/**
	 * Set when an element's text equals the error marker checked in endElement; it makes
	 * structureIsCorrect return false.
	 */
	private boolean mFoundHtml;
	private boolean mHadRootNode;
	private List<StructurePartReader> mPartReaders;
	private List<String> mImages;
	private String mDate;
	/**
	 * The stat value of the latest Function tag. It is 0 when the attribute is absent and keeps
	 * its previous value when the attribute is not numeric. It is passed to each created
	 * blockfunction and each Content entry.
	 */
	private int statValue = 0;

	public StructureParser(String data) {
		super(data);
		mPartReader = null;
		mPartReaders = new ArrayList<StructurePartReader>();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if(mPartReader != null){
			// A non-null result is pushed on top, even when it is the same reader. Each terminator
			// end tag then pops only one entry.
			pushReader(mPartReader.read(localName, attributes));
		} else if(localName.equals("LoxLIVE")){
			String mVersion = attributes.getValue("Version");
			if(isStructureCompatible(Integer.parseInt(mVersion))) {
			}
			String friendlyName = attributes.getValue("friendlyname");
			mDate = attributes.getValue("Date");
			String remoteUri = attributes.getValue("globalURI");
			String localUri = attributes.getValue("localURI");
			// parseBoolean yields false for a missing or non-"true" attribute.
			boolean sortByFav = Boolean.parseBoolean(attributes.getValue("SortByFav"));
			String currency = attributes.getValue("Currency");

			mRootStructure = new Structure();
			mRootStructure.friendlyName = friendlyName;
			mRootStructure.localUri = (localUri != null) ? localUri : "";
			mRootStructure.remoteUri = (remoteUri != null) ? remoteUri : "";
			mRootStructure.sortByFav = sortByFav;

			mRootStructure.categoryString = attributes.getValue("Cat");
			mRootStructure.roomString = attributes.getValue("Room");
			mRootStructure.structureVersion = mDate;
			mRootStructure.setDate(mDate);
			mRootStructure.setCurrency(( currency != null ) ? currency : "");

			//fallback if attributes missing
			if(mRootStructure.roomString == null)
				mRootStructure.roomString = App.getStringResource(R.string.IDS_APPSTRING_APP_ROOM);

			if(mRootStructure.categoryString == null)
				mRootStructure.categoryString = App.getStringResource(R.string.IDS_APPSTRING_APP_CATEGORY);

			// A TempUnit of 1 gives Fahrenheit. Any other number, a missing value (parseInt(null)
			// throws and is caught) or text gives Celsius.
			int tempUnit = 0;
			try{
				tempUnit = Integer.parseInt(attributes.getValue("TempUnit"));
			} catch(Exception e){
				//no temperatureUnit defined
			}
			mRootStructure.setTempUnit(tempUnit == 1 ? "˚F" : "˚C");
		} else if(localName.equals("Rooms")){
		} else if(localName.equals("Room")){
			String nr = attributes.getValue("n");
			// The first argument is 1 for rooms and 0 for categories, the same split Structure
			// uses for its type parameters.
			GroupElement currentElement = new GroupElement(1, Integer.parseInt(nr));
			setElement(currentElement, attributes.getValue("name"), attributes.getValue("image"), attributes.getValue("rating"));
			// Rooms must be added before any Function that refers to them, or those functions are
			// left out of the room lists.
			mRootStructure.addRoom(currentElement);
		} else if(localName.equals("Cats")){
		} else if(localName.equals("Cat")){
			String nr = attributes.getValue("n");
			GroupElement currentElement = new GroupElement(0, Integer.parseInt(nr));
			setElement(currentElement, attributes.getValue("name"), attributes.getValue("image"), attributes.getValue("rating"));
			mRootStructure.addCategory(currentElement);
		} else if(localName.equals("Functions")) {
		} else if(localName.equals("Function")) {
			currActionElement = null;
			String type = attributes.getValue("Type");
			//statValue
			String statistic = attributes.getValue("stat");
			if (statistic != null) {
				try {
					statValue = Integer.parseInt(statistic);
				} catch (NumberFormatException e) {
					LoxLog.w(this, "Invalid stat value " + statistic + " in structure...");
				}
			} else {
				statValue = 0;
			}
			// The presence of a Type attribute alone decides between a Blockfunction and a plain
			// Function.
			if(type != null) {
				// Blockfunction
				mCurrentBlockfunction = Blockfunction.createBlockfunction(attributes, statValue);
				// When no blockfunction can be created, the tag is skipped. Both current fields
				// are null at the end tag, so nothing is committed.
				if(mCurrentBlockfunction == null)
					return;
				setElement(mCurrentBlockfunction, attributes.getValue("name"), attributes.getValue("image"), attributes.getValue("rating"));
				setActionElement(mCurrentBlockfunction, attributes.getValue("cat"), attributes.getValue("room"), Boolean.parseBoolean(attributes.getValue("pwd")));
				mCurrentBlockfunction.uuidState = attributes.getValue("UUIDstate");

				// Pushed as a reader so that its nested tags go to it. It is added right away, and
				// addElement is called again at the Function end tag, which stores it as the
				// weather element once more.
				if(mCurrentBlockfunction instanceof BlockfunctionWeatherServer){
					pushReader((BlockfunctionWeatherServer)mCurrentBlockfunction);
					//the structure keeps the weather server BF in a member variable instead of the element map
					mRootStructure.addElement(mCurrentBlockfunction);
				}

				// The alert blockfunction also reaches the element map when its Function end tag
				// commits it.
				if(mCurrentBlockfunction instanceof AlertBlockfunction){
					//alertBFs are managed in a separate list in structure, but can also be stored as usual ActionElements.
					mRootStructure.addAlertBlockfunction((AlertBlockfunction)mCurrentBlockfunction);
				}
				currActionElement = mCurrentBlockfunction;
			} else {
				//Function
				mCurrentFunction = new Function();
				setElement(mCurrentFunction, attributes.getValue("name"), attributes.getValue("image"), attributes.getValue("rating"));
				setActionElement(mCurrentFunction, attributes.getValue("cat"), attributes.getValue("room"), Boolean.parseBoolean(attributes.getValue("pwd")));
				mCurrentFunction.uuidAction = attributes.getValue("UUIDaction");
				mCurrentFunction.uuidState = attributes.getValue("UUIDstate");
				currActionElement = mCurrentFunction;
			}
		} else if(localName.equals("Content")) { //also detects Sub-Contents
		 //only set, if statistics are available
		 if (currActionElement != null) {
			 String name = attributes.getValue("Name");
			 String uuid = attributes.getValue("UUID");
			 String accumulated = attributes.getValue("Accumulated");
			 // A missing or non-numeric Index attribute makes Integer.valueOf throw a
			 // NumberFormatException.
			 int index = Integer.valueOf(attributes.getValue("Index"));
			 String format = attributes.getValue("Format");
			 String digital = attributes.getValue("Digital");
			 StatisticContent statContent = new StatisticContent(name, uuid, accumulated, statValue, index, format, digital);
			 currActionElement.statisticContent.add(statContent);
		 }
		} else if(localName.equals("images")){
			// The list starts with one entry at index 0, so the ids from image tags can serve as
			// list positions.
			mImages = new ArrayList<String>();
			mImages.add("This image shows my friend Bertram.");
		} else if(localName.equals("image")){
			int imageId = Integer.parseInt(attributes.getValue("n"));
			String imageUrl = attributes.getValue("link");
			// add(index, url) inserts and shifts later entries. n must lie between 0 and the
			// current size: starting from size 1, n=1 lands at index 1, then n=2 at index 2, and a
			// larger gap throws IndexOutOfBoundsException.
			mImages.add(imageId, imageUrl);
		} else if(localName.equals("detail") && mCurrentFunction != null){
			String functionType = attributes.getValue("Type");
			String refreshRate = attributes.getValue("Refresh");
			String uuidError = attributes.getValue("UUIDerror");
			String minValue = attributes.getValue("Min");
			String maxValue = attributes.getValue("Max");
			String step = attributes.getValue("Step");
			String formatString = attributes.getValue("Format");

			mCurrentFunction.setIsInfoFunction(attributes.getValue("InfoOnly"));
			mCurrentFunction.setIsInfoFunction(attributes.getValue("InfoOnly"));
			mCurrentFunction.setFunctionType(functionType);

			// Preset texts, colors and icons are read only for info-only functions.
			if(mCurrentFunction.isInfoOnly()){
				mCurrentFunction.setTextsForPresetIdentifier(attributes.getValue("IxText"));
				mCurrentFunction.setColorsForPresetIdentifier(attributes.getValue("IxColor"));
				mCurrentFunction.setText0(attributes.getValue("Text0"));
				mCurrentFunction.setText1(attributes.getValue("Text1"));
				mCurrentFunction.setColor0(attributes.getValue("Color0"));
				mCurrentFunction.setColor1(attributes.getValue("Color1"));
				mCurrentFunction.setIcon0(attributes.getValue("Icon0"));
				mCurrentFunction.setIcon1(attributes.getValue("Icon1"));
			}
			if(uuidError != null)
				mCurrentFunction.setUUIDError(uuidError);
			if(refreshRate != null)
				mCurrentFunction.setRefreshRate(Integer.parseInt(refreshRate));
			if(minValue != null)
				mCurrentFunction.setMinValue(Double.parseDouble(minValue));
			if(maxValue != null)
				mCurrentFunction.setMaxValue(Double.parseDouble(maxValue));
			if(step != null)
				mCurrentFunction.setStep(Double.parseDouble(step));
			// If setting the format or calculating the increment throws, the format falls back to
			// zero decimals.
			if(formatString != null){
				try{
					mCurrentFunction.setFormatString(formatString);
					mCurrentFunction.calculateIncrement();
				} catch(Exception e){
					mCurrentFunction.setFormatString("%.0f"); // set default
				}
			}
		} else if(localName.startsWith("State")){
			if(mCurrentBlockfunction != null){
				mCurrentBlockfunction.setBlockfunctionState(localName, attributes);
			}
		} else if(localName.equals("Scene") || localName.equals("Info") ) {
			if(mCurrentBlockfunction != null) {
				mCurrentBlockfunction.setBlockfunctionElement(localName, attributes);
			}
		} else {
			//new XMl tag types, that are not yet supported
			if(mCurrentBlockfunction != null){
				mCurrentBlockfunction.setBlockfunctionElement(localName, attributes);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Text content equal to this marker flags the whole parse as failed.
		if(currentElementValue.equals("CALROVIK error"))
			mFoundHtml = true;

		// While a reader is active, end tags are only checked against its terminator. A Function
		// end tag at that point commits nothing.
		if(mPartReader != null) {
			if (mPartReader.isTerminator(localName)) {
				popReader();
			}
		} else if(localName.equals("LoxLIVE")){
			mHadRootNode = true;
		} else if(localName.equals("Function")){

			// The plain Function takes precedence. Children are added after their parent as
			// separate elements, so they also land in the map and in group lists.
			ActionElement currentActionElement;
			if(mCurrentFunction != null)
				currentActionElement = mCurrentFunction;
			else
				currentActionElement = mCurrentBlockfunction;

			if(currentActionElement != null){
				mRootStructure.addElement(currentActionElement);
				for(ActionElement ae : currentActionElement.children)
					mRootStructure.addElement(ae);
			}
			mCurrentBlockfunction = null;
			mCurrentFunction = null;
		}
		// Text is cleared after every end tag, so the marker check only sees text collected since
		// the previous end tag.
		if(currentElementValue != null)
			currentElementValue = null;
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	/**
	 * A missing image or rating becomes 0 and a missing name becomes "Unspecified"; non-numeric
	 * values throw. mImages must already exist. For example, image "7" with 5 list entries is
	 * reset to 0.
	 */
	public void setElement(Element element, String name, String imgId, String ratingString){
		int rating = 0;
		int imageId = 0;
		if(imgId != null)
			imageId = Integer.parseInt(imgId);
		if(ratingString != null)
			rating = Integer.parseInt(ratingString);
		String elementName = (name != null) ? name : "Unspecified";
		if(imageId < 0 || imageId > mImages.size())
			imageId = 0;
		element.setImageId(imageId);
		element.setRating(rating);
		element.setElementName(elementName);
	}
	
	/**
	 * A missing cat or room becomes 0, so the element is filed under category or room 0 if that
	 * number exists.
	 */
	public void setActionElement(ActionElement element, String categoryString, String roomString, boolean reqPwd){
		int categoryNr = 0;
		int room = 0;
		if(categoryString != null)
			categoryNr = Integer.parseInt(categoryString);
		if(roomString != null)
			room = Integer.parseInt(roomString);
		element.category = categoryNr;
		element.room = room;
		element.requiresPw = reqPwd;
	}

	public boolean structureIsCorrect(){
		// Correct only when the root end tag was reached and the error marker never appeared.
		return mHadRootNode && mFoundHtml == false;
	}

	public Structure getRootStructure(){
		return mRootStructure;
	}

	public List<String> getImages(){
		if(mImages == null) {
		}
		return mImages;
	}

	private boolean isStructureCompatible(int structureVersion) {
		return (structureVersion == 17);
	}

	private void pushReader(StructurePartReader reader){
		if(reader != null){
			// The stack head is kept at index 0.
			mPartReaders.add(0, reader);
			mPartReader = reader;
		}
	}

	private void popReader(){
		if(mPartReaders.size() > 0){
			mPartReaders.remove(0);
			// After a pop, the next reader down becomes active again, or normal dispatch resumes
			// when the stack is empty.
			mPartReader = null;
			if(mPartReaders.size() > 0){
				mPartReader = mPartReaders.get(0);
			}
		}
	}

	/**
	 * read may return a reader to push for nested content, or null. isTerminator names the end tag
	 * that pops the reader.
	 */
	public interface StructurePartReader{
		public boolean isTerminator(String elementName);
		public void setTerminator(String elementName);
		public StructurePartReader read(String elementName, Attributes attributes);
	}
}
