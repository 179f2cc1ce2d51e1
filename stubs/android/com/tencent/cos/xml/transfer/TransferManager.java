// Stand-in for Tencent COS's com.tencent.cos.xml.transfer.TransferManager (not served here): starts
// each upload at once as a COSXMLUploadTask on one background thread, which writes it through
// CosXmlService and also runs the listeners, one after another.
package com.tencent.cos.xml.transfer;

import android.net.Uri;

import com.tencent.cos.xml.CosXmlService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransferManager {

    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "cos-transfer");
        thread.setDaemon(true);
        return thread;
    });

    private final CosXmlService cosService;

    public TransferManager(CosXmlService cosService, TransferConfig transferConfig) {
        this.cosService = cosService;
    }

    /** uploadId resumes an earlier multipart upload; a local put is never partial, so it is unused. */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return new COSXMLUploadTask(cosService, bucket, cosPath, srcPath, null);
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, Uri uri, String uploadId) {
        return new COSXMLUploadTask(cosService, bucket, cosPath, null, uri);
    }
}
