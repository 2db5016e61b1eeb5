package com.garterex.mycity.webservices.task;

import com.garterex.mycity.callback.OnStringPairReadyListener;

/**
 * Another name for MultipartUploadTask, used by the upload services.
 */
public class FileUploadTask extends MultipartUploadTask {

    public FileUploadTask(OnStringPairReadyListener listener, String filePath) {
        super(listener, filePath);
    }
}
