/*
 * Four display styles: simple, inline, inline without indent, overview.
 */
package com.calrovik.app.enumeration;

public enum BlockfunctionDisplayType {
    Simple,
    Inline,
    InlineWithoutIndent,
    Overview,
}
