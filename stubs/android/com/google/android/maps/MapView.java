/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Only the members the app uses.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: it draws its overlays at the pixels of a linear projection around its
 * centre (256 * 2^zoom pixels for 360 degrees, on both axes) and hands a tap to the overlays,
 * top-most first, until one takes it.
 */
public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setSatellite(boolean on) {
		// no tiles to switch
	}

	public void setBuiltInZoomControls(boolean on) {
		// no zoom controls drawn; zoom through the MapController
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		final GeoPoint centre = center;
		final int width = getWidth();
		final int height = getHeight();
		final double pixelsPerE6 = (256 << zoom) / 360E6;
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				out.x = width / 2 + (int) Math.round((in.getLongitudeE6() - centre.getLongitudeE6()) * pixelsPerE6);
				out.y = height / 2 - (int) Math.round((in.getLatitudeE6() - centre.getLatitudeE6()) * pixelsPerE6);
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				return new GeoPoint(centre.getLatitudeE6() - (int) Math.round((y - height / 2) / pixelsPerE6),
						centre.getLongitudeE6() + (int) Math.round((x - width / 2) / pixelsPerE6));
			}
		};
	}

	int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(21, zoomLevel));
		invalidate();
		return zoom;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * Every touch redraws the map (overlays added since show up); a finger lifted is a tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			List<Overlay> current = new ArrayList<Overlay>(overlays);
			for (int i = current.size() - 1; i >= 0; i--) {
				if (current.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		invalidate();
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
