/*
 * Checks the bonus calculator through Robolectric. Each test opens the sales statistics screen and
 * reaches the calculator from its options menu. It then types projected breast and colon sales,
 * recomputes with the Calc button or the keyboard's Done action, and compares the shown
 * percentages and dollar amounts. The plan's breast plan and potential set the PTP and penetration
 * figures, and one test changes them in the session before the calculator opens.
 */
package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.service.StubServer;
import com.norlanex.webi.common.SalesPlan;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The bonus calculator, opened from the options menu of the sales statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusCalculatorActivityTest {
	@Rule
	public StubServer server = new StubServer();

	private static String text(BonusCalculatorActivity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/**
	 * Only fills both projected-sales fields; nothing recomputes until the caller clicks Calc or
	 * sends Done.
	 */
	private static void enter(BonusCalculatorActivity act, int breast, int colon) {
		((EditText) act.findViewById(R.id.bonusBreastProjectedSalesValue)).setText(String.valueOf(breast));
		((EditText) act.findViewById(R.id.bonusColonProjectedSalesValue)).setText(String.valueOf(colon));
	}

	@Test
	public void thePlanGivesTheBonusAndCalcAndResetRecompute() {
		SalesStatisticsActivity stats = SalesStatisticsActivityTest.openSalesStatistics();
		SalesPlan plan = stats.getSession().getSalesStatistics().getStatistics().getSalesPlans().get(0);
		BonusCalculatorActivity act = RolScreens.fromMenu(stats, R.id.opMenuBonusCalculator);
		assertEquals(String.valueOf(plan.getBreastQtd()), text(act, R.id.bonusBreastQTDValue));
		assertEquals("20", text(act, R.id.bonusBreastSalesPlanValue));
		assertEquals("45", text(act, R.id.bonusBreastPotentialValue));
		String breast = text(act, R.id.bonusBreastProjectedSalesValue);
		int colon = (int) Math.round(plan.getColonProjected());
		assertEquals(String.valueOf(colon), text(act, R.id.bonusColonProjectedSalesValue));
		// With a breast plan of 20, PTP is the projected breast sales times 5; for example, 23
		// gives 115%.
		assertEquals(Math.round(Integer.parseInt(breast) * 5) + "%", text(act, R.id.bonusBreastProjectedPTPValue));
		// The colon bonus is the colon projection times $150 when the breast projection is at
		// least 20, and times $100 below that.
		assertEquals(String.format("$%,d", colon * (Integer.parseInt(breast) >= 20 ? 150 : 100)), text(act, R.id.bonusColonProjectedBonusValue));

		// Breast 23 against plan 20 and potential 45 gives PTP 115% and penetration 23/45, shown
		// as 51%. Colon 10 at $150 is $1,500, so $16,000 plus $1,500 plus no kicker makes $17,500.
		enter(act, 23, 10);
		act.findViewById(R.id.bonusBonusCalcButton).performClick();
		assertEquals("115%", text(act, R.id.bonusBreastProjectedPTPValue));
		assertEquals("51%", text(act, R.id.bonusBreastPenetrationValue));
		assertEquals("$16,000", text(act, R.id.bonusBreastProjectedBonusValue));
		assertEquals("$1,500", text(act, R.id.bonusColonProjectedBonusValue));
		assertEquals("$0", text(act, R.id.bonusKickerValue));
		assertEquals("$17,500", text(act, R.id.bonusTotalProjectedBonusValue));

		// Done on the colon field recomputes as Calc does: 17/20 is 85%, and colon 10 now earns
		// $100 each, so $3,000 of the $4,000 total comes from breast and kicker.
		enter(act, 17, 10);
		((EditText) act.findViewById(R.id.bonusColonProjectedSalesValue)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("85%", text(act, R.id.bonusBreastProjectedPTPValue));
		assertEquals("$4,000", text(act, R.id.bonusTotalProjectedBonusValue));

		// Reset puts back the projections the screen opened with, read before any typing.
		act.findViewById(R.id.bonusBonusResetButton).performClick();
		assertEquals(breast, text(act, R.id.bonusBreastProjectedSalesValue));
		assertEquals(String.valueOf(colon), text(act, R.id.bonusColonProjectedSalesValue));
	}

	/** The bonus in US dollars on a device set to British English. */
	@Test
	@Config(qualifiers = "en-rGB")
	public void dollarsOnADeviceInAnotherLanguage() {
		BonusCalculatorActivity act = RolScreens.fromMenu(SalesStatisticsActivityTest.openSalesStatistics(), R.id.opMenuBonusCalculator);
		enter(act, 23, 10);
		act.findViewById(R.id.bonusBonusCalcButton).performClick();
		// The amounts keep the dollar sign and comma grouping even though the device language is
		// British English.
		assertEquals("$16,000", text(act, R.id.bonusBreastProjectedBonusValue));
		assertEquals("$17,500", text(act, R.id.bonusTotalProjectedBonusValue));
	}

	/** Breast bands by whole PTP points and the penetration kicker, with a plan of 100. */
	@Test
	public void bonusBands() {
		SalesStatisticsActivity stats = SalesStatisticsActivityTest.openSalesStatistics();
		// The started intent is taken rather than followed, so the plan in its session can be set
		// to 100 and 140 before Screens.open builds the calculator from it.
		shadowOf((Activity) stats).clickMenuItem(R.id.opMenuBonusCalculator);
		Intent intent = Screens.nextStarted(stats);
		Session session = (Session) intent.getSerializableExtra("session");
		SalesPlan plan = session.getSalesStatistics().getStatistics().getSalesPlans().get(0);
		plan.setBreastPlan(100);
		plan.setBreastPotential(140);
		BonusCalculatorActivity act = Screens.open(BonusCalculatorActivity.class, session);
		// Each case is breast projection, breast bonus and kicker. With a plan of 100 the PTP
		// equals the projection, and penetration is the projection over 140: 100 gives 71% and a
		// $1,000 kicker, and 134 gives 96% and $2,500.
		int[][] cases = {{84, 0, 0}, {100, 9000, 1000}, {106, 11500, 1500}, {113, 15000, 2000}, {116, 16600, 2000}, {126, 22300, 2000}, {134, 24700, 2500}};
		for (int[] c : cases) {
			enter(act, c[0], 0);
			act.findViewById(R.id.bonusBonusCalcButton).performClick();
			assertEquals(c[0] + "%", text(act, R.id.bonusBreastProjectedPTPValue));
			assertEquals(String.format("$%,d", c[1]), text(act, R.id.bonusBreastProjectedBonusValue));
			assertEquals(String.format("$%,d", c[2]), text(act, R.id.bonusKickerValue));
		}
	}

	/** A comma-decimal device computes as well; an emptied field is refused with a message. */
	@Test
	public void commaLocaleComputesAndAnEmptiedFieldIsRefused() {
		SalesStatisticsActivity stats = SalesStatisticsActivityTest.openSalesStatistics();
		Locale locale = Locale.getDefault();
		// A German default locale uses a comma as decimal separator; whole numbers still compute
		// to the same 115%.
		Locale.setDefault(Locale.GERMANY);
		try {
			BonusCalculatorActivity act = RolScreens.fromMenu(stats, R.id.opMenuBonusCalculator);
			enter(act, 23, 10);
			act.findViewById(R.id.bonusBonusCalcButton).performClick();
			assertEquals("115%", text(act, R.id.bonusBreastProjectedPTPValue));

			((EditText) act.findViewById(R.id.bonusColonProjectedSalesValue)).setText("");
			act.findViewById(R.id.bonusBonusCalcButton).performClick();
			// The emptied colon field is refused with a toast, and the breast field keeps its
			// value.
			assertEquals("Enter the projected sales as whole numbers", Screens.toast());
			assertEquals("23", text(act, R.id.bonusBreastProjectedSalesValue));
		} finally {
			// Restores the default locale so later tests do not run under German.
			Locale.setDefault(locale);
		}
	}
}
