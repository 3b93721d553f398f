/*
 * Streams intercom video frames onto a SurfaceView on a background thread, and replaces the
 * picture with an error text when something fails. setSource checks the source and picks the
 * aspect ratio. playPauseVideo(true) then starts a PlayerThread through startVideo; that thread
 * opens the stream and keeps reading and drawing bitmaps while mRun and surfaceDone hold. The UI
 * thread, the surface callbacks and the player thread share the volatile flags, the thread
 * reference and the display size. stopVideo only clears mRun, so the thread leaves its loop and
 * closes the stream itself. Every error goes through showError, which updates the views on the UI
 * thread, switches to a 2:1 box and notifies the listener.
 */
package com.calrovik.app.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.element.Intercom.IntercomInputStream;
import com.calrovik.app.element.Intercom.IntercomVideoInfo;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;

/**
 * This view is used to display the video of the Intercom
 */
public class IntercomVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {

    /**
     * Lets the host react to failures; showError calls it on the UI thread with the same string
     * resource id it puts in the error text.
     */
    public interface VideoListener {
        /**
         * Is called whenever a video error occurs
         *
         * @param resourceId
         *         the message to display
         */
        public void onVideoError(int resourceId);
    }

    /**
     * The normal aspect ratio of this view (W / H)
     */
    private static final float ASP_RATIO_NORMAL = 1.3333334f;

    /**
     * The aspect ratio of this view while an error is shown
     */
    private static final float ASP_RATIO_ERROR = 2f; // Width is double of height

    /**
     * Width-to-height ratio used by onMeasure; setSource sets it and showError switches it to
     * ASP_RATIO_ERROR.
     */
    private float aspRatio;

    private VideoListener mListener;

    private SurfaceView mCanvas;
    private TextView txtError;

    /**
     * Loop condition of the player thread; set just before a thread starts, and cleared by
     * stopVideo or a failed open so the loop ends on its next check.
     */
    private volatile boolean mRun = false;
    /**
     * The loop also ends when this field no longer points to the running thread, so a thread
     * started later by startVideo takes over from an older one.
     */
    private volatile PlayerThread thread;

    /**
     * Size used to place frames; onMeasure writes the measured size and setSurfaceSize overwrites
     * it with the surface size.
     */
    private volatile int dispWidth;
    private volatile int dispHeight;
    protected volatile IntercomVideoInfo vidInfo;
    /**
     * Gates frame reading: set on surface creation and on play, cleared on surface destruction and
     * on pause; while it is false the loop reads no frames.
     */
    private volatile boolean surfaceDone = false;

    public IntercomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public IntercomVideoPlayer(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Starts initializing this view
     */
    private void initialize(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout's children directly, which is why
        // the findViewById calls below can find them.
        inflater.inflate(R.layout.intercom_video_player, this);

        txtError = (TextView) findViewById(R.id.intercom_video_errormessage);
        mCanvas = (SurfaceView) findViewById(R.id.intercom_video_canvas);
        setFocusable(false);

        vidInfo = null;
    }

    /**
     * Sets the source of where to stream data from
     *
     * @param vi
     *         the source to stream from
     * @param listener
     */
    public void setSource(IntercomVideoInfo vi, VideoListener listener) {
        // An invalid source leaves vidInfo as it was, null after initialize or an earlier source,
        // and shows the error at once; only a non-empty stream URL is stored.
        if (vi == null) {
            // There is no video to stream from
            aspRatio = ASP_RATIO_ERROR;
            LoxLog.e(this, "set source error");
            showError(R.string.IDS_APPSTRING_INTERCOM_NO_VIDEO_STREAM_SOURCE_ERROR, null);
        } else if (vi.getStreamUrl() == null || vi.getStreamUrl().length() <= 0) {
            // There is video to stream from but the url is not valid
            aspRatio = ASP_RATIO_ERROR;
            LoxLog.e(this, "set source error");
            showError(R.string.IDS_APPSTRING_INTERCOM_NO_VIDEO_STREAM_SOURCE_ERROR, null);
        } else {
            vidInfo = vi;
            aspRatio = ASP_RATIO_NORMAL;
        }

        // Stored in every case, including both error branches.
        mListener = listener;
    }

    /**
     * @return true iff this view is ready to display a video
     */
    public boolean hasValidSource() {
        // A source is only stored by setSource when its stream URL is non-empty.
        return vidInfo != null && vidInfo.isValid();
    }

    /**
     * @return true if this view is presently displaying a video
     */
    public boolean isRunning() {
        // Needs both the thread loop flag and the surface/play flag.
        return mRun && surfaceDone;
    }

    /**
     * Places the {@link SurfaceView} on top of or behind the other views
     *
     * @param t
     *         if true, foreground, if false, background
     */
    public void moveVideoToForeground(boolean t) {
        mCanvas.setZOrderOnTop(t);
    }

    /**
     * Starts displaying the Video
     */
    private void startVideo() {
        // With an Unknown type no thread is created and mRun stays false.
        if (vidInfo.getVideoType() == IntercomVideoInfo.VideoType.Unknown) {
            LoxLog.e(this, "start video error");
            showError(R.string.IDS_APPSTRING_INTERCOM_NO_VIDEO_STREAM_SOURCE_ERROR, null);
        } else {
            // Removing before adding keeps this view registered only once as a surface callback
            // when startVideo runs again.
            mCanvas.getHolder().removeCallback(this);
            mCanvas.getHolder().addCallback(this);
            // The field is replaced before mRun is set, so an older thread sees thread != this and
            // leaves its loop.
            thread = new PlayerThread(mCanvas);
            mRun = true;
            try {
                thread.start();
            } catch (IllegalThreadStateException e) {
                // Thread was already started, ignore
            } catch (Exception e) {
                LoxLog.e(this, "Error starting stream: " + e.getMessage());
            }
        }
    }

    /**
     * Starts or pauses the Video
     */
    public boolean playPauseVideo() {
        // Toggles on surfaceDone: false means play, true means pause; returns the new state.
        return playPauseVideo(!surfaceDone);
    }

    /**
     * Either plays or pauses the video
     *
     * @param play
     *         if true, video will be played
     */
    public boolean playPauseVideo(boolean play) {
        // Pausing only clears surfaceDone; the thread keeps running and the stream stays open, so
        // playing again resumes without startVideo while mRun is still true.
        surfaceDone = play;
        if (play) {
            if (!mRun) {
                startVideo();
            }
        }
        return play;
    }

    /** Stops the Video */
    public void stopVideo() {
        // -1 stands for "no message".
        stopVideo(-1);
    }

    /**
     * Stops the Video and displays an error message
     *
     * @param errorMessageId
     *         the id of the String displayed when an error occurs
     */
    public void stopVideo(int errorMessageId) {
        stopVideo(errorMessageId, null);
    }

    /**
     * Stops the video and displays an error message
     *
     * @param errorMessageId
     *         the id of the String displayed on error
     * @param host
     *         the host this message is displayed for
     */
    public void stopVideo(final int errorMessageId, final String host) {
        // Called from the player thread as well as from outside; the thread notices the cleared
        // flag on its next loop check.
        mRun = false;
        if (errorMessageId != -1) {
            showError(errorMessageId, host);
            LoxLog.e(this, "stop video error");
        }
    }

    /**
     * Can be called from the player thread, so the view changes are posted through the Activity;
     * the context must be an Activity for the cast to hold.
     */
    private void showError(final int errorMessageId, final String host) {
        LoxLog.e(this, "error occured during streaming: " + App.getStringResource(errorMessageId));

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCanvas.setVisibility(View.GONE);

                // A host is only passed in the timeout case, where it is formatted into the
                // message with String.format.
                if (host != null) {
                    txtError.setText(String.format(App.getStringResource(errorMessageId), host));
                } else {
                    txtError.setText(App.getStringResource(errorMessageId));
                }

                // A new layout is requested only when the ratio actually changes; setSource sets
                // the error ratio before calling here, so that path requests none.
                if (aspRatio != ASP_RATIO_ERROR) {
                    // Switch to the aspect ratio used for the error message
                    aspRatio = ASP_RATIO_ERROR;
                    IntercomVideoPlayer.this.requestLayout();
                }

                Drawable img = getResources().getDrawable(R.drawable.video_white);
                txtError.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                txtError.setVisibility(View.VISIBLE);

                if (mListener != null) {
                    mListener.onVideoError(errorMessageId);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height comes from the width and the ratio, and the height spec is ignored; for
        // example, width 640 gives 480 at 1.3333334 and 320 at the error ratio 2.
        dispWidth = View.MeasureSpec.getSize(widthMeasureSpec);

        dispHeight = (int) (dispWidth / aspRatio);

        setMeasuredDimension(dispWidth, dispHeight);

        requestLayout();

        // Children are measured at exactly the computed height, so the surface and the text fill
        // the 4:3 or 2:1 box.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(dispHeight,
                View.MeasureSpec.EXACTLY));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Hands the surface's new size to the current player thread, which places frames with it.
        thread.setSurfaceSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceDone = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceDone = false;
    }

    /**
     * Opens the stream, reads frames and draws each one onto the surface until mRun is cleared or
     * a newer thread replaces it.
     */
    public class PlayerThread extends Thread {
        private SurfaceHolder mSurfaceHolder;
        private Rect destRect = null;

        private IntercomInputStream mIs;
        private Bitmap bm;

        private Canvas c = null;

        public PlayerThread(SurfaceView canvas) {
            mSurfaceHolder = canvas.getHolder();
            // Each new thread puts the surface on top and makes it translucent, so the transparent
            // clear in drawFrame shows whatever lies behind it outside the frame.
            canvas.setZOrderOnTop(true);
            mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

            this.setName("IntercomPlayer " + getId());
        }

        public void setSurfaceSize(int width, int height) {
            // Uses the same lock as the canvas drawing in drawFrame.
            synchronized (mSurfaceHolder) {
                dispWidth = width;
                dispHeight = height;
                // Redraws the last frame only while the loop is not drawing, that is while
                // surfaceDone is false.
                if (!surfaceDone) {
                    drawFrame();
                }
            }
        }

        /**
         * Fills the full display width, keeps the bitmap's ratio and centres it vertically. A
         * 640x480 bitmap on an 800x600 display gives Rect(0,0,800,600). On an 800x500 display the
         * top is 250-300=-50, so both edges are cut off.
         */
        private Rect destRect(int bmw, int bmh) {
            float tmpr = (float) bmw / (float) bmh;
            int w = dispWidth;
            int h = (int) (dispWidth / tmpr);
            int tmpx = dispWidth / 2 - w / 2;
            int tmpy = dispHeight / 2 - h / 2;
            return new Rect(tmpx, tmpy, w + tmpx, h + tmpy);
        }

        private void drawFrame() {
            if (bm != null) {
                // The rect is cached and rebuilt only when it is missing or the display width
                // changed; a change of height or bitmap size alone keeps the old one.
                if (destRect == null || destRect.width() != dispWidth) {
                    destRect = destRect(bm.getWidth(), bm.getHeight());
                }
                synchronized (mSurfaceHolder) {
                    // lockCanvas returns null when the surface is not available, in which case
                    // this frame is skipped.
                    c = mSurfaceHolder.lockCanvas();
                    if (c != null) {
                        // Clears the surface to fully transparent before each frame.
                        c.drawColor(0x0);
                        c.drawBitmap(bm, null, destRect, null);
                        mSurfaceHolder.unlockCanvasAndPost(c);
                        // Reset so that the finally block in run does not post the same canvas a
                        // second time.
                        c = null;
                    }
                }
            }
        }

        /**
         * getClass().equals matches only the exact class, so subclasses of SocketException or
         * FileNotFoundException go to the generic branch; among FileNotFoundException messages,
         * only "401" and "503" select a message.
         */
        private void startStream() {
            try {
                mIs = IntercomInputStream.openStream(vidInfo);
                if (mIs == null) {
                    Exception exc = IntercomInputStream.exception;
                    // Cleared before the message so that the loop in run does not start.
                    mRun = false;
                    if (exc.getClass().equals(SocketException.class)) {
                        stopVideo(R.string.IDS_APPSTRING_INTERCOM_VIDEO_TIMOUT_ERROR,
                                vidInfo.getHost());
                    } else if (exc.getClass().equals(FileNotFoundException.class)) {
                        if (exc.getMessage().equals("401")) {
                            stopVideo(R.string.IDS_APPSTRING_INTERCOM_AUTHORIZATION_ERROR);
                        } else if (exc.getMessage().equals("503")) {
                            stopVideo(R.string.IDS_APPSTRING_INTERCOM_VIDEO_SERVICE_TEMP_UNAVAILABLE);
                        }
                    } else {
                        stopVideo(R.string.IDS_APPSTRING_INTERCOM_NO_VIDEO_STREAM_SOURCE_ERROR);
                    }
                } else {
                    mIs.prepareForStream();
                }
            } catch (Exception e) {
                // Any exception from opening, preparing or the mapping above ends with the generic
                // message.
                LoxLog.e(this, "error while preparing for stream");
                stopVideo(R.string.IDS_APPSTRING_INTERCOM_NO_VIDEO_STREAM_SOURCE_ERROR);
            }
        }

        @Override
        public void run() {
            // The stream is opened on this thread, so the network work stays off the UI thread.
            startStream();

            while (mRun && thread == this) {
                if (surfaceDone) {
                    try {
                        // One frame per iteration; bm is kept so that setSurfaceSize can redraw
                        // it.
                        bm = mIs.readFrame();
                        drawFrame();
                    } catch (EOFException e) {
                        LoxLog.e(this, "stopped stream due to EOFException");
                        try {
                            mIs.close();
                        } catch (IOException e1) {
                            LoxLog.e(this, "error reinitializing Stream");
                        }
                        startStream();
                    } catch (IOException e) {
                        LoxLog.e(this, "error occured");
                        stopVideo(R.string.IDS_APPSTRING_INTERCOM_NO_VIDEO_STREAM_SOURCE_ERROR);
                    } catch (IllegalStateException e) {
                        LoxLog.e(this, e.getMessage());
                    } catch (NullPointerException e) {
                        LoxLog.e(this, e.getMessage());
                    } finally {
                        // Posts a canvas that is still locked when drawFrame threw between lock
                        // and post.
                        if (c != null) {
                            try {
                                mSurfaceHolder.unlockCanvasAndPost(c);
                            } catch (Exception e) {
                                LoxLog.e(this, "Couldn't unlock canvas because " +
                                        e.getMessage());
                            }
                            c = null;
                        }
                    }
                }
            }
            // Runs after the loop, whatever ended it.
            if (mIs != null) {
                try {
                    mIs.close();
                } catch (IOException e) {
                    LoxLog.e(this, "error closing Stream");
                }
            }
        }
    }
}
