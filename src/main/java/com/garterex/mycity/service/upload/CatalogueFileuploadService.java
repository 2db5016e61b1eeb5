/*
 * Uploads one file per intent for a catalogue product or an ad, records the server's verdict in
 * the matching local store, and announces it with a local broadcast. onHandleIntent reads the
 * extras only when DeviceInfo reports a network connection; otherwise the intent is dropped with
 * no record and no broadcast. uploadFile posts a FileUploadTask to the main looper. The listener
 * given to that task parses the reply with Gson and picks status 0 or 3. A flow of 0 writes to
 * CatalogueUploadStore and sends "catalogue_upload"; any other flow writes to AdUploadStore and
 * sends "ad_upload".
 */
package com.garterex.mycity.service.upload;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.system.db.tables.AdUploadStore;
import com.garterex.mycity.system.db.tables.CatalogueUploadStore;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.webservices.task.FileUploadTask;
import com.garterex.mycity.webservices.model.response.VendorCatalogueAdUploadResponse;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CatalogueFileuploadService extends IntentService {

	/**
	 * onHandleIntent writes these fields and uploadFile copies them before posting the upload, so
	 * each callback sees the values of its own intent.
	 */
	private String uploadUniqueId, processUrl;
	/**
	 * Assigned a new store on each catalogue reply, so it holds the store of the latest reply
	 * only.
	 */
	private CatalogueUploadStore catalogueDb;
	private int uploadFlow;
	private AdUploadStore adDb;
	
    /**
     * Android creates the service through this no-argument constructor; the string names the
     * worker thread.
     */
    public CatalogueFileuploadService() {
        super("CatalogueFileuploadService");
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (DeviceInfo.isNetworkConnected(this)) {
			// A missing extra yields 0, so an intent without it takes the catalogue path.
			uploadFlow = intent.getIntExtra("extra_upload_flow", 0);
			// Must be a decimal long, because the listener calls Long.parseLong on it. A null id
			// such as "abc" throws NumberFormatException inside the listener's try block, so no
			// status is stored and no broadcast is sent.
			uploadUniqueId = intent.getStringExtra("extra_upload_unique_id");
			String catalogueAction = intent
					.getStringExtra("extra_catalogue_upload_action");
			String filePath = intent.getStringExtra("extra_file_path");
			String requestJson = intent.getStringExtra("extra_upload_json");
			processUrl = intent.getStringExtra("extra_process_url");
			
			System.out.println(catalogueAction);
			System.out.println(filePath);
			System.out.println(requestJson);
			System.out.println(processUrl);

			// Only posts the work, so the intent counts as handled while the upload may still be
			// running.
			uploadFile(catalogueAction, filePath, requestJson);
		}
	}

	private void uploadFile(final String catalogueAction, final String filePath,
			final String requestJson) {
		// The upload is posted to the main looper, so onHandleIntent returns before the upload
		// finishes. The intent's values are copied here so later intents cannot change them.
		final int flow = uploadFlow;
		final String uniqueId = uploadUniqueId;
		final String url = processUrl;
		// The Runnable runs later on the main thread, so the FileUploadTask is built and started
		// there instead of on the service's worker thread.
		new Handler(this.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				FileUploadTask uploadTask = new FileUploadTask(
						new OnStringPairReadyListener() {
							@Override
							public void onStringPairReady(String response,
									String key) {
								try {
									System.out.println("File upload response --- "
											+ response);
									VendorCatalogueAdUploadResponse fileResponse = new Gson()
											.fromJson(response,
													VendorCatalogueAdUploadResponse.class);
									// 0 = uploaded, 3 = upload failed
									int uploadStatus;
									// Gson yields null for a null or empty reply, which counts as
									// failure, as does any response field other than "OK" in any
									// letter case; "ok" counts as success.
									if (fileResponse != null
											&& "OK".equalsIgnoreCase(fileResponse.getResponse())) {
										System.out.println("Upload Success");
										uploadStatus = 0;
									} else {
										System.out.println("Upload Failed");
										uploadStatus = 3;
									}

									// Any nonzero flow, not only one particular value, takes the
									// ad branch.
									if (flow == 0) {
										
										catalogueDb = new CatalogueUploadStore(CatalogueFileuploadService.this);
										catalogueDb.updateProductUploadStatus(
												Long.parseLong(uniqueId),
												uploadStatus, catalogueAction);
										
										Intent catalogueBroadcastIntent = new Intent(
												"catalogue_upload");
										catalogueBroadcastIntent
												.putExtra(
														"extra_upload_item_id",
														Long.parseLong(uniqueId));
										catalogueBroadcastIntent.putExtra(
												"extra_upload_item_status",
												uploadStatus);
										// The server id and file URL are added whenever a reply
										// was parsed, even a failed one, so receivers cannot treat
										// their presence as success.
										if (fileResponse != null) {
											catalogueBroadcastIntent
													.putExtra(
															"extra_upload_server_alloted_id",
															fileResponse
																	.getProductid());
											catalogueBroadcastIntent
													.putExtra(
															"extra_upload_file_server_url",
															fileResponse.getUrl());
										}
										catalogueBroadcastIntent
												.putExtra(
														"extra_catalogue_upload_action",
														catalogueAction);
										LocalBroadcastManager
												.getInstance(
														CatalogueFileuploadService.this)
												.sendBroadcast(
														catalogueBroadcastIntent);
									} else {
										adDb = new AdUploadStore(CatalogueFileuploadService.this);
										adDb.updateAdStatus2(Long.parseLong(uniqueId), uploadStatus);
										
										Intent adUploadBroadcastIntent = new Intent("ad_upload");
										adUploadBroadcastIntent.putExtra("extra_upload_item_id", Long
														.parseLong(uniqueId));
										adUploadBroadcastIntent.putExtra("extra_upload_item_status",
												uploadStatus);
										
										if (fileResponse != null) {
											adUploadBroadcastIntent.putExtra(
													"extra_upload_server_alloted_id",
													fileResponse.getAdid());
										}
										// The ad broadcast carries the flow value where the
										// catalogue broadcast carries the action, so receivers can
										// tell the nonzero flows apart.
										adUploadBroadcastIntent.putExtra(
												"extra_upload_flow", flow);
										
										LocalBroadcastManager.getInstance(CatalogueFileuploadService.this).sendBroadcast(adUploadBroadcastIntent);
									}

								} catch (Exception ex) {
									// An exception from parsing, the id or the store lands here,
									// and if it comes before sendBroadcast, receivers hear nothing
									// about this item.
									ex.printStackTrace();
									System.out.println("Some error occured");
								}
							}
						}, filePath);

				// url and requestJson are passed at execution, while filePath was given to the
				// task's constructor.
				uploadTask.execute(url, requestJson);
			}
		});
	}

}
