/*
 * A popup that slides up from below and offers duration, end and cancel items for a room
 * controller timer. show makes it visible and starts the slide-in, and hide starts the slide-out;
 * the animation callbacks show or hide the popup and an optional overlay. prepareViews must be
 * called with the function before the items react to clicks. Duration and end open the set-time
 * activity with the function's UUID and a timer type.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionIRoomcontroller;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.ui.IRoomCtrl.BFIRoomCtrlSetTimeActivity;

/**
 * Defines the layout of the IRoomController's Timer Popup dialog.
 *
 */
public class IrcTimerPopup extends LinearLayout implements Animation.AnimationListener {
    /**
     * Intent extra key under which the timer type is sent to the set-time activity.
     */
    public static final String TIMER_TYPE = "type";
    
    /**
     * Optional view, set from outside: shown when the slide-in starts and hidden when the
     * slide-out ends, and ignored while null.
     */
    public View mOverlay;

    private TranslateAnimation mSlideInAnimation;
    private TranslateAnimation mSlideOutAnimation;

    public IrcTimerPopup(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.irc_timer_popup, this);

        // Starts UIHelper.getPixels(320) below its place and moves up to it in 200 ms.
        mSlideInAnimation = new TranslateAnimation(0, 0, UIHelper.getPixels(320), 0);
        mSlideInAnimation.setDuration(200);
        mSlideInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mSlideInAnimation.setAnimationListener(this);

        // The reverse move, from its place down by the same offset.
        mSlideOutAnimation = new TranslateAnimation(0, 0, 0, UIHelper.getPixels(320));
        mSlideOutAnimation.setDuration(200);
        mSlideOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mSlideOutAnimation.setAnimationListener(this);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        startAnimation(mSlideInAnimation);
    }

    public void hide() {
        // The popup stays visible until the slide-out ends; onAnimationEnd then sets it to GONE.
        startAnimation(mSlideOutAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The two animations are told apart by their identity with the stored fields.
        if (animation.equals(mSlideInAnimation)) {
            setVisibility(View.VISIBLE);
            if (mOverlay != null) {
                mOverlay.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(mSlideOutAnimation)) {
            setVisibility(View.GONE);
            if (mOverlay != null) {
                mOverlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Prepares what the views of the dialog do onClick
     * 
     * @param function
     *        An instance of BlockfunctionIRoomcontroller
     */
    public void prepareViews(final BlockfunctionIRoomcontroller function) {
        final Context ctx = getContext();

        OnClickListener setTimeListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ctx, BFIRoomCtrlSetTimeActivity.class);
                i.putExtra("UUID", function.uuidAction);
                // The tag is the header string resource id set below, so the activity gets that id
                // as the timer type; parsing its toString gives back the int.
                i.putExtra(TIMER_TYPE, Integer.parseInt(view.getTag().toString()));
                ctx.startActivity(i);

                // The popup slides away after the activity is started.
                hide();
            }
        };

        View view_dur = findViewById(R.id.irc_timer_popup_set_duration);
        view_dur.setTag(R.string.IDS_APPSTRING_IRCTRL_TIMER_DURATION_HEADER);
        view_dur.setOnClickListener(setTimeListener);

        View view_end = findViewById(R.id.irc_timer_popup_set_end);
        view_end.setTag(R.string.IDS_APPSTRING_IRCTRL_TIMER_END_HEADER);
        view_end.setOnClickListener(setTimeListener);

        findViewById(R.id.irc_timer_popup_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }
}
