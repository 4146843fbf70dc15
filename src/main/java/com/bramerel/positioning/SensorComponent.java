/*
 * Sampling sensor engine base that passes its setup arguments through unchanged and makes
 * subclasses handle single long-valued updates.
 */
package com.bramerel.positioning;

import android.content.Context;

public abstract class SensorComponent extends SamplingSensorEngine {

	public SensorComponent(String name,
			ServiceRegistry manager,
			TaskScheduler scheduler,
			Context context,
			SensorType source) {
		super(name, manager, scheduler, context, source);
	}

	public abstract void onUpdate(long value);
}
