/*
 * Five read kinds: unspecified, message, binary, file, event.
 */
package com.calrovik.app.enumeration;

public enum LoxWebSocketReadType {
    UnspecifiedRead,
    MessageRead,
    BinaryRead,
    FileRead,
    EventRead
}
