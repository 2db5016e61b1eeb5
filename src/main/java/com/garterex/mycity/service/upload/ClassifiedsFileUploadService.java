/*
 * Uploads the file of a classified post, then on the main thread stores the outcome in
 * ClassifiedUploadStore, shows a toast and sends a "classified_upload" local broadcast with the id
 * and a status of 0 (success) or 3 (failure). On success it also clears the static form state and
 * image adapter of ClassifiedPostFragment and deletes every stored classified before writing the
 * status. Nothing is done when DeviceInfo reports no network.
 */
package com.garterex.mycity.service.upload;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.system.db.tables.ClassifiedUploadStore;
import com.garterex.mycity.ui.fragment.ClassifiedPostFragment;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.webservices.task.FileUploadTask;
import com.garterex.mycity.webservices.model.response.FileUploadResponse;
import com.garterex.mycity.webservices.model.response.PostImage;

public class ClassifiedsFileUploadService extends IntentService {

	private String processUrl, categoryId;
	/**
	 * Static, and set only by the one-argument constructor; both toasts read it, so that
	 * constructor must have run before a reply arrives.
	 */
	static Context appContext;

	/**
	 * Android instantiates the service through this constructor, which leaves appContext as any
	 * earlier call of the other constructor set it.
	 */
	public ClassifiedsFileUploadService() {
		super("ClassifiedsFileUploadService");
	}

	public ClassifiedsFileUploadService(Context applicationContext) {
		super("ClassifiedsFileUploadService");
		ClassifiedsFileUploadService.appContext = applicationContext;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (DeviceInfo.isNetworkConnected(this)) {
			// A missing extra yields id 0, which is still written to the store and broadcast.
			long uniqueClassifiedId = intent.getLongExtra(
					"extra_classified_id", 0);
			String filePath = intent.getStringExtra("extra_file_path");
			String requestJson = intent.getStringExtra("extra_upload_json");
			processUrl = intent.getStringExtra("extra_process_url");
			categoryId = intent.getStringExtra("CategoryId");
			// Long.parseLong throws NumberFormatException for a null or non-numeric extra, and
			// nothing here catches it, so the upload is not started for that intent.
			long categoryid = Long.parseLong(categoryId);
			System.out.println("filePath ---- " + filePath);
			System.out.println("requestJson ---- " + requestJson);

			uploadClassifiedFile(uniqueClassifiedId, filePath, requestJson);
		}
	}

	/**
	 * The id is passed as a final parameter, so each reply updates the classified of its own
	 * intent.
	 */
	private void uploadClassifiedFile(final long uniqueClassifiedId, final String filePath,
			final String requestJson) {
		// Posting to the main looper lets onHandleIntent return before the upload finishes.
		// processUrl is read here, before the runnable is posted.
		final String uploadUrl = processUrl;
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
									
									// A new store is built for each reply inside the try block, so
									// a failure to open it is caught below.
									ClassifiedUploadStore classifiedsDb = new ClassifiedUploadStore(ClassifiedsFileUploadService.this);
									
									int uploadStatus;
									if (fileResponse != null
											&& "OK".equalsIgnoreCase(fileResponse.getResponse())) {
										uploadStatus = 0;
										System.out.println("Upload Success");
										Toast.makeText(appContext, "File uploaded successfully.", Toast.LENGTH_LONG).show();
										
										// Reset the posting form after a successful upload, if it was ever opened
										if (ClassifiedPostFragment.titleEdit != null) {
											ClassifiedPostFragment.titleEdit.setText("");
											ClassifiedPostFragment.descriptionEdit.setText("");
										}
										// These static fields are reset even when the fragment's
										// views were never created.
										ClassifiedPostFragment.selectedFilePath = "";
										ClassifiedPostFragment.fileType = 3;
										ClassifiedPostFragment.savedImagePath = "";
										
										// Removes every stored classified, not only this one,
										// before the status update below runs.
										classifiedsDb.deleteAllClassifieds();
										
										if (ClassifiedPostFragment.imageAdapter != null) {
											ClassifiedPostFragment.imageAdapter.setImage((PostImage) null);
											ClassifiedPostFragment.imageAdapter.notifyDataSetChanged();
										}
									} else {
										System.out.println("Upload Failed");
										Toast.makeText(appContext, "File upload failed.", Toast.LENGTH_LONG).show();
										uploadStatus = 3;
									}
									
									// Runs for both outcomes, after the success path's deletion.
									classifiedsDb.updateClassifiedStatus(uniqueClassifiedId, uploadStatus);
									
									Intent intent = new Intent("classified_upload");
									intent.putExtra("extra_classified_id", uniqueClassifiedId);
									intent.putExtra("extra_upload_item_status", uploadStatus);
									
									
									LocalBroadcastManager.getInstance(ClassifiedsFileUploadService.this).sendBroadcast(intent);
								} catch (Exception ex) {
									// An exception anywhere above skips the status update and the
									// broadcast that follow it.
									ex.printStackTrace();
									System.out.println("Some error occured");
								}
							}
						}, filePath);

				uploadTask.execute(uploadUrl, requestJson);
			}
		});
	}
}
