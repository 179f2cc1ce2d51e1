// Stand-in for Tencent Cloud's com.tencent.qcloud.core.auth.SessionQCloudCredentials (not served
// here): temporary key pair valid from startTime to expiredTime (epoch seconds). The session token
// would sign requests; the local store signs none.
package com.tencent.qcloud.core.auth;

public class SessionQCloudCredentials implements QCloudLifecycleCredentials {

    private final String secretId;
    private final String secretKey;
    private final long startTime;
    private final long expiredTime;

    public SessionQCloudCredentials(String secretId, String secretKey, String token, long startTime, long expiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.startTime = startTime;
        this.expiredTime = expiredTime;
    }

    @Override
    public boolean isValid() {
        long now = System.currentTimeMillis() / 1000;
        return secretId != null && !secretId.isEmpty() && secretKey != null && !secretKey.isEmpty()
                && now >= startTime && now < expiredTime;
    }
}
