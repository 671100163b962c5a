package com.tnkfactory.ad.addon;

import static org.junit.Assert.assertArrayEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentifierTest {
	@Test
	public void noIdentifierCanBeReadWhileTheLookupNamesStayHidden() {
		// the names the lookups call are hidden in the code and not restored, so both values are null
		assertArrayEquals(new String[] { null, null }, Identifier.id(RuntimeEnvironment.getApplication()));
	}
}
