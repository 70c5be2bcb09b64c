/*
 * Test helper that can't be instantiated; allowActivityGroup swaps the sandbox feature flags for a
 * fake with one flag off.
 */
package com.bridevex;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.util.ReflectionHelpers;

/** Host-side setup of Robolectric (SDK 35) that the app's screens need. */
public final class Host {

	private Host() {
	}

	/** ActivityGroup/LocalActivityManager (MainActivity's tabs) throw on SDK 35 unless this flag is off. */
	public static void allowActivityGroup() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Replacing the static field makes Flags read the fake, so reads after this call see the
		// flag off; it must run before such an activity starts.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}
}
