/*
 * Reads each entry of public.xml and checks two things: that the matching field of R holds the
 * listed hex id, and that the compiled resources give that id the same type and name.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-kept R.java, res/values/public.xml and the resources aapt compiled agree. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void everyResourceSitsAtItsRJavaId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String pub = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
		Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"([\\w.]+)\" id=\"0x(\\w+)\"").matcher(pub);
		int n = 0;
		while (m.find()) {
			// Dots in a resource name become underscores in the field name, e.g. a.b becomes field
			// a_b in the nested class R$type.
			Field f = Class.forName(R.class.getName() + "$" + m.group(1)).getField(m.group(2).replace('.', '_'));
			// The resource name is the message, so a failure names the entry that disagrees.
			assertEquals(m.group(2), Integer.parseInt(m.group(3), 16), f.getInt(null));
			assertEquals("com.valvaria.activity:" + m.group(1) + "/" + m.group(2), res.getResourceName(f.getInt(null)));
			n++;
		}
		// The count guards against a pattern that matches nothing, which would pass silently.
		assertTrue(n > 400);
	}
}
