/*
 * Draws nine dots in a square grid and turns a touch gesture into a pattern string. onTouchEvent
 * adds each dot that the finger's samples land on to pattern, and onDraw draws the dots and the
 * path up to the finger. On lift, the indices are joined and passed to the listener. The pattern
 * then stays on screen until the listener answers: onPatternMatched clears it, and
 * onPatternMismatched turns it red and clears it a second later. Every new touch starts from an
 * empty pattern.
 */
package com.brivanix.video.play.videoplayproject.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import app.common.PasswordValidateListener;
import app.common.PatternFeedback;
import app.common.PatternInputView;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots that the user joins with a finger. When the finger lifts, the dots passed
 * over are reported as their indices 0 to 8 (row by row) in the order drawn.
 */
public class LockPatternView extends View implements PatternInputView, PatternFeedback {
    /**
     * Milliseconds the red pattern stays before clear runs.
     */
    private static final long ERROR_CLEAR_DELAY = 1000;

    /**
     * Dot indices in drawing order; addDot keeps them distinct.
     */
    private final List<Integer> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = Color.LTGRAY;
    private int highlightColor = Color.WHITE;
    private boolean inError;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled;
    /**
     * A fingerX of -1 means no finger is down, so onDraw adds no trailing segment; fingerY is read
     * only when fingerX is set.
     */
    private float fingerX = -1;
    private float fingerY = -1;
    private PasswordValidateListener listener;

    /**
     * Posted after a mismatch. clear removes it, so an old timer can't wipe a pattern the user has
     * started since.
     */
    private final Runnable clearPattern = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };

    public LockPatternView(Context context) {
        super(context);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setNormalColorResourceId(int colorId) {
        normalColor = ContextCompat.getColor(getContext(), colorId);
        invalidate();
    }

    public void setHighlightColorResourceId(int colorId) {
        highlightColor = ContextCompat.getColor(getContext(), colorId);
        invalidate();
    }

    @Override
    public void setOnValidatePasswordListener(PasswordValidateListener listener) {
        this.listener = listener;
    }

    @Override
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
    }

    @Override
    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    @Override
    public void onPatternMatched() {
        clear();
    }

    @Override
    public void onPatternMismatched() {
        inError = true;
        invalidate();
        // Drops any pending clear, so each repeated mismatch gets the full second.
        removeCallbacks(clearPattern);
        postDelayed(clearPattern, ERROR_CLEAR_DELAY);
    }

    private void clear() {
        removeCallbacks(clearPattern);
        pattern.clear();
        inError = false;
        fingerX = -1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 280 dp and takes the smaller resolved side, keeping the view and its cells
        // square. cellSize relies on this, since it reads only the width.
        int preferred = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());
        int size = Math.min(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        return getWidth() / 3f;
    }

    private float centerX(int dot) {
        // The column is the index mod 3 and the row the index div 3: dot 5 is row 1, column 2,
        // centred at 2.5 and 1.5 cells.
        return (dot % 3 + 0.5f) * cellSize();
    }

    private float centerY(int dot) {
        return (dot / 3 + 0.5f) * cellSize();
    }

    /** The dot under the point, or -1 when the point is between dots. */
    private int dotAt(float x, float y) {
        float cell = cellSize();
        // Casting truncates toward zero, so a point just left of or above the view gives column or
        // row 0; the sign check below rejects it.
        int column = (int) (x / cell);
        int row = (int) (y / cell);
        if (x < 0 || y < 0 || column > 2 || row > 2) {
            return -1;
        }
        int dot = row * 3 + column;
        // Only points within 0.35 of a cell from a centre count, so a path can pass between dots.
        // Example with width 300 and cell 100: (160, 40) is about 14 from dot 1's centre (150, 50)
        // and hits it, while (190, 40) is about 41 away and hits nothing.
        return Math.hypot(x - centerX(dot), y - centerY(dot)) <= cell * 0.35f ? dot : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clear();
                // fall through: the first touch may already be over a dot
            case MotionEvent.ACTION_MOVE:
                // Replays the batched samples in order, so a fast swipe still picks up dots it
                // crossed between two events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addDot(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addDot(event.getX(), event.getY());
                fingerX = event.getX();
                fingerY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The lift point itself can add a last dot.
                addDot(event.getX(), event.getY());
                fingerX = -1;
                invalidate();
                // A gesture that touched no dot reports nothing; dots 0, 4 and 8 in that order
                // report "048".
                if (!pattern.isEmpty() && listener != null) {
                    StringBuilder text = new StringBuilder();
                    for (int dot : pattern) {
                        text.append(dot);
                    }
                    listener.onValidatePassword(text.toString());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without a report.
                clear();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void addDot(float x, float y) {
        int dot = dotAt(x, y);
        // Revisits are ignored, so each index appears once and a pattern has at most nine digits.
        // The haptic tick fires only for a newly added dot.
        if (dot >= 0 && !pattern.contains(dot)) {
            pattern.add(dot);
            if (tactileFeedbackEnabled) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        // Stealth mode still draws the dots but hides which were picked and the path.
        boolean showPath = !inStealthMode;
        int pathColor = inError ? Color.RED : highlightColor;
        for (int dot = 0; dot < 9; dot++) {
            boolean selected = showPath && pattern.contains(dot);
            dotPaint.setColor(selected ? pathColor : normalColor);
            // Picked dots are drawn larger: radius 0.12 of a cell against 0.08.
            canvas.drawCircle(centerX(dot), centerY(dot), cell * (selected ? 0.12f : 0.08f), dotPaint);
        }
        if (!showPath || pattern.isEmpty()) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < pattern.size(); i++) {
            int dot = pattern.get(i);
            if (i == 0) {
                path.moveTo(centerX(dot), centerY(dot));
            } else {
                path.lineTo(centerX(dot), centerY(dot));
            }
        }
        // While a finger is down, the path also runs from the last dot to it.
        if (fingerX >= 0) {
            path.lineTo(fingerX, fingerY);
        }
        pathPaint.setColor(pathColor);
        pathPaint.setStrokeWidth(cell * 0.06f);
        canvas.drawPath(path, pathPaint);
    }
}
