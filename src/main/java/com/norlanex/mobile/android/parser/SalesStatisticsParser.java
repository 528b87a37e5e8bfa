/*
 * Reads a sales statistics XML reply with an XmlPullParser and builds a SalesStatisticsResponse
 * from it. parse walks the top-level events, collecting Error text attributes and creating one
 * SalesStatistics when SalesStat opens. For each TerritorySales, DailySale or SalesPlan element it
 * hands the shared parser to a private helper, which consumes that element through its own end tag
 * and returns a filled record. Element names are matched case-insensitively, and any failure
 * surfaces as a RuntimeException wrapping the cause.
 */
package com.norlanex.mobile.android.parser;

import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.DailySale;
import com.norlanex.webi.common.SalesPlan;
import com.norlanex.webi.common.SalesStatistics;
import com.norlanex.webi.common.SalesStatisticsResponse;
import com.norlanex.webi.common.TerritorySales;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SalesStatisticsParser {

    /**
     * The statistics object exists only after a SalesStat start tag, so a TerritorySales,
     * DailySale or SalesPlan element seen before it dereferences null; that NullPointerException,
     * like any XML or number error, is rethrown wrapped in a RuntimeException rather than recorded
     * as an error in the response.
     */
    public SalesStatisticsResponse parse(InputStream response) {
        SalesStatisticsResponse statisticsResponse = new SalesStatisticsResponse();
        SalesStatistics statistics = null;
        
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding tells the pull parser to detect the encoding from the stream itself.
            pullParser.setInput(response, null);
            int eventType = pullParser.getEventType();
            String name = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                
                // Text and document events have no name, so they get an empty string and match no
                // branch below.
                name = (pullParser.getName() != null) ? pullParser.getName() : "";
                
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                            // Errors do not stop parsing, so one reply can carry both errors and
                            // statistics.
                            if (name.equalsIgnoreCase("Error"))
                                statisticsResponse.addError(pullParser.getAttributeValue(null, "text"));
                            else if (name.equalsIgnoreCase("SalesStat"))
                                statistics = new SalesStatistics();
                            else if (name.equalsIgnoreCase("TerritorySales"))
                                statistics.addTerritorySales(parseTerritorySales(pullParser));
                            else if (name.equalsIgnoreCase("DailySale"))
                                statistics.addDailySale(parseDailySale(pullParser));
                            else if (name.equalsIgnoreCase("SalesPlan"))
                                statistics.addSalesPlan(parseSalesPlan(pullParser));
                        break;
                    case XmlPullParser.END_TAG:
                        // Returning here leaves the rest of the stream unread, so an Error element
                        // placed after the closing SalesStat tag is never collected.
                        if (name.equalsIgnoreCase("SalesStat")) {
                            statisticsResponse.setStatistics(statistics);
                            return statisticsResponse;
                        }
                        break;
                }
                // After a helper returns, the parser sits on that record's end tag, and this
                // next() steps past it.
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Reached only when the document ends without a closing SalesStat tag; setStatistics is
        // then never called and only errors are carried.
        return statisticsResponse;
    }

    // Empty numeric elements are treated as zero.
    private static String countOrZero(String count) {
        // Returning a string lets one guard feed both Integer.parseInt and Double.parseDouble;
        // non-empty text that is not a number, such as "12a", still throws NumberFormatException,
        // which parse wraps.
        return StringUtil.isEmpty(count) ? "0" : count;
    }

    /**
     * Expects the parser on a TerritorySales start tag and leaves it on the matching end tag;
     * child elements other than the five listed are skipped, and a missing child leaves that field
     * unset.
     */
    private TerritorySales parseTerritorySales(XmlPullParser pullParser) throws XmlPullParserException, IOException {
        TerritorySales record = new TerritorySales();
        // Starting at 0 with a null name makes the exit test fail on the first pass, before any
        // event has been read.
        int eventType = 0;
        String name = null;
        while(eventType != XmlPullParser.END_TAG || !"TerritorySales".equalsIgnoreCase(name)) {
            eventType = pullParser.next();
            name = (pullParser.getName() != null) ? pullParser.getName() : "";
            if (eventType == XmlPullParser.START_TAG) {
                // nextText consumes the child's text and stops on its end tag, but the loop test
                // still sees START_TAG, so it continues and the next next() moves past that end
                // tag. For example <ltdCount></ltdCount> yields "", which countOrZero turns into
                // 0.
                if (name.equalsIgnoreCase("product"))
                    record.setProduct(pullParser.nextText());
                else if (name.equalsIgnoreCase("ltdCount"))
                    record.setLtdCount(Integer.parseInt(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("rolling30DayCount"))
                    record.setRolling30DayCount(Integer.parseInt(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("rolling3MonthCount"))
                    record.setRolling3MonthCount(Integer.parseInt(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("rolling12MonthCount"))
                    record.setRolling12MonthCount(Integer.parseInt(countOrZero(pullParser.nextText())));
            }
        }
        return record;
    }
    
    /**
     * Same pattern as parseTerritorySales, ending on the DailySale end tag; reqDate is kept as raw
     * text with no date parsing, and only reqCount is numeric.
     */
    private DailySale parseDailySale(XmlPullParser pullParser) throws XmlPullParserException, IOException {
        DailySale record = new DailySale();
        int eventType = 0;
        String name = null;
        while(eventType != XmlPullParser.END_TAG || !"DailySale".equalsIgnoreCase(name)) {
            eventType = pullParser.next();
            name = (pullParser.getName() != null) ? pullParser.getName() : "";
            if (eventType == XmlPullParser.START_TAG) {
                if (name.equalsIgnoreCase("product"))
                    record.setProduct(pullParser.nextText());
                else if (name.equalsIgnoreCase("reqCount"))
                    record.setReqCount(Integer.parseInt(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("reqDate"))
                    record.setReqDate(pullParser.nextText());
            }
        }
        return record;
    }

    /**
     * Uses the same loop, ending on the SalesPlan end tag. In each of the breast, colon and
     * prostate groups, Plan, Potential and Qtd parse as int and Ads, Projected and SalesPerDay
     * parse as double, while term and year stay text; an empty double field also passes through
     * countOrZero, so <colonAds/> gives 0.0.
     */
    private SalesPlan parseSalesPlan(XmlPullParser pullParser) throws XmlPullParserException, IOException {
        SalesPlan record = new SalesPlan();
        int eventType = 0;
        String name = null;
        while(eventType != XmlPullParser.END_TAG || !"SalesPlan".equalsIgnoreCase(name)) {
            eventType = pullParser.next();
            name = (pullParser.getName() != null) ? pullParser.getName() : "";
            if (eventType == XmlPullParser.START_TAG) {
                if (name.equalsIgnoreCase("breastPlan"))
                    record.setBreastPlan(Integer.parseInt(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("breastPotential"))
                    record.setBreastPotential(Integer.parseInt(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("breastQtd"))
                    record.setBreastQtd(Integer.parseInt(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("breastAds"))
                    record.setBreastAds(Double.parseDouble(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("breastProjected"))
                    record.setBreastProjected(Double.parseDouble(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("breastSalesPerDay"))
                    record.setBreastSalesPerDay(Double.parseDouble(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("term"))
                    record.setTerm(pullParser.nextText());
                else if (name.equalsIgnoreCase("year"))
                    record.setYear(pullParser.nextText());
                else if (name.equalsIgnoreCase("colonPlan"))
                    record.setColonPlan(Integer.parseInt(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("colonPotential"))
                    record.setColonPotential(Integer.parseInt(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("colonQtd"))
                    record.setColonQtd(Integer.parseInt(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("colonAds"))
                    record.setColonAds(Double.parseDouble(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("colonProjected"))
                    record.setColonProjected(Double.parseDouble(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("colonSalesPerDay"))
                    record.setColonSalesPerDay(Double.parseDouble(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("prostatePlan"))
                    record.setProstatePlan(Integer.parseInt(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("prostatePotential"))
                    record.setProstatePotential(Integer.parseInt(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("prostateQtd"))
                    record.setProstateQtd(Integer.parseInt(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("prostateAds"))
                    record.setProstateAds(Double.parseDouble(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("prostateProjected"))
                    record.setProstateProjected(Double.parseDouble(countOrZero(pullParser.nextText())));
                else if (name.equalsIgnoreCase("prostateSalesPerDay"))
                    record.setProstateSalesPerDay(Double.parseDouble(countOrZero(pullParser.nextText())));
            }
        }
        return record;
    }
}
