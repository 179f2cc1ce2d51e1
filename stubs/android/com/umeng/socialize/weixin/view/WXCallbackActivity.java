// Stand-in for Umeng share-wx's com.umeng.socialize.weixin.view.WXCallbackActivity (not served here):
// the Activity WeChat opens with its result; it receives the WeChat open SDK's onReq/onResp
// (subclasses override onResp and call super) and closes itself.
// It does not hand the intent to IWXAPI.handleIntent: the SDK's WXAPIFactory path (utils.Log) fails
// JVM bytecode verification here (class files without stack map frames).
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        finish();
    }
}
