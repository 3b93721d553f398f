/*
 * Eleven function kinds, from slider and switch to digital variants.
 */
package com.calrovik.app.enumeration;

public enum FunctionType {
    Unknown,
    Slider,
    UpDown,
    LeftRight,
    InfoOnly,
    DigitalSeparator,
    Switch,
    Pushbutton,
    DigUpDown,
    DigLeftRight,
    DigInfoOnly
}
