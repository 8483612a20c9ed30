// Stand-in for Play Services maps' GoogleMap (a small working replacement; the real SDK is not available).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Services maps' GoogleMap: a map without tiles on a plain view. It keeps a
 * camera (target and zoom), markers and circles, and projects linearly: at zoom z the 360 degrees
 * of longitude are 256 * 2^z pixels wide and a degree of latitude is as many pixels as a degree of
 * longitude. It draws circles (as the ellipses a circle of that many meters is in this
 * projection) and then markers, pans with one finger, and hands a tap on a marker to the marker
 * click listener; when that does not consume it, the camera moves to the marker. Camera changes
 * (moves, pans, the view's first size) reach the camera change listener afterwards, on the main
 * thread.
 */
public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final double METERS_PER_DEGREE = 40075016.686 / 360.0;
    private static final float DEFAULT_MARKER_RADIUS = 12f;

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<CircleOptions> mCircles = new ArrayList<CircleOptions>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mNotifyCameraChange = new Runnable() {
        @Override
        public void run() {
            if (mCameraChangeListener != null) {
                mCameraChangeListener.onCameraChange(getCameraPosition());
            }
        }
    };

    private double mTargetLat;
    private double mTargetLon;
    private float mZoom = MIN_ZOOM;
    private OnCameraChangeListener mCameraChangeListener;
    private OnMarkerClickListener mMarkerClickListener;
    private MapSurface mSurface;

    GoogleMap() {
    }

    View createView(Context context) {
        mSurface = new MapSurface(context);
        return mSurface;
    }

    void releaseView() {
        mSurface = null;
        mHandler.removeCallbacks(mNotifyCameraChange);
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        redraw();
        return marker;
    }

    /**
     * Nothing is returned here. Play Services returns a Circle that can be changed or removed
     * later.
     */
    public final void addCircle(CircleOptions options) {
        mCircles.add(options);
        redraw();
    }

    /** Removes all markers and circles. */
    public final void clear() {
        mMarkers.clear();
        mCircles.clear();
        redraw();
    }

    public final CameraPosition getCameraPosition() {
        return new CameraPosition(new LatLng(mTargetLat, mTargetLon), mZoom);
    }

    /**
     * Moves the camera at once (the stand-in does not animate); the camera change listener hears
     * of it afterwards.
     *
     * @throws IllegalStateException while the map's view has no size yet
     */
    public final void animateCamera(CameraUpdate update) {
        int width = mSurface == null ? 0 : mSurface.getWidth();
        int height = mSurface == null ? 0 : mSurface.getHeight();
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        LatLngBounds bounds = update.bounds;
        LatLng center = bounds.getCenter();
        double lonSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lonSpan < 0) {
            lonSpan += 360;
        }
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double fitWidth = Math.max(1, width - 2 * update.padding);
        double fitHeight = Math.max(1, height - 2 * update.padding);
        // Pixels per degree at which the box fits, then the zoom whose scale gives at most that many.
        double pixelsPerDegree = Math.min(lonSpan > 0 ? fitWidth / lonSpan : Double.MAX_VALUE,
                latSpan > 0 ? fitHeight / latSpan : Double.MAX_VALUE);
        float zoom = (float) (Math.log(pixelsPerDegree * 360.0 / 256.0) / Math.log(2));
        moveTo(center.latitude, center.longitude, zoom);
    }

    /** What the view shows now; an empty box at the target while the view has no size. */
    public final Projection getProjection() {
        int width = mSurface == null ? 0 : mSurface.getWidth();
        int height = mSurface == null ? 0 : mSurface.getHeight();
        LatLng southwest = fromScreen(0, height, width, height);
        LatLng northeast = fromScreen(width, 0, width, height);
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    private void moveTo(double lat, double lon, float zoom) {
        LatLng target = new LatLng(lat, lon);
        mTargetLat = target.latitude;
        mTargetLon = target.longitude;
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        redraw();
        notifyCameraChange();
    }

    private void notifyCameraChange() {
        mHandler.removeCallbacks(mNotifyCameraChange);
        mHandler.post(mNotifyCameraChange);
    }

    private void redraw() {
        if (mSurface != null) {
            mSurface.postInvalidate();
        }
    }

    private double pixelsPerDegree() {
        return 256.0 * Math.pow(2, mZoom) / 360.0;
    }

    private PointF toScreen(LatLng point, int width, int height) {
        double ppd = pixelsPerDegree();
        double dLon = point.longitude - mTargetLon;
        if (dLon > 180) {
            dLon -= 360;
        } else if (dLon < -180) {
            dLon += 360;
        }
        return new PointF((float) (width / 2.0 + dLon * ppd),
                (float) (height / 2.0 - (point.latitude - mTargetLat) * ppd));
    }

    private LatLng fromScreen(float x, float y, int width, int height) {
        double ppd = pixelsPerDegree();
        return new LatLng(mTargetLat - (y - height / 2.0) / ppd, mTargetLon + (x - width / 2.0) / ppd);
    }

    /** Screen box of a marker's image (or of the default dot). */
    private RectF markerRect(Marker marker, int width, int height) {
        MarkerOptions options = marker.getOptions();
        PointF p = toScreen(options.getPosition(), width, height);
        Bitmap bitmap = options.getIcon() == null ? null : options.getIcon().getBitmap();
        float w = bitmap == null ? 2 * DEFAULT_MARKER_RADIUS : bitmap.getWidth();
        float h = bitmap == null ? 2 * DEFAULT_MARKER_RADIUS : bitmap.getHeight();
        float left = p.x - options.getAnchorU() * w;
        float top = p.y - options.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }

    private class MapSurface extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mTouchSlop;
        private float mDownX, mDownY, mLastX, mLastY;
        private boolean mDragging;
        private boolean mMultiTouch;

        MapSurface(Context context) {
            super(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (w > 0 && h > 0) {
                notifyCameraChange();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            canvas.drawColor(Color.rgb(232, 236, 226));
            for (CircleOptions circle : mCircles) {
                PointF c = toScreen(circle.getCenter(), width, height);
                double ppd = pixelsPerDegree();
                float ry = (float) (circle.getRadius() / METERS_PER_DEGREE * ppd);
                float rx = (float) (ry / Math.max(0.01, Math.cos(Math.toRadians(circle.getCenter().latitude))));
                RectF oval = new RectF(c.x - rx, c.y - ry, c.x + rx, c.y + ry);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(circle.getFillColor());
                canvas.drawOval(oval, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(circle.getStrokeWidth());
                mPaint.setColor(circle.getStrokeColor());
                canvas.drawOval(oval, mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            for (Marker marker : mMarkers) {
                RectF rect = markerRect(marker, width, height);
                Bitmap bitmap = marker.getOptions().getIcon() == null ? null
                        : marker.getOptions().getIcon().getBitmap();
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, rect.left, rect.top, null);
                } else {
                    mPaint.setColor(Color.RED);
                    // Without an icon, a plain red dot is drawn rather than Play Services' default
                    // marker pin.
                    canvas.drawCircle(rect.centerX(), rect.centerY(), DEFAULT_MARKER_RADIUS, mPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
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
                    // A second finger only cancels the pan and the tap. There is no pinch or
                    // double-tap zoom, although Play Services' map has both by default.
                    mMultiTouch = true;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!mMultiTouch) {
                        if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                            mDragging = true;
                        }
                        if (mDragging) {
                            double ppd = pixelsPerDegree();
                            LatLng target = new LatLng(mTargetLat + (y - mLastY) / ppd,
                                    mTargetLon - (x - mLastX) / ppd);
                            mTargetLat = target.latitude;
                            mTargetLon = target.longitude;
                            invalidate();
                        }
                    }
                    mLastX = x;
                    mLastY = y;
                    return true;
                case MotionEvent.ACTION_UP:
                    if (mDragging) {
                        notifyCameraChange();
                    } else if (!mMultiTouch) {
                        tap(x, y);
                    }
                    return true;
                default:
                    return true;
            }
        }

        /** The topmost (last added) marker under the tap gets it. */
        private void tap(float x, float y) {
            for (int i = mMarkers.size() - 1; i >= 0; i--) {
                Marker marker = mMarkers.get(i);
                if (markerRect(marker, getWidth(), getHeight()).contains(x, y)) {
                    boolean consumed = mMarkerClickListener != null
                            && mMarkerClickListener.onMarkerClick(marker);
                    if (!consumed) {
                        LatLng position = marker.getPosition();
                        // Only the camera moves here. Play Services' default also opens the
                        // marker's info window.
                        moveTo(position.latitude, position.longitude, mZoom);
                    }
                    return;
                }
            }
        }
    }
}
