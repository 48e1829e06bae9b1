// Stand-in for the BaijiaYun-bundled copy of Glide 4: the real Glide request options under this name.
package com.baijiayun.glide.request;

public class RequestOptions extends com.bumptech.glide.request.RequestOptions {
}
