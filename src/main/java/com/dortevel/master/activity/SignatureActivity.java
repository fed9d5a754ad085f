/*
 * Builds its layout in code: a drawing pad above a row with Clear and Save buttons. PadView
 * collects finger strokes into one Path and tracks whether anything was drawn. Save draws the pad
 * into a bitmap the size of the view and writes it as a PNG under getCacheDir with a timestamped
 * name. It then finishes with RESULT_OK and the path, or with RESULT_CANCELED when the pad is
 * empty or the write fails.
 */
package com.dortevel.master.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature capture for the form's signature row (request code 200 of Screen_21). The drawing is
 * saved as a PNG in the cache folder and its path is returned in the "path" extra.
 */
public class SignatureActivity extends Activity {
    private static final String TAG = "SignatureActivity";
    private PadView padView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        padView = new PadView(this);
        // Height 0 with weight 1 gives the pad all the height the button row does not use.
        root.addView(padView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(this);
        Button clear = new Button(this);
        clear.setText("Clear");
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                padView.clear();
            }
        });
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSignature();
            }
        });
        buttons.addView(clear, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    private void saveSignature() {
        // An empty pad produces no file, so the caller gets RESULT_CANCELED instead of a blank
        // image.
        if (padView.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Math.max keeps each side at least 1, because createBitmap rejects a zero width or
        // height, as on a pad that has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(padView.getWidth(), 1), Math.max(padView.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // draw paints the white background as well as the path, so the PNG has black strokes on
        // opaque white.
        padView.draw(new Canvas(bitmap));
        // The millisecond timestamp gives each save its own file name.
        File file = new File(getCacheDir(), "signature_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        } catch (IOException e) {
            Log.e(TAG, "Could not save the signature", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Draws the strokes of a finger in black on white. */
    private static class PadView extends View {
        /**
         * Holds every stroke since the last clear; each ACTION_DOWN starts a new sub-path with
         * moveTo.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean empty = true;

        PadView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // 4 density-independent pixels, which is 8 px on a screen with density 2.
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    // Returning true on ACTION_DOWN is what makes the view receive the MOVE and UP
                    // events of the same gesture.
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    // A tap without movement still adds a zero-length line on ACTION_UP, so it
                    // counts as drawn.
                    empty = false;
                    invalidate();
                    return true;
            }
            return super.onTouchEvent(event);
        }

        void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        boolean isEmpty() {
            return empty;
        }
    }
}
