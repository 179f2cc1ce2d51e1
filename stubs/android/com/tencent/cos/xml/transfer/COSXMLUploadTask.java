// Stand-in for Tencent COS's com.tencent.cos.xml.transfer.COSXMLUploadTask (not served here): one
// upload, started when made. Its result reaches the result listener on the transfer thread, also
// when the listener is set after the upload has finished.
package com.tencent.cos.xml.transfer;

import android.net.Uri;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

/**
 * Unlike the COS SDK's upload task, this stub has no pause, resume or cancel, and no progress or
 * transfer-state listener; it only delivers one final result.
 */
public class COSXMLUploadTask {

    private final CosXmlRequest request = new CosXmlRequest();
    private CosXmlResultListener listener;
    private boolean done;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;

    COSXMLUploadTask(CosXmlService service, String bucket, String cosPath, String srcPath, Uri srcUri) {
        TransferManager.EXECUTOR.execute(() -> {
            try {
                service.putObject(bucket, cosPath, srcPath, srcUri);
                result = new CosXmlResult();
            } catch (CosXmlClientException e) {
                clientException = e;
            } catch (CosXmlServiceException e) {
                serviceException = e;
            }
            synchronized (this) {
                done = true;
            }
            deliver();
        });
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        synchronized (this) {
            this.listener = listener;
            if (!done) return;
        }
        TransferManager.EXECUTOR.execute(this::deliver);
    }

    private void deliver() {
        CosXmlResultListener target;
        synchronized (this) {
            target = listener;
            listener = null;
        }
        if (target == null) return;
        if (result != null) target.onSuccess(request, result);
        else target.onFail(request, clientException, serviceException);
    }
}
