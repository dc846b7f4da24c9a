package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Intent;

/**
 * An action queued in MXEventManager and run against an activity. mIntent is null when the
 * no-argument constructor is used.
 */
public abstract class MXEventRunnable {
	protected final Intent mIntent;

	public MXEventRunnable() {
		this(null);
	}

	public MXEventRunnable(Intent intent) {
		mIntent = intent;
	}

	/**
	 * Returns true by default. Sub-class may override this
	 *
	 * @return true if the provided activity is interested in this event
	 */
	public boolean accept(Activity curActivity) {
		return true;
	}

	/**
	 * Process the event. Sub-class must implement this
	 */
	public abstract void run(Activity curActivity);

}
