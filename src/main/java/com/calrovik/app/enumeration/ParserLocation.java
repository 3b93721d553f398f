/*
 * Seven parser locations, from root through room and category to undefined.
 */
package com.calrovik.app.enumeration;

public enum ParserLocation {
    Root,
    Function,
    Blockfunction,
    Room,
    Category,
    Image,
    Undefined
}
