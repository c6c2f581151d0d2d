/*
 * Handler bound to the constructing thread's looper that also stores a name.
 */
package com.uc.tudoo.common;

import android.os.Handler;

public class NamedHandler extends Handler {
	private String name;
	
	public NamedHandler(String name) {
		this.name = name;
	}
}
