/*
 * Taps the map at level-0 points through OnMap.tapAt and reads the bubble, which is the parent
 * view of bubbleName. A stop is tapped just above its point, where its icon stands, and shows its
 * name without the check-in button. A tap inside a building's outline shows its name with that
 * button. Taps run in order, each one replacing the bubble's content, and a tap away from both
 * hides the bubble again.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: a tap on a bus stop or a place of the map's hot data shows its bubble. */
@RunWith(RobolectricTestRunner.class)
public class MapBubbleTest {
	@Test
	public void tapShowsTheBubble() throws Exception {
		Phone phone = new Phone();
		MapShowActivity map = phone.toMap(null);
		View bubble = (View) map.findViewById(R.id.bubbleName).getParent();
		assertEquals(View.INVISIBLE, bubble.getVisibility());

		// the stop 文化广场 (level-0 19950,25300): its icon stands on the point
		OnMap.tapAt(phone, 19950, 25300 - 8);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("文化广场", ((TextView) map.findViewById(R.id.bubbleName)).getText().toString());
		assertEquals(View.INVISIBLE, map.findViewById(R.id.checkIn).getVisibility());

		// the building 西湖文化广场 (20010,25180): its outline around the point; a place can be checked in
		OnMap.tapAt(phone, 20010, 25180);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("西湖文化广场", ((TextView) map.findViewById(R.id.bubbleName)).getText().toString());
		assertEquals(View.VISIBLE, map.findViewById(R.id.checkIn).getVisibility());

		// a tap beside them hides it
		OnMap.tapAt(phone, 20400, 25900);
		assertEquals(View.INVISIBLE, bubble.getVisibility());
	}
}
