// Stand-in for Umeng share-wx's com.umeng.socialize.weixin.view.WXCallbackActivity (not served here):
// the Activity WeChat opens with its result. As the WeChat open SDK's IWXAPI.handleIntent does, it reads
// the Intent WeChat sends (its token, the command type, the response's fields) and hands the response to
// onResp (subclasses override it and call super); it closes itself on a request or response.
// It reads the Intent itself: the SDK's WXAPIFactory path (utils.Log) fails JVM bytecode verification
// here (class files without stack map frames); the SDK's response classes do the reading of their fields.
// It checks no signature or checksum.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /** A WeChat Intent carries its token and command type; the pay result is the one response read here. */
    protected void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !ConstantsAPI.Token.WX_TOKEN_VALUE_MSG.equals(extras.getString(ConstantsAPI.Token.WX_TOKEN_KEY))) {
            return;
        }
        if (extras.getInt("_wxapi_command_type", ConstantsAPI.COMMAND_UNKNOWN) == ConstantsAPI.COMMAND_PAY_BY_WX) {
            onResp(new PayResp(extras));
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        finish();
    }
}
