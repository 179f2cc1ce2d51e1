// Stand-in for Tencent Cloud's com.tencent.qcloud.core.auth.QCloudLifecycleCredentials (not served
// here): credentials that hold for a time.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {

    boolean isValid();
}
