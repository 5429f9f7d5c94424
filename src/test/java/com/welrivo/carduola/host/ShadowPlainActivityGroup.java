package com.welrivo.carduola.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host quirk: Robolectric's own ShadowActivityGroup answers getCurrentActivity() with null; this
 * shadow replaces it so the real one (the local activity manager's) runs.
 */
@Implements(ActivityGroup.class)
public class ShadowPlainActivityGroup extends ShadowActivity {
}
