/*
 * Builds a themed audio-player screen: a round album image, a circular seek bar and a row of
 * icon-font buttons over a background with a curved top edge. onCreateView inflates the layout,
 * finds the controls, applies the default typeface and prepares one oval drawable in the primary
 * toolbar colour. onViewCreated then gives each button a glyph, that shared oval as background and
 * white text, and tints the seek bar. onViewCreated therefore relies on the fields onCreateView
 * assigned. No click handling or playback is wired here.
 */
package com.dortevel.master.fragment.screen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import catalog.widget.CommonMergeFragment;

import com.eureka.my.jiet.R;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.CircularSeekBar;

public class MediaScreenAudioPlay extends CommonMergeFragment implements FWConstants {

    SimpleDraweeView centreAlbumImage;
    TextView backButtonTextView, shuffleButtonTextView, previousButtonTextView, playButtonTextView, nextButtonTextView, repeatButtonTextView;
    CircularSeekBar circularSeekBar;
    ShapeDrawable biggerCircle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        flag = 2;
        View rootView = inflater.inflate(R.layout.fragment_media_screen_audio_play, container, false);

        MyShape myShape = new MyShape();
        ShapeDrawable drawable = new ShapeDrawable(myShape);

        // The controls container takes MyShape as its background, so its top edge is painted as a
        // curve.
        rootView.findViewById(R.id.media_screen_audio_play_controls_layout).setBackground(drawable);

        shuffleButtonTextView = (TextView) rootView.findViewById(R.id.media_screen_audio_play_controls_shuffle);
        shuffleButtonTextView.setTypeface(AppState.getInstance().themeStyle.getDefaultFont());

        previousButtonTextView = (TextView) rootView.findViewById(R.id.media_screen_audio_play_controls_previous);
        previousButtonTextView.setTypeface(AppState.getInstance().themeStyle.getDefaultFont());

        playButtonTextView = (TextView) rootView.findViewById(R.id.media_screen_audio_play_controls_play);
        playButtonTextView.setTypeface(AppState.getInstance().themeStyle.getDefaultFont());

        nextButtonTextView = (TextView) rootView.findViewById(R.id.media_screen_audio_play_controls_next);
        nextButtonTextView.setTypeface(AppState.getInstance().themeStyle.getDefaultFont());

        repeatButtonTextView = (TextView) rootView.findViewById(R.id.media_screen_audio_play_controls_repeat);
        repeatButtonTextView.setTypeface(AppState.getInstance().themeStyle.getDefaultFont());

        biggerCircle = new ShapeDrawable(new OvalShape());
        biggerCircle.setIntrinsicHeight(50);
        biggerCircle.setIntrinsicWidth(50);
        // Intrinsic size is 50x50 while the bounds are 40x40; once used as a view background, the
        // view sets the bounds to its own size.
        biggerCircle.setBounds(new Rect(0,0,40,40));
        biggerCircle.getPaint().setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

        centreAlbumImage = (SimpleDraweeView) rootView.findViewById(R.id.media_screen_audio_play_image);
        // Circle rounding makes the album art round whatever the source image's aspect.
        centreAlbumImage.getHierarchy().setRoundingParams(new RoundingParams().setRoundAsCircle(true));

        circularSeekBar = (CircularSeekBar) rootView.findViewById(R.id.media_screen_audio_play_seekbar);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The back button is looked up here from the passed view; it gets the typeface and glyph
        // but, unlike the other five, no circle background or colour.
        backButtonTextView = (TextView) view.findViewById(R.id.media_screen_audio_play_back_btn);

        backButtonTextView.setTypeface(AppState.getInstance().themeStyle.getDefaultFont());
        backButtonTextView.setText("\uea99");

        shuffleButtonTextView.setText("\ueab8");
        // This one ShapeDrawable instance backs all five control buttons, so changing its paint or
        // bounds changes every one of them.
        shuffleButtonTextView.setBackground(biggerCircle);
        shuffleButtonTextView.setTextColor(AppUtils.parseColorOrDefault("#ffffff"));

        previousButtonTextView.setText("\ueab5");
        previousButtonTextView.setBackground(biggerCircle);
        previousButtonTextView.setTextColor(AppUtils.parseColorOrDefault("#ffffff"));

        playButtonTextView.setText("\ueab9");
        playButtonTextView.setBackground(biggerCircle);
        playButtonTextView.setTextColor(AppUtils.parseColorOrDefault("#ffffff"));

        nextButtonTextView.setText("\ueab6");
        nextButtonTextView.setBackground(biggerCircle);
        nextButtonTextView.setTextColor(AppUtils.parseColorOrDefault("#ffffff"));

        repeatButtonTextView.setText("\ueab7");
        repeatButtonTextView.setBackground(biggerCircle);
        repeatButtonTextView.setTextColor(AppUtils.parseColorOrDefault("#ffffff"));

        // Progress, pointer and halo all take the toolbar colour, matching the button circles.
        circularSeekBar.setCircleProgressColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        circularSeekBar.setPointerColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        circularSeekBar.setPointerHaloColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));


    }

    /**
     * Fills the whole shape in the toolbar colour except for a bow cut down into the top edge,
     * which stays unpainted.
     */
    public class MyShape extends Shape {

        @Override
        public void draw(Canvas canvas, Paint paint) {

            canvas.drawColor(Color.TRANSPARENT);

            paint.setStyle(Paint.Style.FILL);
            // The colour is read on every draw, so a changed preference appears on the next
            // redraw.
            paint.setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

            Path path = new Path();
            path.moveTo(0, 0);
            // The top edge is a quadratic curve from the top-left to the top-right corner with its
            // control point at mid-width, 3/8 of the height down. Its lowest point is half that
            // depth: with height 160 the control sits at y=60 and the curve dips to y=30 at
            // mid-width.
            path.quadTo(getWidth() / 2, getHeight() * 3 / 8, getWidth(), 0);
            path.lineTo(getWidth(), getHeight());
            path.lineTo(0, getHeight());

            canvas.drawPath(path, paint);

        }
    }
}
