// Stand-in for the Aliyun one-click login SDK's CustomInterface: the click action of a custom
// view on the authorisation page.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
