/*
 * Two view orientations: up-down and left-right.
 */
package com.calrovik.app.enumeration;

public enum IDViewType {
    UpDown,
    LeftRight
}
