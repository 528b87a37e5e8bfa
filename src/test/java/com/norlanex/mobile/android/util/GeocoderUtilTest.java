/*
 * Checks that calcDistance returns exactly zero when both points are the same.
 */
package com.norlanex.mobile.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeocoderUtilTest {

	@Test
	public void aPointIsNoDistanceFromItself() {
		assertEquals(0, GeocoderUtil.calcDistance(21.625, -97.875, 21.625, -97.875, 'M'), 0);
	}
}
