/*
 * Declares one public no-argument constructor and no fields or other methods.
 */
package com.sellalia.utils;

import java.util.ArrayList;

public class ListHolder {

	public ListHolder() {
		new ArrayList<>();
	}

}
