/*
 * Lays out one day of weather: a main part view plus morning, afternoon and evening part views,
 * and a night view when the day has more than four parts. A constructor or prepareView inflates
 * the layout and calls initializeComponents, which fills the part views. After that, each measure
 * pass resizes parts in HD mode, clicks toggle detail expansion outside HD mode, and in HD mode
 * scroll events snap the parts scroll to one end. dispose releases the main view and the part
 * views held in partViews.
 */
package com.calrovik.app.ui.view.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.element.weather.WeatherDay;
import com.calrovik.app.element.weather.WeatherDayPart;
import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.helper.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Weather day view caller that increases the expansion of the weather day views.
 */
public class WeatherDayView extends LinearLayout implements View.OnClickListener,
    ObserveableHorizontalScrollView.ScrollViewListener {

  /** Internal main day part view for the view. */
  private WeatherDayPartView mainPartView;
  /** List of assigned part views. */
  private List<WeatherDayPartView> partViews;
  
  /** Information if this views displays actual data. */
  boolean isToday;
  /** Information about the last toggled view. */
  private WeatherDayPartView lastToggledView;
  /** Scroll position. */
  private boolean isScrollPositionRight = false;
  /** Scroll view for HD mode. */
  private ObserveableHorizontalScrollView weatherPartsScroll;
  /** Left button for HD mode. */
  private ImageView leftButton;
  /** Right button for HD mode. */
  private ImageView rightButton;
  /** Not visible view for later day forecast. */
  private WeatherDayPartView tmpView;
  /** Separator views after the day parts. */
  private View viewAfterMorning, viewAfterAfternoon, viewAfterEvening;
  /** static width of scroll view. */
  private static int tmpScrollWidth = 0;

  public WeatherDayView(Context context, WeatherDay day, WeatherDay actual) {
    super(context);
    LayoutInflater.from(getContext()).inflate(R.layout.weather_day, this);
    partViews = new ArrayList<WeatherDayPartView>();
    initializeComponents(day, actual);
  }

  /**
   * Leaves partViews null, so resizePartViews does no sizing and dispose skips parts until
   * prepareView runs.
   */
  public WeatherDayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(getContext()).inflate(R.layout.weather_day, this);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    resizePartViews();
  }

  /**
   * Runs after every measure pass. The scroll width is 0 before layout, so only a positive width
   * replaces the cached value, which is static and shared by all instances; nothing is resized
   * until some width is cached.
   */
  private void resizePartViews() {
    if (App.isInHdMode()) {
      weatherPartsScroll = (ObserveableHorizontalScrollView) findViewById(R.id.weather_parts_scroll);
      int widthScrollView = weatherPartsScroll.getWidth();
      if (widthScrollView > 0) {
        tmpScrollWidth = widthScrollView;
      }

      viewAfterMorning = findViewById(R.id.view_after_morning);
      viewAfterAfternoon = findViewById(R.id.view_after_afternoon);
      viewAfterEvening = findViewById(R.id.view_after_evening);

      int hour = TimeHelper.getCurrentMiniserverTime().getHourOfDay();

      if (tmpScrollWidth != 0 && partViews != null) {
        LoxLog.e(this, "partView size = " + partViews.size());
        // Without a night part the list holds three views, so the hidden tmpView is shown and
        // appended as a fourth; a pass that finds four entries skips this.
        if (partViews.size() == 3) {
          tmpView.setVisibility(VISIBLE);
          partViews.add(tmpView);
        }
        
        for (int i = 0; i < partViews.size(); i++) {
          // For today, a part whose start hour i*6+10 (10, 16, 22, 28) has passed takes a case
          // branch that only changes separators and tmpView. For example, at hour 12 index 0
          // (start 10) takes case 0, while indices 1 to 3 are sized.
          if (isToday && (i*6+10) <= hour) {
            LoxLog.e(this, "i = " + i);
            switch (i) {
            case 0:
              viewAfterMorning.setVisibility(GONE);
              viewAfterEvening.setVisibility(GONE);
              tmpView.setVisibility(VISIBLE);
              if (!partViews.contains(tmpView)) {
                partViews.add(tmpView);
              }
              break;
            case 1:
              tmpView.setVisibility(GONE);
              // Drops the last list entry, so the loop bound partViews.size() shrinks by one.
              partViews.remove(partViews.size()-1);
              viewAfterEvening.setVisibility(VISIBLE);
              viewAfterAfternoon.setVisibility(GONE);
              break;
            case 2:
              viewAfterEvening.setVisibility(GONE);
              break;
            }
          } else {
            // This local tmpView is the list entry at i, not the field; its width becomes half the
            // cached scroll width passed through UIHelper.getPixels.
            WeatherDayPartView tmpView = partViews.get(i);
            LayoutParams params = (LayoutParams) tmpView.getLayoutParams();
            params.width = UIHelper.getPixels(tmpScrollWidth / 2);
            LoxLog.e(this, "widht = " + params.width);
            tmpView.setLayoutParams(params);
          }
        }
      }
    }
  }

  public void prepareView(WeatherDay day, WeatherDay actual) {
    // Inflates only when nothing is attached yet, since both constructors already inflate into
    // this view and a second inflate would attach another set of children.
    if (getChildCount() == 0) {
      LayoutInflater.from(getContext()).inflate(R.layout.weather_day, this);
    }
    partViews = new ArrayList<WeatherDayPartView>();
    initializeComponents(day, actual);
  }

  private void initializeComponents(WeatherDay day, WeatherDay actualDay) {
    WeatherDayPart actual = null;
    if (App.isInHdMode()) {
      tmpView = (WeatherDayPartView)findViewById(R.id.weather_tmp);
      weatherPartsScroll = (ObserveableHorizontalScrollView) findViewById(R.id.weather_parts_scroll);
      weatherPartsScroll.setScrollViewListener(this);
      leftButton = (ImageView) findViewById(R.id.weather_left_button);
      leftButton.setSelected(true);
      rightButton = (ImageView) findViewById(R.id.weather_right_button);
      rightButton.setSelected(false);
    }
    isToday = (actualDay != null);
    lastToggledView = null;
    if(isToday) {
      actual = new WeatherDayPart(actualDay);
    }
    mainPartView = (WeatherDayPartView) findViewById(R.id.weather_mainpart);
    // Part 0 always feeds the main view, with isDay true; the list views below take parts 1
    // onward.
    mainPartView.prepareView(day.getPart(0), true, actual, true);
    partViews.add((WeatherDayPartView) findViewById(R.id.weather_morning));
    partViews.add((WeatherDayPartView) findViewById(R.id.weather_afternoon));
    partViews.add((WeatherDayPartView) findViewById(R.id.weather_evening));
    // The night view reads part index 4, so it is added only when the day reports more than four
    // parts; otherwise the night view and, in HD mode, the separator after evening are hidden.
    if (day.getPartNumber() > 4) {
      partViews.add((WeatherDayPartView) findViewById(R.id.weather_night));
    } else {
      findViewById(R.id.weather_night).setVisibility(GONE);
      if (App.isInHdMode()) {
        viewAfterEvening = findViewById(R.id.view_after_evening);
        viewAfterEvening.setVisibility(GONE);
      }
    }
    int hour = TimeHelper.getCurrentMiniserverTime().getHourOfDay();
    for (int i = 0; i < partViews.size(); i++) {
      // A part is prepared and made clickable only if the day is not today or its start hour
      // i*6+10 is still ahead. At hour 14 today the morning (10) is skipped, while the afternoon
      // (16) and evening (22) are filled. isDay is false only for the fourth entry.
      if (!isToday || (i*6+10) > hour) {
        partViews.get(i).prepareView(day.getPart(i + 1), false, actual, i < 3);
        partViews.get(i).setOnClickListener(this);
      }
    }
  }

  /**
   * handles dispose of elements.
   */
  public void dispose() {
    if (mainPartView != null) {
      mainPartView.dispose();
    }
    if (partViews != null) {
      for (WeatherDayPartView partView : partViews) {
        if (partView != null) {
          partView.dispose();
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v) {
    // Expansion toggles only outside HD mode. A click is ignored while either the clicked view or
    // the last toggled view is animating. A different expanded view is collapsed first, and
    // clicking the same view again collapses it.
    if (!App.isInHdMode()) {
      if (v instanceof WeatherDayPartView) {
        WeatherDayPartView tmpView = (WeatherDayPartView) v;
        if (tmpView.allowsToggle()) {
          if (lastToggledView != null) {
            if (!lastToggledView.allowsToggle()) {
              return;
            }
            if (!lastToggledView.equals(tmpView)) {
              if (lastToggledView.isExpanded()) {
                lastToggledView.toggleExpansion();
              }
            }
          }
          tmpView.toggleExpansion();
          lastToggledView = tmpView;
        }
      }
    }
  }

  @Override
  public void onScrollChanged(ObserveableHorizontalScrollView scrollView, int x, int y,
      int oldx, int oldy) {
    // Any scroll on the parts scroll jumps it to the opposite end and swaps which arrow button is
    // selected.
    if (scrollView.equals(weatherPartsScroll)) {
      if (!isScrollPositionRight) {
        weatherPartsScroll.fullScroll(View.FOCUS_RIGHT);
        isScrollPositionRight = true;
        leftButton.setSelected(false);
        rightButton.setSelected(true);
      } else {
        weatherPartsScroll.fullScroll(View.FOCUS_LEFT);
        isScrollPositionRight = false;
        leftButton.setSelected(true);
        rightButton.setSelected(false);
      }
    }
  }
}
