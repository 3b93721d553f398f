/*
 * Common type for responses that are identified by a string from getId, which MSMessage fills from
 * the parsed control field.
 */
package com.calrovik.app.state.Response;

public interface MSResponse {

	public String getId();

}
