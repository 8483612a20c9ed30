/*
 * Holds static switches for the pepper library. The debug switch asks Application.DEBUG() at each
 * call and is not a fixed constant.
 */
package com.zalroto.android.pepper;

import pepper.android.app.Application;

/**
 * Switches of the pepper library.
 */
public class Defines {

	private Defines() {}

	/**
	 * Verbose and debug logging of the library: on in debuggable builds only.
	 */
	public static boolean pepper_debug() {
		return Application.DEBUG();
	}

}
