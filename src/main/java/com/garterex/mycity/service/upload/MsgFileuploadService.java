/*
 * Uploads a message attachment, records the outcome through SentMessageDao.markAsSent and sends a
 * "file_upload" local broadcast with the message id and status. Success is 1; a reply that is null
 * or not "OK" gives 2, and the catch path writes and broadcasts 2 as well. onHandleIntent builds
 * the DAO before checking the network, then reads the extras and posts the upload to the main
 * looper.
 */
package com.garterex.mycity.service.upload;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.system.db.tables.SentMessageDao;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.webservices.task.FileUploadTask;
import com.garterex.mycity.webservices.model.response.FileUploadResponse;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class MsgFileuploadService extends IntentService {

	/**
	 * Shared field read by the listener at reply time, so a reply uses the DAO built for the
	 * latest intent.
	 */
	private SentMessageDao sentMessageDao;
	private String processUrl;
	
    public MsgFileuploadService() {
        super("MsgFileuploadService");
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		// Created before the network check, so it is replaced even for intents that then do
		// nothing.
		sentMessageDao = new SentMessageDao(this);
		if (DeviceInfo.isNetworkConnected(this)) {
			// A missing extra yields id 0, which is still marked and broadcast.
			long msgId = intent.getLongExtra("extra_msg_id", 0);
			String filePath = intent.getStringExtra("extra_file_path");
			String requestJson = intent.getStringExtra("extra_upload_json");
			processUrl = intent.getStringExtra("extra_process_url");
			System.out.println("msgId ---- " + msgId);
			System.out.println("filePath ---- " + filePath);
			System.out.println("requestJson ---- " + requestJson);

			uploadFile(msgId, filePath, requestJson);
		}
	}

	private void uploadFile(final long msgId, final String filePath,
			final String requestJson) {
		// Posting to the main looper lets onHandleIntent return before the upload finishes.
		// processUrl is read here, before the runnable is posted.
		final String uploadUrl = processUrl;
		// Posting to the main looper starts the FileUploadTask on the main thread.
		new Handler(this.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				FileUploadTask uploadTask = new FileUploadTask(
						new OnStringPairReadyListener() {
							@Override
							public void onStringPairReady(String response,
									String key) {
								try {
									System.out
											.println("File upload response --- "
													+ response);
									FileUploadResponse fileResponse = new Gson()
											.fromJson(response,
													FileUploadResponse.class);
									// 1 = upload succeeded, 2 = upload failed
									int uploadStatus;
									if (fileResponse != null
											&& "OK".equalsIgnoreCase(fileResponse.getResponse())) {
										System.out.println("Upload Success");
										uploadStatus = 1;
									} else {
										System.out.println("Upload Failed");
										uploadStatus = 2;
									}

									// Runs before the broadcast, so receivers can read the stored
									// status when they hear it.
									sentMessageDao.markAsSent(msgId, uploadStatus);
									
									Intent msgFilseUploadBroadcastIntent = new Intent("file_upload");
									msgFilseUploadBroadcastIntent.putExtra("extra_msg_id", msgId);
									msgFilseUploadBroadcastIntent.putExtra("extra_msg_upload_status", uploadStatus);
									
									LocalBroadcastManager.getInstance(MsgFileuploadService.this).sendBroadcast(msgFilseUploadBroadcastIntent);
								} catch (Exception ex) {
									// Any exception is recorded and broadcast as a failed upload.
									ex.printStackTrace();
									System.out.println("Some error occured");
									// Wrapped on its own so that a second database failure still
									// lets the failure broadcast go out.
									try {
										sentMessageDao.markAsSent(msgId, 2);
									} catch (Exception dbEx) {
										dbEx.printStackTrace();
									}
									Intent failIntent = new Intent("file_upload");
									failIntent.putExtra("extra_msg_id", msgId);
									failIntent.putExtra("extra_msg_upload_status", 2);
									LocalBroadcastManager.getInstance(MsgFileuploadService.this).sendBroadcast(failIntent);
								}
							}
						}, filePath);

				uploadTask.execute(uploadUrl, requestJson);
			}
		});
	}
}
