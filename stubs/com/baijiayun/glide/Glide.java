// Stand-in for the BaijiaYun-bundled copy of Glide 4: hands on to the real Glide (com.bumptech.glide).
package com.baijiayun.glide;

import android.content.Context;

import com.bumptech.glide.RequestManager;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Context context) {
        return com.bumptech.glide.Glide.with(context);
    }
}
