/*
 * Draws a day timeline of 1440 minutes as a bitmap of coloured bars, hour ticks and an optional
 * "now" pointer. Callers fill the entry list with addEntry or clearEntries and then call
 * updateEntries, which paints the bars and then the ticks onto a fresh bitmap for the canvas
 * image. Nothing can be painted until onSizeChanged has run, because that is where bodyWidth is
 * set and isVisible is turned on. bodyWidth and offset are fields shared by the drawing and
 * pointer methods, and each of them recomputes those values before using them.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.enumeration.IrcTemperature;
import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.state.DaytimerEntry;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalTime;

public class TimelineView extends RelativeLayout implements View.OnTouchListener {

  private List<DaytimerEntry> entries;

  private TextView tvTimeline;
  private LinearLayout llBody;
  private LinearLayout llLower;
  private ImageView ivCanvas;
  private ImageView ivPointer;

  /**
   * Pixel width of the bar area, set to 80% of the view width in onSizeChanged; every
   * minute-to-pixel conversion divides it by 1440.
   */
  private int bodyWidth;
  private boolean isVisible;
  /**
   * Top edge of the coloured bars and the baseline of the ticks; it is rewritten by both drawEntry
   * and drawLines, so it holds whichever value was computed last.
   */
  private float offset;
  private String text;
  private boolean hasScale;
  private boolean hasPointer;
  /**
   * Holds STYLE_SMALL or STYLE_BIG; when read from XML it defaults to -1, and then prepareView
   * keeps the layout's own body height.
   */
  private int style;

  private static final int STYLE_BIG = 70;

  private static final int STYLE_SMALL = 40;

  // CONSTRUCTORS //

  public TimelineView(Context context) {
    super(context);
    // Only the code-created constructors choose the small style by default; the XML path takes it
    // from the attributes.
    initializeComponents(false, false, true, null);
  }

  public TimelineView(Context context, boolean hasScale, boolean hasPointer, boolean smallStyle, String text) {
    super(context);
    initializeComponents(hasScale, hasPointer, smallStyle, text);
  }

  public TimelineView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initializeComponents(attrs);
  }

  public TimelineView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initializeComponents(attrs);
  }

  // COMPONENTS ////////////////////////////////////////////////////////////////////////////////////////////////////////

  private void initializeComponents(boolean hasScale, boolean hasPointer, boolean smallStyle, String text) {
    LayoutInflater.from(getContext()).inflate(R.layout.timeline, this);

    entries = new ArrayList<DaytimerEntry>();

    llBody = (LinearLayout) findViewById(R.id.timeline_body);
    tvTimeline = (TextView) findViewById(R.id.timeline_label);
    ivCanvas = (ImageView) findViewById(R.id.timeline_canvas);

    this.hasScale = hasScale;
    this.hasPointer = hasPointer;
    this.style = smallStyle ? STYLE_SMALL : STYLE_BIG;
    this.text = text;

    prepareView();
  }

  private void initializeComponents(AttributeSet attrs) {
    LayoutInflater.from(getContext()).inflate(R.layout.timeline, this);

    entries = new ArrayList<DaytimerEntry>();

    llBody = (LinearLayout) findViewById(R.id.timeline_body);
    tvTimeline = (TextView) findViewById(R.id.timeline_label);
    ivCanvas = (ImageView) findViewById(R.id.timeline_canvas);

    if (attrs != null) {
      TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TimelineView);

      // attribute indices within R.styleable.TimelineView
      hasScale = a.getBoolean(2, false);
      // These indices must match the declared order of the TimelineView styleable attributes;
      // index 0 is style and index 1 is text.
      hasPointer = a.getBoolean(3, false);
      style = a.getInt(0, -1);
      text = a.getString(1);
      a.recycle();
    }

    prepareView();
  }

  private void prepareView() {
    // The pointer view is only looked up when enabled, so ivPointer stays null otherwise, and
    // updatePointer checks for that.
    if (hasPointer) {
      ivPointer = (ImageView) findViewById(R.id.timeline_pointer);
      ivPointer.setVisibility(View.VISIBLE);
    }

    ViewGroup.LayoutParams bodyParams = llBody.getLayoutParams();
    switch (style) {
      case STYLE_SMALL:
        bodyParams.height = App.getDimensionPixelSize(R.dimen.timeline_small);
        break;

      case STYLE_BIG:
        bodyParams.height = App.getDimensionPixelSize(R.dimen.timeline_big);
        break;
    }

    if (text != null) {
      // Every text passed in here gets " >" appended; setText later replaces the label without
      // adding that suffix.
      tvTimeline.setText(text + " >");
    }

    if (hasScale) {
      LinearLayout llUpper = (LinearLayout) findViewById(R.id.timeline_upper_times);
      llLower = (LinearLayout) findViewById(R.id.timeline_lower_times);

      // Upper labels read i * 6 + 3 and name the tall ticks: 3, 9, 15 and 21 o'clock.
      for (int i = 0; i < llUpper.getChildCount(); i++) {
        View v = llUpper.getChildAt(i + 1);
        if (v instanceof TextView) {
          int hour = i * 6 + 3;
          ((TextView) v).setText(String.format("%2d:00", hour));
        }
      }

      // Lower labels read i * 6 and name the medium ticks, for example child 2 shows "12:00".
      for (int i = 0; i < llLower.getChildCount(); i++) {
        View v = llLower.getChildAt(i);
        if (v instanceof TextView) {
          int hour = i * 6;
          ((TextView) v).setText(String.format("%2d:00", hour));
        }
      }

      llUpper.setVisibility(View.VISIBLE);
      llLower.setVisibility(View.VISIBLE);
    }
  }

  // OVERRIDES ////////////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    isVisible = true;
    // For example w = 1000 gives bodyWidth 800, which leaves the rest of the width for the label.
    bodyWidth = (int) (w * 0.8);

    ViewGroup.LayoutParams bodyParams = llBody.getLayoutParams();
    bodyParams.width = bodyWidth;

    // Posted so that the pointer and canvas are measured with the new layout parameters before
    // they are positioned and painted.
    post(new Runnable() {
      @Override
      public void run() {
        updatePointer(null);
        updateEntries();
      }
    });
  }

  @Override
  public void setClickable(boolean clickable) {
    super.setClickable(clickable);

    // Passing false does not remove a listener that was installed earlier.
    if (clickable) {
      llBody.setOnTouchListener(this);
    }
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // The grandparent cast requires llBody to sit two levels below this TimelineView in the
        // inflated layout, so that a release clicks the whole view.
        super.onTouchEvent(motionEvent);
        break;

      case MotionEvent.ACTION_UP:
        ((TimelineView) view.getParent().getParent()).performClick();
        break;
    }

    return true;
  }

  // PUBLIC METHODS ////////////////////////////////////////////////////////////////////////////////////////////////////

  public void updateEntries() {
    // Skips painting before the first size change or while the canvas has no height, since a
    // bitmap of that size cannot be created.
    if (isVisible && ivCanvas.getHeight() > 0) {
      Drawable img = ivCanvas.getDrawable();
      // The previous bitmap is recycled before a new one replaces it, so callers must not hold on
      // to it.
      if (img != null && img instanceof BitmapDrawable) {
        ((BitmapDrawable) img).getBitmap().recycle();
      }

      Bitmap bmp = Bitmap.createBitmap(bodyWidth, ivCanvas.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(bmp);

      // Bars are painted first and drawLines paints after them, so the ticks lie on top of the
      // colours.
      for (DaytimerEntry e : entries) {
        drawEntry(e, c);
      }

      drawLines(bmp);

      ivCanvas.setImageBitmap(bmp);
    }
  }

  public void addEntry(DaytimerEntry entry) {
    entries.add(entry);
  }

  public void clearEntries() {
    entries.clear();
  }

  public void updatePointer(LocalTime time) {
    if (hasPointer && ivPointer != null) {
      if (time == null) {
        // A null time means the current time. If that lookup also returns null, the pointer goes
        // to minute 0.
        time = TimeHelper.getCurrentMiniserverTime();
      }

      int mins = time == null ? 0 : time.getHourOfDay() * 60 + time.getMinuteOfHour();
      // For example bodyWidth 800 at 06:30 gives mins 390 and offset 800 * 390 / 1440 = 216 in
      // integer math; with a 20 px pointer the margin becomes 206, which centres it on the minute.
      int offset = bodyWidth * mins / 1440;
      int effectiveOffset = offset - ivPointer.getWidth() / 2;

      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ivPointer.getLayoutParams();
      params.setMargins(effectiveOffset, UIHelper.getPixels(-9), 0, 0);

      ivPointer.setLayoutParams(params);
    }
  }

  public void setText(int textResId) {
    tvTimeline.setText(textResId);
  }

  public void setText(String text) {
    tvTimeline.setText(text);
  }

  // PRIVATE METHODS ///////////////////////////////////////////////////////////////////////////////////////////////////

  private void drawEntry(DaytimerEntry entry, Canvas c) {
    float from = bodyWidth * entry.getFrom() / 1440;
    float to = bodyWidth * entry.getTo() / 1440;
    IrcTemperature temp = IrcTemperature.get((int) entry.getValue());

    // Entries whose value maps to no temperature, or to the eco temperature, leave their span
    // transparent.
    if (temp != null && temp != IrcTemperature.EcoTemp) {
      Paint p = new Paint();
      p.setColor(App.getColorResource(temp.colorId));

      if (llLower == null) {
        offset = 0;
      } else {
        // Leaves room above the bars for the lower time labels, plus a small gap.
        offset = App.getDimensionPixelSize(R.dimen.gap_small) + llLower.getHeight();
      }

      c.drawRect(from, offset, to, c.getHeight(), p);
    }
  }

  private void drawLines(Bitmap bmp) {
    if (isVisible && ivCanvas.getHeight() > 0) {
      Canvas c = new Canvas(bmp);
      Paint p = new Paint();
      p.setColor(App.getColorResource(R.color.dark_grey));

      ViewGroup.LayoutParams params = llBody.getLayoutParams();
      bodyWidth = params.width;

      if (llLower == null) {
        offset = 0;
      } else {
        offset = App.getDimensionPixelSize(R.dimen.gap_small) + llLower.getHeight();
      }

      // Draws 24 hourly steps. The first tick sits at x = 0, the loop draws hours 1 to 23, and the
      // closing tick is drawn at bodyWidth - 1 so it stays inside the bitmap.
      float stepPerLine = bodyWidth / 24.0f;
      float x = 0;
      int cnt = 0;

      c.drawLine(x, offset - 10, x, offset + 10, p);
      cnt++;
      for (int i = 0; i < 23; i++) {
        x += stepPerLine;

        // Hours 3, 9, 15 and 21 get the longest ticks and 6, 12 and 18 get medium ones. The
        // remaining hours get short ticks that reach only downward from the offset.
        if (cnt == 3 || cnt == 9 || cnt == 15 || cnt == 21) {
          c.drawLine(x, offset - 20, x, offset + 20, p);
        } else if (cnt == 6 || cnt == 12 || cnt == 18) {
          c.drawLine(x, offset - 10, x, offset + 10, p);
        } else {
          c.drawLine(x, offset, x, offset + 10, p);
        }
        cnt++;
      }

      c.drawLine(bodyWidth - 1, offset - 10, bodyWidth - 1, offset + 25, p);

      ivCanvas.setImageBitmap(bmp);
    }
  }
}
