/*
 * Holds one parsed structure: its metadata, action elements keyed by uuidAction, categories and
 * rooms keyed by their number, the alert blockfunctions, and a single weather element kept apart
 * from the rest. Categories and rooms must be added before the elements that refer to them.
 * addElement only files an element's uuid under a category or room whose uuid list addCategory or
 * addRoom has already created. Each getter builds a new list from the maps and sorts it with a
 * ComparisonHelper comparator, by name or by rating. sortByFav switches the per-group element
 * lists to rating order.
 */
package com.calrovik.app;

import com.calrovik.app.element.ActionElement;
import com.calrovik.app.element.AlertBlockfunction;
import com.calrovik.app.element.BlockfunctionWeatherServer;
import com.calrovik.app.element.GroupElement;
import com.calrovik.app.helper.ComparisonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Structure implements Serializable {

	/**
	 * Structure is Serializable, and this fixed id lets stored instances be read back as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 2889162273272173029L;
	
	//metadata
	private String date;
	public String friendlyName;
	public String localUri;
	public String remoteUri;
	public boolean sortByFav;
	public String categoryString;
	public String roomString;	
	public String structureVersion;
	private String tempUnit;
	private String currency;
	
	//structure data
	private Map<String, ActionElement> elements = new HashMap<String,ActionElement>();
	/**
	 * Keyed by GroupElement.getNumber(), so a second category with the same number replaces the
	 * first.
	 */
	private Map<Integer, GroupElement> categories = new HashMap<Integer,GroupElement>();
	private Map<Integer, GroupElement> rooms = new HashMap<Integer,GroupElement>();
	private List<AlertBlockfunction> alertBlockfunctions = new ArrayList<AlertBlockfunction>();
	private ActionElement weatherElement;
	
	//helper
	Map<Integer, List<String>> categoryUuids = new HashMap<Integer, List<String>>();
	Map<Integer, List<String>> roomUuids = new HashMap<Integer, List<String>>();
	
	/**
	 * Putting a fresh list here means that adding a category again after its elements were added
	 * empties its membership list.
	 */
	public void addCategory(GroupElement category){
		categories.put(category.getNumber(), category);
		categoryUuids.put(category.getNumber(), new ArrayList<String>());		
	}
	
	public void addRoom(GroupElement room){
		rooms.put(room.getNumber(), room);
		roomUuids.put(room.getNumber(), new ArrayList<String>());		
	}
	
	/**
	 * The weather element is stored only in weatherElement and never enters the map or any group
	 * list.
	 */
	public void addElement(ActionElement element){
		// getClass().equals matches only that exact class, not subclasses of it.
		if(element.getClass().equals(BlockfunctionWeatherServer.class)) {
			weatherElement = element;
			return;
		}
		// A repeated uuidAction replaces the map entry, but the uuid is still appended again to
		// its group lists below.
		elements.put(element.uuidAction, element);
		
		// An element whose category number has no registered list is still stored, but it appears
		// in no category list.
		if(categoryUuids.containsKey(element.category))
			categoryUuids.get(element.category).add(element.uuidAction);
		
		if(roomUuids.containsKey(element.room))
			roomUuids.get(element.room).add(element.uuidAction);
		
		// A rated element (rating not 0) takes its category's image id, overwriting the one set at
		// parse time.
		if(element.getRating() != 0)
			if(categories.get(element.category) != null)
				element.setImageId(categories.get(element.category).getImageId());
	}
	
	public void addAlertBlockfunction(AlertBlockfunction bf){
		alertBlockfunctions.add(bf);
	}

	/**
	 * Returns a new list, in the order the blockfunctions were added, of those whose
	 * hasPendingNotification is set at the time of the call.
	 */
	public List<AlertBlockfunction> getPendingAlertBlockfunctions(){
		List<AlertBlockfunction> pendingBFs = new ArrayList<AlertBlockfunction>();
		for(AlertBlockfunction aBF : alertBlockfunctions){
			if(aBF.hasPendingNotification)
				pendingBFs.add(aBF);
		}
		return pendingBFs;
	}
	
	/**
	 * Linear scan over the keys. It gives the same element as elements.get(uuid), and null when
	 * nothing matches, including for a null uuid.
	 */
	public ActionElement getActionElement(String uuid){
		for(String k : elements.keySet()){
			if(k.equals(uuid))
				return elements.get(k);
		}
		return null;
	}
	
	/**
	 * Clears the password on every element in the map. The weather element is not in the map and
	 * keeps its password.
	 */
	public void resetVisuPassword(){
		for(String k : elements.keySet()){
			elements.get(k).setPw(null);
		}
	}
	
	public GroupElement getCategory(int categoryNr){
		return categories.get(categoryNr);
	}
	
	public GroupElement getRoom(int roomNr){
		return rooms.get(roomNr);
	}
	
	// type 0 = categories, type 1 = rooms
	public List<GroupElement> getGroupElements(int type){
		// Any type other than 0 or 1 falls through the switch and returns this empty list.
		List<GroupElement> lGroupElements = new ArrayList<GroupElement>();
		switch(type){
		case 0:
			lGroupElements = getCategories();
			break;
		case 1:
			lGroupElements = getRooms();
			break;
		}
		return lGroupElements;
	}
	
	public List<GroupElement> getCategories(){
		List<GroupElement> lCats = new ArrayList<GroupElement>(categories.values());
		Collections.sort(lCats, new ComparisonHelper.NameComparator());
		return lCats;
	}
	
	public List<GroupElement> getRooms(){
		List<GroupElement> lRooms = new ArrayList<GroupElement>(rooms.values());
		Collections.sort(lRooms, new ComparisonHelper.NameComparator());
		return lRooms;
	}
	
	/**
	 * Unlike getGroupElements, a type other than 0 or 1 returns null here, not an empty list.
	 */
	public List<ActionElement> getActionElements(int type, int number){
		List<ActionElement> lElements = null;
		switch(type){
		case 0:
			lElements = getCategoryElements(number);
			break;
		case 1:
			lElements = getRoomElements(number);
			break;
		}
		return lElements;
	}
	
	/**
	 * Returns null when no weather element was ever added.
	 */
	public BlockfunctionWeatherServer getWeatherActionElement(){
		return (BlockfunctionWeatherServer) weatherElement;
	}
	
	/**
	 * Category -1 gives an empty list. A number that addCategory never registered makes
	 * categoryUuids.get return null, and the loop then throws a NullPointerException.
	 */
	public List<ActionElement> getCategoryElements(int category){
		List<ActionElement> cElements = new ArrayList<ActionElement>();
		if(categoryUuids != null && category != -1)
			for (String uuid : categoryUuids.get(category))
				cElements.add( elements.get(uuid) );
		// Favourites order (RatingComparator) applies when sortByFav is set; otherwise elements
		// are ordered by name.
		Collections.sort(cElements, (sortByFav) ? new ComparisonHelper.RatingComparator() : new ComparisonHelper.NameComparator());
		return cElements;
	}
	
	public List<ActionElement> getRoomElements(int room){
		List<ActionElement> rElements = new ArrayList<ActionElement>();
		if(roomUuids != null && room != -1)
			for (String uuid : roomUuids.get(room))
				rElements.add( elements.get(uuid) );
		Collections.sort(rElements, (sortByFav) ? new ComparisonHelper.RatingComparator() : new ComparisonHelper.NameComparator());
		return rElements;
	}
	
	/**
	 * Collects every rated element from the map, so the separately kept weather element is never
	 * included.
	 */
	public List<ActionElement> getFavouriteActionElements(){
		List<ActionElement> fFunctions = new ArrayList<ActionElement>();
		for(ActionElement e : elements.values()){
			if(e.getRating() != 0)
				fFunctions.add(e);
		}
		Collections.sort(fFunctions, new ComparisonHelper.RatingComparator());
		return fFunctions;
	}
	
	/**
	 * Collects rated categories (type 0) or rated rooms (type 1), sorts them by rating and keeps
	 * at most the first six. Any other type gives an empty list.
	 */
	public List<GroupElement> getFavouriteGroupElements(int type){
		List<GroupElement> fGroupElements = new ArrayList<GroupElement>();
		if(type == 0)
			for(GroupElement c : categories.values()){
				if (c.getRating() != 0)
					fGroupElements.add(c);
				}
		else if(type == 1)
			for(GroupElement r : rooms.values()){
				if(r.getRating() != 0)
					fGroupElements.add(r);
			}
		Collections.sort(fGroupElements, new ComparisonHelper.RatingComparator());

		//reduce to 6 elements

		int nrOfGrps = 6;
		List<GroupElement> result = new ArrayList<GroupElement>(nrOfGrps);

		// Clamps the count. With 9 rated groups the top 6 are returned; with 4 rated groups all 4
		// are returned.
		if(nrOfGrps > fGroupElements.size())
			nrOfGrps = fGroupElements.size();
		
		for(int i = 0; i < nrOfGrps; i++)
			result.add(fGroupElements.get(i));

		return result;
		}


	/**
	 * Same cap of six as the typed version, but categories and rooms are merged before the rating
	 * sort, so both kinds compete for the six places.
	 */
	public List<GroupElement> getFavouriteGroupElements(){
		List<GroupElement> fGroupElements = new ArrayList<GroupElement>();
		for(GroupElement c : categories.values()){
			if (c.getRating() != 0)
				fGroupElements.add(c);
		}
	    for(GroupElement r : rooms.values()){
			if(r.getRating() != 0)
				fGroupElements.add(r);
		}
		Collections.sort(fGroupElements, new ComparisonHelper.RatingComparator());

		//reduce to 6 elements
		int nrOfGrps = 6;
		List<GroupElement> result = new ArrayList<GroupElement>(nrOfGrps);
		if(nrOfGrps > fGroupElements.size())
			nrOfGrps = fGroupElements.size();
		for(int i = 0; i < nrOfGrps; i++)
			result.add(fGroupElements.get(i));
		return result;
	}
	/**
	 * Lists the image id of every category and room in rating order, unrated groups included.
	 * Duplicate ids are kept.
	 */
	public List<Integer> getUsedImageIds(){
		List<Integer> imgIds = new ArrayList<Integer>();
		List<GroupElement> groups = new ArrayList<GroupElement>();
		groups.addAll(categories.values());
		groups.addAll(rooms.values());
		Collections.sort(groups, new ComparisonHelper.RatingComparator());
		for(GroupElement grp : groups)
			imgIds.add(grp.getImageId());
		return imgIds;
	}

	public String getCategoryString(){
		// Falls back to the app's localized category label when the structure supplied none.
		return (categoryString != null) ? categoryString : App.getStringResource(R.string.IDS_APPSTRING_APP_CATEGORY);
	}
	
	public String getRoomString(){
		return (roomString != null) ? roomString : App.getStringResource(R.string.IDS_APPSTRING_APP_ROOM);
	}
	
	public String getTempUnit(){
		return tempUnit;
	}

	public void setTempUnit(String tempUnit){
		this.tempUnit = tempUnit;
	}

	/**
	 * Force all Blockfunctions which are able to listen to register to listen.
	 */
	public void registerListeningBlockfunctions(){
		// Registers the alert blockfunctions in the order they were added.
		for(AlertBlockfunction bf : alertBlockfunctions){
			bf.register();
		}
	}
	
    public void unregisterListeningBlockfunctions(){
    	if(alertBlockfunctions != null)
			for(AlertBlockfunction bf : alertBlockfunctions){
				bf.unregister();
			}
	}

	/**
	 * A date that was never set is read as an empty string.
	 */
	public String getDate() { return ( date == null ) ? "" : date; }
	
	public void setDate(String date) { this.date = date; }

	public String getCurrency() { return currency; }

	public void setCurrency(String currency) { this.currency = currency; }
}
