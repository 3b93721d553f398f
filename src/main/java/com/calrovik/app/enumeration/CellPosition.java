/*
 * Four cell positions: first, last, between, or only cell.
 */
package com.calrovik.app.enumeration;

public enum CellPosition {
    First,
    Last,
    Between,
    Only
}
