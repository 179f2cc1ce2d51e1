// Stand-in for Tencent COS's com.tencent.cos.xml.CosXmlService (cos-android is not served here): a
// small object store on this machine. An object goes to <root>/<bucket>/<cosPath>, where root is the
// system property "cos.root" or, when that is unset, <app files dir>/cos. A put needs valid
// credentials from the provider and a bucket name, as the service would.
package com.tencent.cos.xml;

import android.content.Context;
import android.net.Uri;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CosXmlService {

    private final Context context;
    private final QCloudCredentialProvider credentialProvider;
    private final File root;

    public CosXmlService(Context context, CosXmlServiceConfig configuration, QCloudCredentialProvider credentialProvider) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.credentialProvider = credentialProvider;
        String dir = System.getProperty("cos.root");
        this.root = dir != null ? new File(dir) : new File(this.context.getFilesDir(), "cos");
    }

    /** Stores the file at srcPath, or the content at srcUri when srcPath is null. */
    public void putObject(String bucket, String cosPath, String srcPath, Uri srcUri)
            throws CosXmlClientException, CosXmlServiceException {
        QCloudLifecycleCredentials credentials;
        try {
            credentials = credentialProvider.getCredentials();
        } catch (RuntimeException e) {
            throw new CosXmlClientException("fetching credentials failed: " + e, e);
        }
        if (credentials == null || !credentials.isValid()) {
            throw new CosXmlServiceException("AccessDenied: credentials are missing or expired");
        }
        if (bucket == null || bucket.isEmpty()) {
            throw new CosXmlServiceException("NoSuchBucket: no bucket name");
        }
        File target = new File(new File(root, bucket), cosPath);
        File parent = target.getParentFile();
        try {
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            try (InputStream in = srcPath != null ? new FileInputStream(srcPath)
                    : context.getContentResolver().openInputStream(srcUri);
                 OutputStream out = new FileOutputStream(target)) {
                if (in == null) throw new IOException("cannot open " + srcUri);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new CosXmlClientException("upload of " + (srcPath != null ? srcPath : srcUri) + " failed: " + e.getMessage(), e);
        }
    }
}
