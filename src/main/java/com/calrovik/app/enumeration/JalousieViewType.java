/*
 * Three jalousie view sizes: large, small, undefined.
 */
package com.calrovik.app.enumeration;

public enum JalousieViewType {
    Large,
    Small,
    Undefined
}
