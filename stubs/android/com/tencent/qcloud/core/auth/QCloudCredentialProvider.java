// Stand-in for Tencent Cloud's com.tencent.qcloud.core.auth.QCloudCredentialProvider (not served here).
package com.tencent.qcloud.core.auth;

public interface QCloudCredentialProvider {

    QCloudLifecycleCredentials getCredentials();
}
