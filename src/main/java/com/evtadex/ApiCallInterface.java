package com.evtadex;

/**
 * Hears the outcome of an ApiConnection call: the reply's body, or null when the call failed, or
 * that no network is available.
 */
public interface ApiCallInterface
{
	/**
	 * data is null when the call failed, so callers must check it before parsing.
	 */
	void response(String data);

	void isNetWorkAvailable(boolean available);
}
