/*
 * Four version results: undefined, outdated, up to date, too new.
 */
package com.calrovik.app.enumeration;

public enum StructureParserVersionFlag {
    VersionUndefined,
    Outdated,
    UpToDate,
    TooNew
}
