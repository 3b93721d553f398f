/*
 * Four adapter modes: header, icons, grid, and undefined.
 */
package com.calrovik.app.enumeration;

public enum ElementAdapterMode {
    Header,
    Icons,
    Grid,
    Undefined
}
