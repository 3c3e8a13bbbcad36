/*
 * Each nested class only names its target in @Implements and adds nothing, so calls reach the real
 * TabActivity, TabHost and TabSpec code. They act only when listed as shadows.
 */
package com.valvaria.activity;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity and TabHost keep a TabHost that is never the content
 * and has no tab content, so a TabActivity finds none of its tabs' views. These empty shadows
 * (robolectric.properties) put the framework's own tab code back.
 */
public class RealTabs {
	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
