// Stand-in for Tencent COS's com.tencent.cos.xml.exception.CosXmlClientException (not served here): a
// local fault (file unreadable, store not writable, credentials not fetched).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {

    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
