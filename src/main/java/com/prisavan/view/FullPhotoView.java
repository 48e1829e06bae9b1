/*
 * NetworkImageView that, when tapped, shows its current bitmap full screen in a PhotoView inside a
 * black popup window. It registers itself as its own click listener and overrides
 * setOnClickListener to register itself again. Callers may give a custom popup layout with the
 * PhotoView id inside it, and optionally a listener for extra views in that layout; otherwise the
 * default layout is inflated. The popup is shown over the hosting Activity's decor view, so the
 * context must be an Activity.
 */
package com.prisavan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.utils.ImmersiveModeHelper;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 用于获取 NetworkImageView 的图片，
 * 点击后在弹窗中用 PhotoView 显示
 * <p>
 * 未设置自定义布局时，使用默认布局
 * layout/popup_default.xml
 */
public class FullPhotoView extends NetworkImageView implements View.OnClickListener {

    /**
     * -1 means unset; both ids must be set for the custom layout to be used.
     */
    private int layoutResId = -1;
    private int photoViewId = -1;

    /**
     * Attached only when clickableViewIds is also set, that is, through setLayoutIdsWithClicks.
     */
    private View.OnClickListener extraClickListener;
    private List<Integer> clickableViewIds;

    public FullPhotoView(Context context) {
        this(context, null);
    }

    public FullPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The view handles its own clicks; onClick is what opens the popup.
        super.setOnClickListener(this);
    }

    /**
     * 使用自定义布局，其中一个 PhotoView（photoViewId）
     *
     * @param layoutId    自定义布局 id
     * @param photoViewId 布局文件中，PhotoView 的 id
     */
    public void setLayoutIds(int layoutId, int photoViewId) {
        this.layoutResId = layoutId;
        this.photoViewId = photoViewId;
    }

    /**
     * 使用自定义布局，其中一个 PhotoView（photoViewId），可再额外取一些触屏点击监听
     *
     * @param layoutId         自定义布局 id
     * @param photoViewId      布局文件中，PhotoView 的 id
     * @param clickListener    触屏监听器
     * @param clickIds         布局文件中设置点击监听的控件 id
     */
    public void setLayoutIdsWithClicks(int layoutId, int photoViewId, View.OnClickListener clickListener, int... clickIds) {
        this.layoutResId = layoutId;
        this.photoViewId = photoViewId;
        this.extraClickListener = clickListener;
        // Replaces any earlier id list; ids missing from the inflated layout are skipped at click
        // time.
        clickableViewIds = new ArrayList<>();
        for (int i : clickIds) {
            clickableViewIds.add(i);
        }
    }

    public FullPhotoView(Context context, int layoutId, int photoViewId) {
        this(context);
        setLayoutIds(layoutId, photoViewId);
    }

    public FullPhotoView(Context context, int layoutId, int photoViewId, View.OnClickListener clickListener, int... clickIds) {
        this(context);
        setLayoutIdsWithClicks(layoutId, photoViewId, clickListener, clickIds);
    }

    @Override
    public void onClick(View v) {
        View pView;
        PhotoView photoView;
        //判断是否使用了自定义布局文件
        if (layoutResId != -1 && photoViewId != -1) {
            //使用了自定义布局
            pView = View.inflate(getContext(), layoutResId, null);
            // The custom layout must contain a PhotoView with this id, as it is used below without
            // a null check.
            photoView = pView.findViewById(photoViewId);
        } else {
            //未使用自定义布局
            pView = View.inflate(getContext(), R.layout.popup_default, null);
            photoView = pView.findViewById(R.id.photoView);
        }

        if (extraClickListener != null && clickableViewIds != null) {
            for (Integer id : clickableViewIds) {
                View view = pView.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(extraClickListener);
                }
            }
        }

        //获取ImageView中的图片，并赋值给PhotoView
        BitmapDrawable drawable = this.getDrawable() instanceof BitmapDrawable ? (BitmapDrawable) this.getDrawable() : null;
        // A drawable that is not a BitmapDrawable, or no image yet, falls back to the placeholder
        // resource.
        Bitmap bitmap = drawable == null ? null : drawable.getBitmap();
        if (bitmap == null) {
            photoView.setImageResource(R.mipmap.prompt_file);
        } else {
            photoView.setImageBitmap(bitmap);
        }

        // Focusable, so the popup receives key events such as back while it is shown.
        PopupWindow popupWindow = new PopupWindow(pView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
        // The double-tap listener is given the popup window along with the attacher and context.
        attacher.setOnDoubleTapListener(new DismissOnTapListener(attacher, getContext(), popupWindow));
        //设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xff000000));
        ImmersiveModeHelper.getInstance().setImmersiveSticky(popupWindow.getContentView());
        //设置动画
        popupWindow.setAnimationStyle(R.style.popup_anim_style);
        //在父控件中显示
        popupWindow.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 为了保证 onClick 的默认执行，set 方法失效
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The passed listener is dropped, not chained; use setLayoutIdsWithClicks for click
        // handling inside the popup.
        super.setOnClickListener(this);
    }
}
