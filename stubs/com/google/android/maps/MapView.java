// Stand-in for the Google Maps v1 add-on's MapView (a small working replacement; the real SDK is not available).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on's MapView: a plain view without map tiles. It keeps a
 * center (microdegrees) and a zoom level and projects linearly: at zoom level z the 360 degrees of
 * longitude are 256 * 2^z pixels wide, and a degree of latitude is as many pixels as a degree of
 * longitude. It draws a background with a grid of degree lines, then its overlays (shadow pass,
 * then normal pass), pans with one finger, and hands touches and taps to its overlays, topmost
 * first. With built-in zoom controls, a touch (or displayZoomControls) shows zoom buttons at the
 * bottom; when the ZoomButtonsController it hands out is set to auto-dismiss, they hide again after
 * a few seconds.
 */
public class MapView extends FrameLayout {

    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    private static final float WORLD_PIXELS_AT_ZOOM_0 = 256f;
    private static final long ZOOM_CONTROLS_TIMEOUT_MS = 3000;
    /** Length of one degree of longitude at the equator. */
    private static final float METERS_PER_DEGREE = 40075016.686f / 360f;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final Paint mGridPaint = new Paint();
    private final int mTouchSlop;

    private int mCenterLatE6;
    private int mCenterLonE6;
    private int mZoom = MIN_ZOOM;
    /** Span asked for by zoomToSpan before the view had a size; -1 when none is waiting. */
    private int mPendingLatSpanE6 = -1;
    private int mPendingLonSpanE6 = -1;

    private boolean mBuiltInZoomControls;
    private ZoomButtonsController mZoomButtonsController;
    private ZoomControls mZoomControls;
    private final Runnable mHideZoomControls = new Runnable() {
        @Override
        public void run() {
            if (mZoomControls != null) {
                mZoomControls.setVisibility(View.GONE);
            }
        }
    };

    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;
    private boolean mMultiTouch;

    private final Projection mProjection = new Projection() {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            float ppd = pixelsPerDegree();
            // Latitude maps linearly to y here, unlike the add-on's Mercator projection, where a
            // degree of latitude grows taller away from the equator, so points far from the
            // equator land elsewhere than on a real map.
            out.x = Math.round(getWidth() / 2f + (in.getLongitudeE6() - mCenterLonE6) / 1E6f * ppd);
            out.y = Math.round(getHeight() / 2f - (in.getLatitudeE6() - mCenterLatE6) / 1E6f * ppd);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            float ppd = pixelsPerDegree();
            int lon = mCenterLonE6 + Math.round((x - getWidth() / 2f) / ppd * 1E6f);
            int lat = mCenterLatE6 - Math.round((y - getHeight() / 2f) / ppd * 1E6f);
            return new GeoPoint(lat, lon);
        }

        @Override
        public float metersToEquatorPixels(float meters) {
            return meters / METERS_PER_DEGREE * pixelsPerDegree();
        }
    };

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No API key is needed and the context is not checked here, unlike the add-on, which throws
     * when a MapView is created outside a MapActivity.
     */
    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGridPaint.setColor(Color.rgb(190, 200, 190));
        mGridPaint.setStrokeWidth(1);
        setWillNotDraw(false);
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public MapController getController() {
        return mController;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public GeoPoint getMapCenter() {
        return new GeoPoint(mCenterLatE6, mCenterLonE6);
    }

    public int getZoomLevel() {
        return mZoom;
    }

    /** Visible latitude span in microdegrees (0 before the view has a size). */
    public int getLatitudeSpan() {
        return Math.round(getHeight() / pixelsPerDegree() * 1E6f);
    }

    /** Visible longitude span in microdegrees (0 before the view has a size). */
    public int getLongitudeSpan() {
        return Math.round(getWidth() / pixelsPerDegree() * 1E6f);
    }

    public void setBuiltInZoomControls(boolean on) {
        mBuiltInZoomControls = on;
        if (on && mZoomControls == null) {
            mZoomControls = new ZoomControls(getContext());
            mZoomControls.setVisibility(View.GONE);
            mZoomControls.setOnZoomInClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setZoom(mZoom + 1);
                    displayZoomControls(false);
                }
            });
            mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setZoom(mZoom - 1);
                    displayZoomControls(false);
                }
            });
            addView(mZoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            updateZoomButtons();
        } else if (!on && mZoomControls != null) {
            removeCallbacks(mHideZoomControls);
            mZoomControls.setVisibility(View.GONE);
        }
    }

    /** Holds the zoom buttons' settings; auto-dismiss is read from it. */
    public ZoomButtonsController getZoomButtonsController() {
        // This controller is never shown here, and the buttons on screen are a ZoomControls child;
        // in the add-on, this controller shows the built-in zoom buttons itself.
        if (mZoomButtonsController == null) {
            mZoomButtonsController = new ZoomButtonsController(this);
        }
        return mZoomButtonsController;
    }

    /** Shows the built-in zoom buttons, if they are switched on. */
    public void displayZoomControls(boolean takeFocus) {
        if (!mBuiltInZoomControls) {
            return;
        }
        mZoomControls.setVisibility(View.VISIBLE);
        if (takeFocus) {
            mZoomControls.requestFocus();
        }
        removeCallbacks(mHideZoomControls);
        if (getZoomButtonsController().isAutoDismissed()) {
            postDelayed(mHideZoomControls, ZOOM_CONTROLS_TIMEOUT_MS);
        }
    }

    void setCenter(GeoPoint point) {
        mCenterLatE6 = Math.max(-90000000, Math.min(90000000, point.getLatitudeE6()));
        mCenterLonE6 = point.getLongitudeE6();
        invalidate();
    }

    int setZoom(int zoomLevel) {
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
        updateZoomButtons();
        invalidate();
        return mZoom;
    }

    void zoomToSpan(int latSpanE6, int lonSpanE6) {
        if (getWidth() == 0 || getHeight() == 0) {
            mPendingLatSpanE6 = latSpanE6;
            mPendingLonSpanE6 = lonSpanE6;
            return;
        }
        int zoom = MAX_ZOOM;
        while (zoom > MIN_ZOOM
                && (Math.abs(latSpanE6) / 1E6f * pixelsPerDegree(zoom) > getHeight()
                || Math.abs(lonSpanE6) / 1E6f * pixelsPerDegree(zoom) > getWidth())) {
            zoom--;
        }
        setZoom(zoom);
    }

    private float pixelsPerDegree() {
        return pixelsPerDegree(mZoom);
    }

    private static float pixelsPerDegree(int zoom) {
        return WORLD_PIXELS_AT_ZOOM_0 * (1 << zoom) / 360f;
    }

    private void updateZoomButtons() {
        if (mZoomControls != null) {
            mZoomControls.setIsZoomInEnabled(mZoom < MAX_ZOOM);
            mZoomControls.setIsZoomOutEnabled(mZoom > MIN_ZOOM);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && mPendingLatSpanE6 >= 0) {
            int lat = mPendingLatSpanE6;
            int lon = mPendingLonSpanE6;
            mPendingLatSpanE6 = -1;
            mPendingLonSpanE6 = -1;
            zoomToSpan(lat, lon);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mHideZoomControls);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(232, 236, 226));
        drawGrid(canvas);
        // A copy, so an overlay may change the list while it is drawn.
        List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, true);
        }
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
    }

    /** Lines every 10^k degrees, with k chosen so that the lines are at least 64 pixels apart. */
    private void drawGrid(Canvas canvas) {
        float ppd = pixelsPerDegree();
        double step = Math.pow(10, Math.ceil(Math.log10(64 / ppd)));
        GeoPoint topLeft = mProjection.fromPixels(0, 0);
        GeoPoint bottomRight = mProjection.fromPixels(getWidth(), getHeight());
        Point p = new Point();
        for (double lon = Math.floor(topLeft.getLongitudeE6() / 1E6 / step) * step;
                lon <= bottomRight.getLongitudeE6() / 1E6; lon += step) {
            mProjection.toPixels(new GeoPoint(0, (int) Math.round(lon * 1E6)), p);
            canvas.drawLine(p.x, 0, p.x, getHeight(), mGridPaint);
        }
        for (double lat = Math.floor(bottomRight.getLatitudeE6() / 1E6 / step) * step;
                lat <= topLeft.getLatitudeE6() / 1E6; lat += step) {
            mProjection.toPixels(new GeoPoint((int) Math.round(lat * 1E6), 0), p);
            canvas.drawLine(0, p.y, getWidth(), p.y, mGridPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            displayZoomControls(false);
        }
        for (int i = mOverlays.size() - 1; i >= 0; i--) {
            if (mOverlays.get(i).onTouchEvent(event, this)) {
                return true;
            }
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mDragging = false;
                mMultiTouch = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                mMultiTouch = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mMultiTouch) {
                    if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                        mDragging = true;
                    }
                    if (mDragging) {
                        // The map follows the finger: moving it right shows what lies to the west.
                        float ppd = pixelsPerDegree();
                        mCenterLonE6 -= Math.round((x - mLastX) / ppd * 1E6f);
                        mCenterLatE6 += Math.round((y - mLastY) / ppd * 1E6f);
                        mCenterLatE6 = Math.max(-90000000, Math.min(90000000, mCenterLatE6));
                        invalidate();
                    }
                }
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging && !mMultiTouch) {
                    performClick();
                    GeoPoint p = mProjection.fromPixels(Math.round(x), Math.round(y));
                    for (int i = mOverlays.size() - 1; i >= 0; i--) {
                        if (mOverlays.get(i).onTap(p, this)) {
                            invalidate();
                            break;
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
