/*
 * Receives WeChat payment results: onCreate builds an API instance and hands it the launching
 * intent, which calls back onReq or onResp on this activity. Each handled result code reopens the
 * class of the app's current activity with a "payresp" extra that encodes the outcome, and then
 * this activity finishes.
 */
package com.prisavan.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.prisavan.App;
import com.prisavan.ShareConfig;
import com.prisavan.activities.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付的回调接口
 *
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, ShareConfig.shareUrl);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are not processed; the activity just closes.
        finish();
    }

    /**
     * 接收微信的响应结果
     * 微信发送的请求将回调到onResp方法
     *
     * @param baseResp errCode 返回码
     */
    @Override
    public void onResp(BaseResp baseResp) {
        // Success, user cancel and general failure map to 40055, 40057 and 40056; any other code
        // closes without notifying anything.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:// 0
                Intent intent = new Intent();
                // The target class comes from the application's current activity, so the result is
                // delivered to whichever screen was in front.
                intent.setClass(this, App.getInstance().currentActivity.getClass());
                intent.putExtra("payresp", 40055);
                startActivity(intent);
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:// -2
                Intent intent3 = new Intent();
                intent3.setClass(this, App.getInstance().currentActivity.getClass());
                intent3.putExtra("payresp", 40057);
                startActivity(intent3);
                finish();
                break;
            case BaseResp.ErrCode.ERR_COMM:// -1

                Intent intent2 = new Intent();
                intent2.setClass(this, App.getInstance().currentActivity.getClass());
                intent2.putExtra("payresp", 40056);
                startActivity(intent2);
                finish();
                break;
            default:
                finish();
                break;
        }
    }

}
