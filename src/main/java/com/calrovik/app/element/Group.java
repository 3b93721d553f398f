/*
 * Holds child elements in an ArrayList in insertion order. The copy constructor takes over the
 * children only when the source's exact class is Group, and the new list holds the same child
 * objects; any other source, subclasses included, starts with an empty list.
 */
package com.calrovik.app.element;

import java.util.ArrayList;
import java.util.List;

public class Group extends Element {

    private static final long serialVersionUID = 6914197360108639061L;
    private List<Element> elements;

    public Group() {
        elements = new ArrayList<Element>();
    }
    
    public Group(Element element) {
    	super(element);
    	if (element.getClass() == Group.class) {
    		elements = new ArrayList<Element>(((Group)element).elements);
    	} else {
    		elements = new ArrayList<Element>();
    	}
    }

    /**
     * Returns the live list, so changes the caller makes alter this group.
     */
    public List<Element> getElements() {
        return elements;
    }

    public Element getElement(int index) {
        return elements.get(index);
    }

    public int countElements() {
        return elements.size();
    }

    public void addElement(Element element) {
        elements.add(element);
    }
}
