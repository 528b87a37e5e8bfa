/*
 * Runs SalesStatisticsParser on XML reply strings and checks the SalesStatistics object built from
 * the SalesStat element. TerritorySales, DailySale and SalesPlan elements each add one entry to
 * their own list, in reply order, and empty numeric elements read as 0. A reply holding only an
 * Error element fills the error list and leaves the statistics null.
 */
package com.norlanex.mobile.android.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlanex.webi.common.DailySale;
import com.norlanex.webi.common.SalesPlan;
import com.norlanex.webi.common.SalesStatistics;
import com.norlanex.webi.common.SalesStatisticsResponse;
import com.norlanex.webi.common.TerritorySales;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** /salesStats replies. */
@RunWith(RobolectricTestRunner.class)
public class SalesStatisticsParserTest {

	@Test
	public void statisticsForChartsCalendarAndBonus() {
		// The DailySale product contains a slash and comes back unchanged. The empty
		// rolling3MonthCount and colonSalesPerDay elements read as 0.
		SalesStatisticsResponse r = new SalesStatisticsParser().parse(Reply.of("<Response><SalesStat>"
				+ "<TerritorySales><product>Breast</product><ltdCount>40</ltdCount>"
				+ "<rolling3MonthCount></rolling3MonthCount></TerritorySales>"
				+ "<DailySale><product>MMR/Colon Seq</product><reqCount>2</reqCount><reqDate>2012-03-05</reqDate></DailySale>"
				+ "<DailySale><product>Breast</product><reqCount>1</reqCount><reqDate>2012-03-06</reqDate></DailySale>"
				+ "<SalesPlan><term>Q1</term><year>2012</year><breastPlan>100</breastPlan>"
				+ "<breastQtd>40</breastQtd><breastAds>0.8</breastAds><breastProjected>72.5</breastProjected><colonPlan>50</colonPlan><colonSalesPerDay></colonSalesPerDay></SalesPlan>"
				+ "</SalesStat></Response>"));
		assertTrue(r.getErrors().isEmpty());
		SalesStatistics stats = r.getStatistics();
		TerritorySales t = stats.getTerritorySales().get(0);
		assertEquals("Breast", t.getProduct());
		assertEquals(40, t.getLtdCount());
		assertEquals(0, t.getRolling3MonthCount());
		assertEquals(2, stats.getDailySales().size());
		DailySale d = stats.getDailySales().get(0);
		assertEquals("MMR/Colon Seq", d.getProduct());
		assertEquals(2, d.getReqCount());
		assertEquals("2012-03-05", d.getReqDate());
		SalesPlan p = stats.getSalesPlans().get(0);
		assertEquals("Q1", p.getTerm());
		assertEquals(100, p.getBreastPlan());
		assertEquals(40, p.getBreastQtd());
		// breastAds and breastProjected are fractional and are compared exactly, with zero
		// tolerance. The plan and quarter-to-date figures are ints.
		assertEquals(0.8, p.getBreastAds(), 0);
		assertEquals(72.5, p.getBreastProjected(), 0);
		assertEquals(50, p.getColonPlan());
		assertEquals(0, p.getColonSalesPerDay(), 0);
	}

	@Test
	public void errorBeforeStatistics() {
		SalesStatisticsResponse r = new SalesStatisticsParser().parse(Reply.of(
				"<Response><Error text=\"Unknown ROL\"/></Response>"));
		assertEquals(Arrays.asList("Unknown ROL"), r.getErrors());
		// No SalesStat element came, so getStatistics stays null.
		assertNull(r.getStatistics());
	}
}
