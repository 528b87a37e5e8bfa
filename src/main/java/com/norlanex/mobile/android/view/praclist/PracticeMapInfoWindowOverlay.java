/*
 * Draws a rounded info window above one practice's map point and turns taps on it into handler
 * messages. Each non-shadow draw lays out the practice name, an optional row with distance and
 * open requisition count, and the "Get Directions" and "Call Practice" link texts. The same draw
 * records the screen rectangles of the window and both links. onTap maps the tap to pixels and
 * tests it against those rectangles, so it relies on draw having run with shadow false at least
 * once first.
 */
package com.norlanex.mobile.android.view.praclist;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

import com.norlanex.webi.common.Practice;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class PracticeMapInfoWindowOverlay extends Overlay {
	
	/**
	 * Receives one message per tap, whose what field is one of the MSG_ID_ constants below.
	 */
	private Handler onSelectHandler;
	
	private GeoPoint location;
	/**
	 * Selecting the info window outside of the links
	 */
	public static final int MSG_ID_SELECTED_REQ = 1;
	
	/**
	 * Selecting the directions link
	 */
	public static final int MSG_ID_SELECTED_DIRECTION = 2;
	
	/**
	 * Selecting the call link
	 */
	public static final int MSG_ID_SELECTED_CALL = 3;
	
	/**
	 * Not selecting a valid link
	 */
	public static final int MSG_ID_UNSELECTED = 0;
	
	private Practice practice;
	private Paint innerPaint, borderPaint, textPaint;
	private static final int WINDOW_MIN_WIDTH = 250;
	private static final int WINDOW_MIN_HEIGHT = 55;
	
	/**
	 * Screen-pixel hit areas, rebuilt on every non-shadow draw, so they always match where the
	 * window was last drawn.
	 */
	private RectF infoWindowRect;
	private RectF callLinkRect;
	private RectF directionLinkRect;
	
	public PracticeMapInfoWindowOverlay(GeoPoint location, Practice practice, Handler onSelectHandler) {
		this.location = location;
		this.practice = practice;
		this.onSelectHandler = onSelectHandler;
	}
	
	/**
	 * The call link is tested first, then the directions link, then the whole window, so the first
	 * match wins. A zero-size rectangle at the tap point makes intersects a strict point-inside
	 * test. The tap is always consumed, and a miss still sends MSG_ID_UNSELECTED.
	 */
	public boolean onTap (GeoPoint p, MapView mapView) {
		int msgId = MSG_ID_UNSELECTED;
		
		Point onTapCoords = new Point();
		
		mapView.getProjection().toPixels(p, onTapCoords);
		
		if (callLinkRect.intersects(onTapCoords.x, onTapCoords.y, onTapCoords.x, onTapCoords.y)) {
			msgId = MSG_ID_SELECTED_CALL;
		} else if (directionLinkRect.intersects(onTapCoords.x, onTapCoords.y, onTapCoords.x, onTapCoords.y)) {
			msgId = MSG_ID_SELECTED_DIRECTION;
		} else if (infoWindowRect.intersects(onTapCoords.x, onTapCoords.y, onTapCoords.x, onTapCoords.y)) {
			msgId = MSG_ID_SELECTED_REQ;
		}
		
		Message msg = onSelectHandler.obtainMessage(msgId);
	    onSelectHandler.sendMessage(msg);		
		
		return true;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		
		Point locationCoords = new Point();
		
		mapView.getProjection().toPixels(location, locationCoords);
		
		if (!shadow) {
			textPaint = getTextPaint();
			textPaint.setTextSize(18);
			
			int x = 10;
			int y = 22;
			
			int linkHeight = 20;
			int colWidth = 100;
			int linkWidth = 100;
			int xPadding = 10;
			
			// Width is the measured name plus both margins, kept at least 250; a 180px name gives
			// 180 + 10 + 10 = 200, which becomes 250.
			int windowWidth = (int)textPaint.measureText(practice.getName()) + x + xPadding;
			if (windowWidth < WINDOW_MIN_WIDTH) {
				windowWidth = WINDOW_MIN_WIDTH;
			}
			
			// The height grows from 55 to 75 only when the optional distance/requisition row will
			// be drawn, using the same test as the row below.
			int windowHeight = WINDOW_MIN_HEIGHT;
			if (practice.getDistance() != null || practice.getOpenReqCount() > 0) {
				windowHeight += linkHeight;
			}
			
			infoWindowRect = new RectF(0, 0, windowWidth, windowHeight);
			
			// Center the window horizontally above the practice location
			int infowindowX = locationCoords.x - windowWidth / 2;
			// The window's bottom edge sits 10px above the point; with the point at (300,400),
			// width 250 and height 75, the window starts at (175,315).
			int infowindowY = locationCoords.y - windowHeight - 10;
			
			infoWindowRect.offset(infowindowX, infowindowY);
			canvas.drawRoundRect(infoWindowRect, 5, 5, getInnerPaint());
			canvas.drawRoundRect(infoWindowRect, 5, 5, getBorderPaint());
			
			canvas.drawText(practice.getName(), infowindowX + x, infowindowY + y, textPaint);
			
			y += linkHeight;
			textPaint.setTextSize(12);
			
			if (practice.getDistance() != null) {
				// The distance is kept as a string and parsed here, so a non-numeric value throws
				// NumberFormatException.
				canvas.drawText(String.format("%.1f miles away", Double.parseDouble(practice.getDistance())), infowindowX + x, infowindowY + y, textPaint);
				// The open requisition count, if any, follows one column further right.
				x += colWidth;
			}
			
			if (practice.getOpenReqCount() > 0) {
				canvas.drawText(String.format("%d open requisition(s)", practice.getOpenReqCount()), infowindowX + x, infowindowY + y, textPaint);
			}
			
			if (practice.getDistance() != null || practice.getOpenReqCount() > 0) {
				y += linkHeight;
				// the links start a new row at the left margin
				x = 10;
			}
			
			textPaint.setUnderlineText(true);
			textPaint.setARGB(255, 180, 180, 255);
			
			canvas.drawText("Get Directions", infowindowX + x, infowindowY + y, textPaint);
			// Each hit area runs from 5px left of the text to 85px right of its start, and from
			// 15px above the baseline to 10px below. With x=10 and y=62 that is (5,47,95,72)
			// before the window offset.
			directionLinkRect = new RectF(x - 5, y - 15, x + linkWidth - xPadding - 5, y + 10);
			directionLinkRect.offset(infowindowX, infowindowY);
			
			x += linkWidth;
			
			canvas.drawText("Call Practice", infowindowX + x, infowindowY + y, textPaint);
			callLinkRect = new RectF(x - 5, y - 15, x + linkWidth - xPadding - 5, y + 10);
			callLinkRect.offset(infowindowX, infowindowY);
			
			// textPaint is cached across draws, so underline and colour are restored here; the
			// next draw resets only the text size.
			textPaint.setUnderlineText(false);
			textPaint.setARGB(255, 255, 255, 255);
		}
	}	
	
	/**
	 * Each paint is built on first use and then reused on every draw.
	 */
	public Paint getInnerPaint() {
		if (innerPaint == null) {
			innerPaint = new Paint();
			innerPaint.setARGB(225, 75, 75, 75);
			innerPaint.setAntiAlias(true);
		}
		return innerPaint;
	}

	public Paint getBorderPaint() {
		if (borderPaint == null) {
			borderPaint = new Paint();
			borderPaint.setARGB(255, 255, 255, 255);
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(2);
		}
		return borderPaint;
	}
	
	public Paint getTextPaint() {
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setARGB(255, 255, 255, 255);
			textPaint.setTextSize(18);
			textPaint.setAntiAlias(true);
		}
		return textPaint;
	}
	
	public Practice getPractice() {
		return practice;
	}

	/**
	 * Replacing the practice changes what the next draw shows; the hit rectangles update only when
	 * that draw runs.
	 */
	public void setPractice(Practice practice) {
		this.practice = practice;
	}	

}
