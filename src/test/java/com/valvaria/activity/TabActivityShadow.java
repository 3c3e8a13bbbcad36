package com.valvaria.activity;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Lets a TabActivity build its own tab host in its window: Robolectric's ShadowTabActivity hands
 * out a TabHost outside the window, so the bus search screen finds none of its views.
 */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {
}
