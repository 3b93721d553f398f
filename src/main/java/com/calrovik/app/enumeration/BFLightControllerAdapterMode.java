/*
 * Four constants: first, middle, single and last adapter positions.
 */
package com.calrovik.app.enumeration;

public enum BFLightControllerAdapterMode {
    First,
    Middle,
    Single,
    Last
}
