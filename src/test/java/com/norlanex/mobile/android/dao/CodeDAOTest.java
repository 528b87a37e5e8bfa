/*
 * Reads the state names from the code table and checks that there are 50 and that two known names
 * are among them.
 */
package com.norlanex.mobile.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CodeDAOTest {

	@Test
	public void listsTheStates() {
		List<String> states = CodeDAO.get().getStateNames(RuntimeEnvironment.getApplication());
		assertEquals(50, states.size());
		assertTrue(states.contains("Texas"));
		assertTrue(states.contains("New York"));
	}
}
