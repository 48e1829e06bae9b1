/*
 * Shows a row of star ImageViews built from XML attributes and lets the user set a rating by
 * clicking a star or, when touch rating is on, by touching or dragging across the row. Both input
 * paths end in setStar, which stores the rating, notifies the listener and repaints every star as
 * filled, half or empty. The constructor must run first: it creates one child per star and fills
 * starPositions, the x thresholds that getRatingForX scans to turn a touch position into a rating
 * in halves. Full step size limits click and touch input to whole stars.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisavan.Styleable;
import com.prisavan_health.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FullRatingBar extends LinearLayout {

    /**
     * Maps the stepSize attribute's integer to a mode: 0 is Half, 1 is Full.
     */
    enum StepSize {
        Half(0), Full(1);

        StepSize(int value) {
            this.value = value;
        }

        /**
         * Returns the constant whose value matches; any other integer, such as 2, throws
         * IllegalArgumentException, so the attribute accepts only 0 or 1.
         */
        public static StepSize fromValue(int value) {
            for (StepSize stepSize : StepSize.values()) {
                if (stepSize.value == value) {
                    return stepSize;
                }
            }
            throw new IllegalArgumentException();
        }

        int value;
    }

    private float starImageSize;
    private float starSpacing;
    /**
     * Current rating in stars, possibly with a .5 part; the click handler reads it to find the
     * last filled star.
     */
    private float rating;
    private StepSize stepSize;
    private int starCount;
    private Drawable emptyDrawable;
    private Drawable halfDrawable;
    private Drawable fillDrawable;
    private float starHalfWidth;
    private float starWidth;
    /**
     * Left padding captured in the constructor; getRatingForX subtracts it so touch x is measured
     * from the first star.
     */
    private int paddingLeft;
    /**
     * Holds two x thresholds per star plus one past the last half; the constructor resizes it to
     * fit starCount.
     */
    private float[] starPositions = new float[11];
    private boolean clickable;
    private boolean touchEnabled;
    private OnRatingChangeListener ratingChangeListener;

    public interface OnRatingChangeListener {
        void onRatingChanged(float rating);
    }


    /**
     * Reads every setting from the styled attributes, then adds starCount ImageViews, records
     * their thresholds and draws the initial rating. A fill drawable is required, because its
     * intrinsic width sizes the thresholds.
     */
    public FullRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.myEvaluationRatingBar);
        this.starImageSize = typedArray.getDimension(R.styleable.myEvaluationRatingBar_erb_g_starImageSize, 22.0F);
        this.starSpacing = typedArray.getDimension(R.styleable.myEvaluationRatingBar_erb_h_starPadding, 10.0F);
        // The initial rating comes from the starStep attribute and defaults to one star.
        this.rating = typedArray.getFloat(R.styleable.myEvaluationRatingBar_erb_i_starStep, 1.0F);
        this.stepSize = StepSize.fromValue(typedArray.getInt(R.styleable.myEvaluationRatingBar_erb_j_stepSize, 0));
        this.starCount = typedArray.getInteger(R.styleable.myEvaluationRatingBar_erb_c_starCount, 5);
        // Two entries per star plus one end marker, e.g. 11 for 5 stars.
        this.starPositions = new float[this.starCount * 2 + 1];
        this.emptyDrawable = typedArray.getDrawable(R.styleable.myEvaluationRatingBar_erb_d_starEmpty);
        this.fillDrawable = typedArray.getDrawable(R.styleable.myEvaluationRatingBar_erb_e_starFill);
        this.halfDrawable = typedArray.getDrawable(R.styleable.myEvaluationRatingBar_erb_f_starHalf);
        this.clickable = typedArray.getBoolean(R.styleable.myEvaluationRatingBar_erb_a_clickable, true);
        this.touchEnabled = typedArray.getBoolean(R.styleable.myEvaluationRatingBar_erb_b_touchRating, false);
        new ArrayList<>();
        for (int i = 0; i < this.starCount; i++) {
            ImageView starView = getStarImageView();
            LayoutParams layoutParams = new LayoutParams(Math.round(this.starImageSize), Math.round(this.starImageSize));
            starView.setImageDrawable(this.emptyDrawable);
            starView.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (FullRatingBar.this.clickable) {
                        // i is the whole part of the rating and j the index of the last star with
                        // any fill; for 2.5 both are 2, for 3.0 j drops to 2.
                        int i = (int) FullRatingBar.this.rating;
                        int j = i;
                        // A whole-number rating means the last filled star is the one before it
                        if (new BigDecimal(Float.toString(FullRatingBar.this.rating)).subtract(new BigDecimal(Integer.toString(i))).floatValue() == 0.0F)
                            j = i - 1;
                        // Clicking past the last filled star fills through the clicked one: with
                        // rating 2.5, clicking index 3 gives 4.
                        if (FullRatingBar.this.indexOfChild(view) > j)
                            FullRatingBar.this.setStar(FullRatingBar.this.indexOfChild(view) + 1);
                        else if (FullRatingBar.this.indexOfChild(view) == j) {
                            // On the last filled star, Full mode leaves the rating alone; Half
                            // mode toggles, so at 3.0 clicking index 2 gives 2.5 and clicking
                            // again gives 3.
                            if (FullRatingBar.this.stepSize == StepSize.Full)
                                return;
                            // The half state is found by comparing the shown drawable's constant
                            // state with halfDrawable's.
                            if (starView.getDrawable().getCurrent().getConstantState().equals(FullRatingBar.this.halfDrawable.getConstantState()))
                                FullRatingBar.this.setStar(FullRatingBar.this.indexOfChild(view) + 1);
                            else
                                FullRatingBar.this.setStar(FullRatingBar.this.indexOfChild(view) + 0.5F);
                        } else
                            FullRatingBar.this.setStar(FullRatingBar.this.indexOfChild(view) + 1.0F);
                    }
                }
            });
            // Integer division happens before the float conversion, so a 41 px drawable gives 20.
            this.starHalfWidth = (fillDrawable.getIntrinsicWidth() / 2);
            this.starWidth = fillDrawable.getIntrinsicWidth();
            this.paddingLeft = getPaddingLeft();
            // The first and last stars get spacing on their inner side only.
            if ((i != 0) && (i != this.starCount - 1)) {
                layoutParams.setMargins((int) this.starSpacing / 2, 0, (int) this.starSpacing / 2, 0);
                // A middle star's thresholds are its left edge, star width plus spacing per
                // preceding star, and a point a quarter star further; with 40 px stars and 10 px
                // spacing, index 2 gets 100 and 110.
                this.starPositions[(i * 2)] = (this.starWidth * i + this.starSpacing * i);
                this.starPositions[(1 + i * 2)] = (this.starPositions[(i * 2)] + this.starHalfWidth / 2.0F);
            }
            if (i == 0) {
                layoutParams.setMargins(0, 0, (int) this.starSpacing / 2, 0);
                this.starPositions[0] = 0.0F;
                this.starPositions[1] = this.starHalfWidth;
            }
            // With a single star the first and last branches both run, and this one's margins and
            // positions win.
            if (i == this.starCount - 1) {
                layoutParams.setMargins((int) this.starSpacing / 2, 0, 0, 0);
                this.starPositions[(i * 2)] = (this.starWidth * i + this.starSpacing * i);
                this.starPositions[(1 + i * 2)] = (this.starPositions[(i * 2)] + this.starHalfWidth / 2.0F);
                // Final entry marks the end of the last star's half; x beyond it maps to starCount.
                this.starPositions[this.starCount * 2] = (this.starPositions[this.starCount * 2 - 1] + this.starHalfWidth / 2.0F);
            }
            starView.setLayoutParams(layoutParams);
            addView(starView);
        }
        // Applies the initial rating only once all stars exist, since setStar indexes the
        // children.
        setStar(this.rating);
        setOrientation(LinearLayout.HORIZONTAL);
        typedArray.recycle();
    }

    /**
     * Creates one star view showing the empty drawable, cropped to fill its square layout params.
     */
    private ImageView getStarImageView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(this.emptyDrawable);
        imageView.setMinimumWidth(10);
        imageView.setMaxHeight(10);
        return imageView;
    }

    /**
     * With touch rating off, events go to the default LinearLayout handling; otherwise every
     * event, including the final up, sets the rating for the touch x.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.touchEnabled)
            return super.onTouchEvent(event);
        float touchRating = getRatingForX(event.getX());
        // Rounds up, so a touch that maps to 1.5 shows 2 stars.
        if (this.stepSize == StepSize.Full)
            touchRating = (float) Math.ceil(touchRating);
        setStar(touchRating);

        switch (event.getAction()) {
            // Claiming down and move keeps the later events of the gesture coming to this view.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                // The up event is reported unhandled when its x or y passes 25 px; the rating was
                // already set above either way.
                if (event.getX() > 25.0F || event.getY() > 25.0F)
                    return false;
                return true;
        }

        return true;
    }

    /**
     * Controls only the star click handling in the constructor; the View setting of the same name
     * is not changed here.
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Both listener setters write the same field, so whichever is called last wins.
     */
    public void setOnRateChangeListener(OnRatingChangeListener ratingChangeListener) {
        this.ratingChangeListener = ratingChangeListener;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.ratingChangeListener = listener;
    }

    /**
     * Expects a rating from 0 to starCount, since its whole part indexes the children directly.
     * The listener hears every call, repeats of the current value included, before the stars are
     * repainted.
     */
    public void setStar(float newRating) {
        if (ratingChangeListener != null)
            ratingChangeListener.onRatingChanged(newRating);

        rating = newRating;
        int fullStars = (int) newRating;

        // Subtracting as decimals from the float's string form gives an exact fraction, e.g. 2.5
        // minus 2 is 0.5, free of binary float error.
        float fraction = new BigDecimal(Float.toString(newRating)).subtract(new BigDecimal(
                Integer.toString(fullStars))).floatValue();
        for (int j = 0; j < fullStars; j++)
            ((ImageView) getChildAt(j)).setImageDrawable(fillDrawable);

        for (int m = fullStars; m < starCount; m++)
            ((ImageView) getChildAt(m)).setImageDrawable(emptyDrawable);
        // Any nonzero fraction shows a half star, so 2.3 draws two full stars and a half on the
        // third.
        if (fraction > 0.0F)
            ((ImageView) getChildAt(fullStars)).setImageDrawable(halfDrawable);
    }

    /**
     * The drawable setters only store the drawable; stars take it on the next setStar call.
     */
    public void setStarEmptyDrawable(Drawable drawable) {
        emptyDrawable = drawable;
    }

    public void setStarFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setStarHalfDrawable(Drawable drawable) {
        halfDrawable = drawable;
    }

    /**
     * Stored only; stars already added keep their layout size.
     */
    public void setStarImageSize(float size) {
        starImageSize = size;
    }

    public void setStepSize(StepSize stepSize) {
        this.stepSize = stepSize;
    }

    /**
     * Steps f by 0.5 so each threshold is tested twice and the result lands on halves: with
     * thresholds 0, 20, 50, 60 and x 55, the first larger entry is index 3 at f 3, giving 1.5. An
     * x at or beyond the last entry returns starCount.
     */
    private float getRatingForX(float x) {
        x -= paddingLeft;
        for (float f = 0.0F; ; f += 0.5F) {
            if (f >= this.starPositions.length)
                return this.starCount;
            if (this.starPositions[(int) f] > x) {
                return f / 2.0F;
            }
        }
    }

}
