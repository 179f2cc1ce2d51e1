// Stand-in for Tencent COS's com.tencent.cos.xml.exception.CosXmlServiceException (not served here):
// the service refused the request (no valid credentials, no bucket).
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {

    public CosXmlServiceException(String message) {
        super(message);
    }
}
