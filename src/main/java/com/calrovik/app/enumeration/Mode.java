/*
 * Five modes: none, local, remote, and two local-remote combinations.
 */
package com.calrovik.app.enumeration;

public enum Mode {
    None,
    Local,
    Remote,
    LocalRemote,
    LocalOrRemote
}
