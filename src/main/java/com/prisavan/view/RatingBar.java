/*
 * Draws a row of star images and turns taps or horizontal drags into a rating in whole or half
 * steps, redrawing the stars and notifying a listener. The constructor reads sizes, drawables,
 * step size, star count and the starting rating from XML attributes. It then adds one ImageView
 * per star and precomputes starBounds, the x positions used to map a drag to a rating. In tap mode
 * each star's click listener picks the new rating; in drag mode touchRating disables those clicks
 * and onTouchEvent maps x through ratingForX. Every path ends in setStar, which sets the rating
 * field and the images shown.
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

import com.prisavan.Styleables;
import com.prisavan_health.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RatingBar extends LinearLayout {
    //星星宽高
    private float starImageSize, starSpacing;
    //当前评分
    private float rating;
    //点击间隔，半星，整星
    private StepSize stepSize;
    //是否可点
    private boolean clickable;
    //星星总数
    private int starCount;
    //灰心，红心，半星
    private Drawable starEmptyDrawable, starFillDrawable, starHalfDrawable;
    //是否通过滑动改变星范围
    private boolean touchRating;
    //星星范围
    private float[] starBounds = new float[5 * 2 + 1];

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.myEvaluationRatingBar);
        starImageSize = typedArray.getDimension(R.styleable.myEvaluationRatingBar_erb_g_starImageSize, 22);
        starSpacing = typedArray.getDimension(R.styleable.myEvaluationRatingBar_erb_h_starPadding, 10);
        // The starting rating is read from this attribute and defaults to one filled star.
        rating = typedArray.getFloat(R.styleable.myEvaluationRatingBar_erb_i_starStep, 1);
        // fromValue throws IllegalArgumentException for any attribute value other than 0 (half
        // steps) or 1 (full steps).
        stepSize = StepSize.fromValue(typedArray.getInt(R.styleable.myEvaluationRatingBar_erb_j_stepSize, 0));
        starCount = typedArray.getInteger(R.styleable.myEvaluationRatingBar_erb_c_starCount, 5);
        // Two entries per star plus a closing boundary, and never fewer than eleven entries.
        starBounds = new float[Math.max(5, starCount) * 2 + 1];
        starEmptyDrawable = typedArray.getDrawable(R.styleable.myEvaluationRatingBar_erb_d_starEmpty);
        starFillDrawable = typedArray.getDrawable(R.styleable.myEvaluationRatingBar_erb_e_starFill);
        starHalfDrawable = typedArray.getDrawable(R.styleable.myEvaluationRatingBar_erb_f_starHalf);
        clickable = typedArray.getBoolean(R.styleable.myEvaluationRatingBar_erb_a_clickable, true);
        touchRating = typedArray.getBoolean(R.styleable.myEvaluationRatingBar_erb_b_touchRating, false);
        new ArrayList<>();
        for (int i = 0; i < starCount; i++) {
            //添加小星星
            ImageView imageView = getStarImageView();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Math.round(starImageSize),
                    Math.round(starImageSize));
            imageView.setImageDrawable(starEmptyDrawable);


            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickable) {
                        // mRating becomes the index of the last lit star: the whole part of the
                        // rating, minus one when there is no fraction. Example: 3.0 gives index 2,
                        // and 2.5 also gives index 2. A BigDecimal built from the float's decimal
                        // string keeps the fraction exact.
                        int mRating = (int) rating;
                        if (new BigDecimal(Float.toString(rating)).subtract(new BigDecimal(Integer.toString(mRating))).floatValue() == 0) {
                            mRating -= 1;
                        }
                        // Tapping a star to the right of the last lit one fills the row up through
                        // the tapped star.
                        if (indexOfChild(v) > mRating) {
                            setStar(indexOfChild(v) + 1);
                            return;
                        } else if (indexOfChild(v) == mRating) {
                            if (stepSize == StepSize.Full) {
                                return;
                            }
                            //当前为半星则补成整星，否则设为半星
                            if (imageView.getDrawable().getCurrent().getConstantState().equals(starHalfDrawable.getConstantState())) {
                                setStar(indexOfChild(v) + 1);
                            } else {
                                setStar(indexOfChild(v) + 0.5f);
                            }
                            return;
                        }
                        // Tapping a star to the left of the last lit one lowers the rating to end
                        // at the tapped star; for example, 4 becomes 2 when the second star is
                        // tapped.
                        setStar(indexOfChild(v) + 1);
                    }
                }
            });
            // In drag mode the stars take no clicks, so touches fall through to the layout's
            // onTouchEvent.
            imageView.setClickable(!touchRating);
            // Starts from the configured star image size, as laid out.
            halfWidth = Math.round(starImageSize) / 2f; //半宽
            starWidth = Math.round(starImageSize); //整宽
            paddingLeft = getPaddingLeft(); //左内边距

            // The end margins and the final boundary are placed at stars 0 and 4.
            if (i != 0 && i != 4) {//中间星
                layoutParams.setMargins((int) this.starSpacing / 2, 0, (int) this.starSpacing / 2, 0);
                // Each middle star's left bound is its index times star width plus spacing, and
                // its second bound sits a quarter star width further on. Example with size 22 and
                // spacing 10: star 1 has bounds 32 and 37.5.
                starBounds[i * 2] = i * starWidth + this.starSpacing * i;// 左=i * starWidth + this.starSpacing * i;
                starBounds[i * 2 + 1] = starBounds[i * 2] + halfWidth / 2;// 右=左+半宽/2;
            }
            if (i == 0) {
                layoutParams.setMargins(0, 0, (int) this.starSpacing / 2, 0);
                starBounds[0] = 0;//第一个边界左
                // With size 22, an x from 0 up to just under 11 maps to half a star.
                starBounds[1] = halfWidth;//第一个边界右
            }
            if (i == 4) {
                layoutParams.setMargins((int) this.starSpacing / 2, 0, 0, 0);
                starBounds[i * 2] = i * starWidth + this.starSpacing * i;//第五个左
                starBounds[i * 2 + 1] = starBounds[i * 2] + halfWidth / 2;//第五个右
                // The closing boundary is a further quarter star width on: 139 for size 22 and
                // spacing 10.
                starBounds[i * 2 + 2] = starBounds[i * 2 + 1] + halfWidth / 2;//最后的边界
            }
            //设置子视图的布局参数
            imageView.setLayoutParams(layoutParams);
            addView(imageView);
        }
        // Applies the attribute rating; no listener can be set at this point, so nothing is
        // notified.
        setStar(rating);
        setOrientation(HORIZONTAL);
        typedArray.recycle();
    }

    /**
     * Star width, half width and left padding are captured while the stars are built and are read
     * by ratingForX; later padding or size changes are not picked up.
     */
    private float starWidth;
    private float halfWidth;
    private int paddingLeft;

    //按触摸位置换算评分，每半颗星一档
    private float ratingForX(float x) {
        // Each bound is tested twice, because i rises by 0.5 while the index truncates. A hit can
        // therefore occur only at a whole i, so the result is always a multiple of one half.
        // Example with size 22 and spacing 10: x = 35 passes bounds 0, 11 and 32, then bound 37.5
        // exceeds it at i = 3, giving 1.5 stars. Any x left of the padding gives 0.
        x = x - paddingLeft;
        float i = 0;
        while (i < starBounds.length) {
            if (starBounds[(int) i] > x) {
                return i / 2;
            }
            i += 0.5f;
        }// 到此处则超出所有边界
        // Any x past the last boundary gives all the stars.
        return starCount;
    }

    /**
     * Builds one star view showing the empty drawable; the constructor then fixes its size through
     * layout params.
     */
    private ImageView getStarImageView() {
        ImageView img = new ImageView(getContext());
        img.setAdjustViewBounds(true);//保持长宽比
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setImageDrawable(starEmptyDrawable);
        //设置ImageView的最小宽度与最大高度 10px
        img.setMinimumWidth(10);
        img.setMaxHeight(10);
        return img;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchRating) {//不支持滑动
            return super.onTouchEvent(event);
        }
        // In drag mode every event, moves included, sets the rating from x, so the listener fires
        // on each event while the finger moves.
        setStar(ratingForX(event.getX()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // On lift, the event counts as handled only when it ends within 25 px of the
                // view's top-left corner.
                return !(event.getX() > 25) && !(event.getY() > 25);
            default:
                return true;
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        // Stores only the flag read by the star click listeners; the layout's own clickable state
        // is left unchanged.
        this.clickable = clickable;
    }

    /**
     * Two names for the same setter; either one replaces the single listener.
     */
    public void setOnRateChangeListener(OnRatingChangeListener onRatingBarChangeListener) {
        this.ratingListener = onRatingBarChangeListener;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingBarChangeListener) {
        this.ratingListener = onRatingBarChangeListener;
    }

    public void setStar(float rating) {
        // The listener runs before the field and the images change, so during the callback the old
        // rating is still stored.
        if (ratingListener != null) {
            ratingListener.onRatingChanged(rating);
        }
        this.rating = rating;
        int fullStars = (int) rating;
        // Any non-zero fraction, not only .5, shows a half star. Example: 3.5 fills stars 0–2,
        // empties stars 3–4, then puts the half drawable on star 3.
        float fraction = new BigDecimal(Float.toString(rating)).subtract(new BigDecimal(Integer.toString(fullStars))).floatValue();
        for (int i = 0; i < fullStars; i++) {//先铺红星
            ((ImageView) getChildAt(i)).setImageDrawable(starFillDrawable);
        }
        for (int i = fullStars; i < starCount; i++) {//补灰星
            ((ImageView) getChildAt(i)).setImageDrawable(starEmptyDrawable);
        }
        if (fraction > 0) {//有小数部分则显示半星
            ((ImageView) getChildAt(fullStars)).setImageDrawable(starHalfDrawable);
        }
    }

    @SuppressWarnings("unused")
    public void setStarEmptyDrawable(Drawable starEmptyDrawable) {
        // New drawables appear only on the next setStar call; stars already drawn keep their
        // current images.
        this.starEmptyDrawable = starEmptyDrawable;
    }

    @SuppressWarnings("unused")
    public void setStarFillDrawable(Drawable starFillDrawable) {
        this.starFillDrawable = starFillDrawable;
    }

    @SuppressWarnings("unused")
    public void setStarHalfDrawable(Drawable starHalfDrawable) {
        this.starHalfDrawable = starHalfDrawable;
    }

    public void setStarImageSize(float starImageSize) {
        // The size is read only while the constructor builds the stars, so setting it later does
        // not resize them.
        this.starImageSize = starImageSize;
    }

    public void setStepSize(StepSize stepSize) {
        // Affects only later taps on the last lit star.
        this.stepSize = stepSize;
    }

    enum StepSize {
        /**
         * Step size half.
         */
        Half(0), /**
         * Step size full.
         */
        Full(1);
        int value;

        StepSize(int value) {
            this.value = value;
        }

        public static StepSize fromValue(int value) {
            for (StepSize stepSize : StepSize.values()) {
                if (stepSize.value == value) {
                    return stepSize;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    public interface OnRatingChangeListener {
        public void onRatingChanged(float RatingCount);
    }

    private OnRatingChangeListener ratingListener;
}
