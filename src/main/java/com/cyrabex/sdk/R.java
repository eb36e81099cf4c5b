package com.cyrabex.sdk;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the host's package, so the code needs no generated R.
 */
public class R {

	/**
	 * @param type a resource type such as "layout", "id" or "string"
	 * @return the resource id, or 0 when the package has no such resource
	 */
	public static int id(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
