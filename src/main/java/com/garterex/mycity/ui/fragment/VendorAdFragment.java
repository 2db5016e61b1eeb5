/*
 * Lets the user compose an ad for a vendor (a name, a points value and an attached file) and
 * queues it for upload. onClick sends the attach button to a source chooser, or straight to the
 * file-type dialog on devices without a camera, and sends the publish button to submitAd. Captures
 * and picks are started from the host activity, so their results reach this fragment only when the
 * activity forwards them to handleActivityResult. That method sets flowSource, fileType,
 * fileAttached and the path fields. submitAd validates those fields, copies a file-manager pick
 * into a per-type folder, stores the request through AdUploadStore, starts
 * CatalogueFileuploadService with it as JSON and pops this fragment.
 */
package com.garterex.mycity.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garterex.mycity.R;
import com.garterex.mycity.enums.FILE_FLOW_FROM;
import com.garterex.mycity.filemanager.FileExplorerActivity;
import com.garterex.mycity.service.upload.CatalogueFileuploadService;
import com.garterex.mycity.system.db.tables.AdUploadStore;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.BitmapLoader;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.MediaFileUtils;
import com.garterex.mycity.webservices.model.request.VendorAdsAddDeleteRequest;

import java.io.File;

public class VendorAdFragment extends Fragment implements View.OnClickListener {

	/**
	 * Read from the arguments, or from saved state, in onCreateView.
	 */
	private String vendorId;
	/**
	 * A value of 1 selects the "postad" request type; any other value selects "postprofad". It is
	 * also sent to the service as the upload flow.
	 */
	private int adFlowType;

	/**
	 * Built in onCreateView from the stored city information and passed to the upload service.
	 */
	private String processUrl;

	private EditText adNameInput;
	private EditText pointsInput;
	private TextView fileNameView;


	/**
	 * Builds a fresh request from the current inputs and selection state on each call, with an
	 * empty ad id. fileType 2 maps to "P", 1 to "V", and anything else, including the unset -1,
	 * maps to "I".
	 */
	private VendorAdsAddDeleteRequest buildAdRequest() {
		VendorAdsAddDeleteRequest request = new VendorAdsAddDeleteRequest();
		request.setAction("add");
		request.setAdid("");
		request.setAdname(adNameInput.getText().toString().trim());
		request.setEpoints(pointsInput.getText().toString().trim());
		request.setFiletype(fileType == 2? "P" : (fileType == 1 ? "V" : "I"));
		request.setReqtype(adFlowType == 1 ? "postad" : "postprofad");

		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		request.setVendorid(vendorId);
		return request;
	}

	/**
	 * Tells showFileTypeDialog which path to take. The image and video captures themselves use
	 * codes 3003 and 3004, and handleActivityResult recognises the image capture as
	 * cameraRequestCode + 1.
	 */
	private int fileManagerRequestCode = 3001;
	private int cameraRequestCode = 3002;

	private String selectedFilePath;
	/**
	 * -1 until a file is classified; handleActivityResult then sets 0 for images, 1 for video and
	 * 2 for PDF.
	 */
	private int fileType = -1;

	/**
	 * Chooses the sent-media subfolder under external storage from fileType and uses Images when
	 * no path is selected or the type is unset. For example, fileType 1 with a selected path gives
	 * the external storage root plus /MyCityMedia/sent/Video.
	 */
	private String getUploadFolder() {
		String pathToUse = "/MyCityMedia/sent/Images";
		if (selectedFilePath != null && !selectedFilePath.equals("")) {
			if (fileType == 2) {
				pathToUse = "/MyCityMedia/sent/Pdf";
			} else if(fileType == 1) {
				pathToUse = "/MyCityMedia/sent/Video";
			} else if(fileType == 0){
				pathToUse = "/MyCityMedia/sent/Images";
			}
			System.out.println(fileType);
		}

		System.out.println(pathToUse);
		return Environment.getExternalStorageDirectory() + pathToUse;
	}

	protected Dialog chooserDialog;

	/**
	 * Offers file manager or camera; either choice opens the file-type dialog with the matching
	 * request code and then dismisses this dialog, which is why chooserDialog is assigned before
	 * the dialog is shown.
	 */
	private void showChooserDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_chooser_options, null);
		RadioGroup rdGrp = (RadioGroup) v.findViewById(R.id.rdGrpChooser);
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.rdBtnFileManager:
					// Open file manager here
					showFileTypeDialog(fileManagerRequestCode);
					break;
				case R.id.rdBtnCamera:
					// Open camera here
					showFileTypeDialog(cameraRequestCode);
					break;
				default:
					break;
				}

				chooserDialog.dismiss();
			}
		};

		v.findViewById(R.id.rdBtnFileManager).setOnClickListener(click);
		v.findViewById(R.id.rdBtnCamera).setOnClickListener(click);

		builder.setView(v);
		chooserDialog = builder.create();
		chooserDialog.show();
	}

	private void submitAd() {
		String validation = validateInput();
		// An empty validation message means every check passed; otherwise the message is toasted
		// and nothing is stored or sent.
		if (validation.equals("")) {

			if (!DeviceInfo.isNetworkConnected(getActivity())) {
				Toast.makeText(getActivity(),
						"Device is out of network coverage!",
						Toast.LENGTH_LONG).show();
			} else {
				String filePath = "";
				String pathToUse = getUploadFolder();

				// Only file-manager picks are copied into the upload folder, because camera images
				// were already saved by handleActivityResult. A failed copy returns before
				// anything is stored or uploaded.
				if (fileAttached.equals("Y") && selectedFilePath != null && !selectedFilePath.equals("")
						&& flowSource == FILE_FLOW_FROM.FILE_MANAGER) {

					Log.e("File", "filePath: " + selectedFilePath);

					MediaFileUtils.createDirectories(
							"/MyCityMedia/sent/Images",
							"/MyCityMedia/sent/Video",
							"/MyCityMedia/sent/Pdf");	// Create Folders

					boolean isCopied = MediaFileUtils.copyFile(selectedFilePath,
							pathToUse);

					if (!isCopied) {
						Toast.makeText(getActivity(), "File copying error",
								Toast.LENGTH_LONG).show();
						return;
					}
				}

				// For example, a pick of /sdcard/Download/a.mp4 with fileType 1 gives the Video
				// folder plus /a.mp4. In the file-manager flow selectedFilePath is non-null here,
				// because validateInput has rejected a null or empty path.
				if (flowSource == FILE_FLOW_FROM.CAMERA_CAPTURE) {
					filePath = cameraImagePath;
				} else {
					filePath = pathToUse + "/"
							+ selectedFilePath.toString().substring(selectedFilePath.toString().lastIndexOf("/") + 1);
				}

				Toast.makeText(getActivity(), "Uploading...", Toast.LENGTH_SHORT).show();
				// On top of the fields from buildAdRequest, the stored request carries the file
				// path, a status of 1 and the ad flow type.
				VendorAdsAddDeleteRequest request = buildAdRequest();
				request.setFilePath(filePath);
				request.setStatus(1);
				request.setAdType(adFlowType);

				Gson gson = new Gson();

				AdUploadStore adStore = new AdUploadStore(
						getActivity());
				// The id returned by the store is sent to the service as a string under the
				// unique-id extra.
				long id = (Long) adStore.insertAd(request);

				Intent service = new Intent(getActivity(),
						CatalogueFileuploadService.class);
				// The JSON comes from a new buildAdRequest call, so it holds the form fields but
				// not the path, status and type set on the stored request; the path travels in its
				// own extra.
				service.putExtra("extra_upload_json", gson.toJson(buildAdRequest()));
				service.putExtra("extra_file_path", filePath);
				service.putExtra("extra_upload_flow", adFlowType);
				service.putExtra("extra_upload_unique_id", id + "");
				service.putExtra("extra_catalogue_upload_action", "add");
				service.putExtra("extra_process_url", processUrl);

				getActivity().startService(service);
				// The form is closed as soon as the service is started, without waiting for the
				// upload.
				getActivity().getSupportFragmentManager()
						.popBackStack();
			}
		} else {
			Toast.makeText(getActivity(), validation, Toast.LENGTH_LONG).show();
		}
	}

	private String cameraImagePath;
	protected File capturedImageFile;

	/**
	 * Returns the first failing check's message, or an empty string when the name, the points and
	 * the attachment for the current flowSource are present. Only blankness is checked, not the
	 * format of the points.
	 */
	private String validateInput() {
		String msg = "";
		if (adNameInput.getText().toString().trim().equals("")) {
			msg = "Ad name is required field!";
		} else if (pointsInput.getText().toString().trim().equals("")) {
			msg = "Please assign points to upload Ad!";
		} else if (flowSource == FILE_FLOW_FROM.CAMERA_CAPTURE
				&& (cameraImagePath == null || cameraImagePath.equals(""))) {
			msg = "Please attach a product image, video, or pdf";
		} else if (flowSource == FILE_FLOW_FROM.FILE_MANAGER &&
				(selectedFilePath == null || (selectedFilePath != null && selectedFilePath.equals("")))) {
			msg = "Please attach a product image, video, or pdf";
		}
		return msg;
	}

	/**
	 * The default is the file-manager flow, so before anything is attached validation asks for a
	 * file.
	 */
	private FILE_FLOW_FROM flowSource = FILE_FLOW_FROM.FILE_MANAGER;
	private Dialog fileTypeDialog;

	/**
	 * Each type button resolves typeToFetch, which defaults to image. With the file-manager code
	 * it opens FileExplorerActivity filtered by that type. Otherwise it starts a video capture
	 * (code 3004) when an app can handle one, or an image capture (code 3003) that writes Pic.jpg
	 * in the external storage root; that File is kept in capturedImageFile for
	 * handleActivityResult to decode.
	 */
	private void showFileTypeDialog(final int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_chooser_file_type, null);

		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int typeToFetch = 0;

				switch (v.getId()) {
				case R.id.rdBtnImage:
					typeToFetch = 0;
					break;
				case R.id.rdBtnVideo:
					typeToFetch = 1;
					break;
				case R.id.rdBtnPdf:
					typeToFetch = 2;
					break;
				default:
					break;
				}

				if (requestCode == fileManagerRequestCode) {
					Intent intent = new Intent(getActivity(),
                            FileExplorerActivity.class);
					intent.putExtra("extra_file_type", typeToFetch);
					getActivity().startActivityForResult(intent,
							fileManagerRequestCode);
				} else {
					// A failure while starting the capture, such as ActivityNotFoundException when
					// no app handles the image intent, is reported as an unsupported camera.
					try {
						if (typeToFetch == 1) { // For video recording
							Intent videoIntent = new Intent(
									MediaStore.ACTION_VIDEO_CAPTURE);
							if (videoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
								getActivity().startActivityForResult(videoIntent,
										3004);
							} else {
								Toast.makeText(getActivity(),
										"Video recording not supported on your device",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Intent cameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							capturedImageFile = new File(
									Environment.getExternalStorageDirectory(),
									"Pic.jpg");
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(capturedImageFile));
							getActivity().startActivityForResult(cameraIntent,
									3003);

						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(),
								"Camera not supported on your device",
								Toast.LENGTH_LONG).show();
					}
				}

				fileTypeDialog.dismiss();
			}
		};

		v.findViewById(R.id.rdBtnImage).setOnClickListener(click);
		v.findViewById(R.id.rdBtnVideo).setOnClickListener(click);
		v.findViewById(R.id.rdBtnPdf).setOnClickListener(click);
		// The PDF button is hidden, so this dialog offers only image and video.
		v.findViewById(R.id.rdBtnPdf).setVisibility(View.GONE);

		builder.setView(v);
		fileTypeDialog = builder.create();
		fileTypeDialog.show();
	}

	/**
	 * "Y" once a capture or a non-empty file path has been recorded; submitAd copies a file only
	 * when this is "Y".
	 */
	private String fileAttached = "N";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_vendor_add_ads,
				container, false);

		processUrl = "https://D" + AppPreferences
				.getCityStateInfo(getActivity()).split("cityId=")[1]
				+ ".vendors.example/android/process_new.aspx";

		adNameInput = (EditText) rootView.findViewById(R.id.edtAdName);
		pointsInput = (EditText) rootView.findViewById(R.id.edtEpoint);
		fileNameView = (TextView) rootView.findViewById(R.id.txvFileName);

		rootView.findViewById(R.id.imgAttach).setOnClickListener(this);
		rootView.findViewById(R.id.txvPublish).setOnClickListener(this);

		// Missing arguments make getString throw, and the values are then read from
		// savedInstanceState; if that is also null, the fallback throws as well.
		try {
			Bundle args = getArguments();
			vendorId = args.getString("extra_selected_vendor_id");
			adFlowType = args.getInt("extra_vendor_area_flow_from");
		} catch (Exception e) {
			e.printStackTrace();
			Bundle savedDate = savedInstanceState;
			vendorId = savedDate.getString("extra_selected_vendor_id");
			adFlowType = savedDate.getInt("extra_vendor_area_flow_from");
		}

		return rootView;
	}

	public void handleActivityResult(int requestCode, int resultCode,
			Intent data) {

		// A cancelled or failed result only logs, so any earlier selection stays in place.
		if (resultCode != Activity.RESULT_OK) {
			Log.e("VendorAddEditCatalogueFragment",
					"Result_ok is not equal to resultcode");
		} else if(requestCode == cameraRequestCode+1) {
			// The flags are set before decoding. If decoding or saving fails, the camera flow
			// stays selected with cameraImagePath unchanged, and validateInput rejects it unless
			// an earlier capture was saved.
			try {
				flowSource = FILE_FLOW_FROM.CAMERA_CAPTURE;
				fileAttached = "Y";
				fileType=0;
				fileNameView.setText("Image Attached");

				int targetImageLength = BitmapLoader.getImageTargetWidth(getActivity());
				Bitmap bitmap = BitmapLoader.decodeFile(capturedImageFile, targetImageLength);
				ExifInterface exif = new ExifInterface(capturedImageFile.getPath());
				int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				Log.e("Capture image", "oreination" + rotation);
				Matrix matrix = new Matrix();
				// The EXIF orientation decides the rotation, e.g. ORIENTATION_ROTATE_90 rotates by
				// 90 degrees; any other value leaves the matrix as identity.
				switch (rotation) {
					case ExifInterface.ORIENTATION_ROTATE_90: {
						matrix.postRotate(90);
					}
						break;
					case ExifInterface.ORIENTATION_ROTATE_180: {
						matrix.postRotate(180);
					}
						break;
					case ExifInterface.ORIENTATION_ROTATE_270: {
						matrix.postRotate(270);
					}
						break;

				}
				Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// The saved image is named from the current time in milliseconds and becomes the
				// upload path for the camera flow.
				cameraImagePath = MediaFileUtils.saveCapturedImage(getActivity(), rotateBitmap, "" + System.currentTimeMillis());

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Some error occurred",
						Toast.LENGTH_LONG).show();
			}

		} else if (data == null) {
			Log.e("VendorAddEditCatalogueFragment", "data null");
		} else {
			// The video URI is resolved to a file path through the media DATA column. An empty
			// cursor or a missing column leaves the path null, which shows "No File Choosen".
			if (requestCode == 3004) {
				Uri videoUri = data.getData();
				String[] filePathColumn = { MediaStore.Video.Media.DATA };
				Cursor cursor = getActivity().getContentResolver()
						.query(videoUri, filePathColumn, null, null, null);
				selectedFilePath = null;
				try {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex != -1) {
						selectedFilePath = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}

			} else {
				// Other codes, including the file-manager result, take the path straight from the
				// returned URI.
				selectedFilePath = data.getData().getPath();
			}

			// Every file result, a recorded video included, switches to the file-manager flow, so
			// submitAd copies it into the upload folder.
			flowSource = FILE_FLOW_FROM.FILE_MANAGER;
			Log.e("VendorAddEditCatalogueFragment",
					"data  not null" + requestCode + resultCode);
			fileNameView.setText("No File Choosen");
			// The extension is the text after the last dot, matched in any case; e.g. clip.MOV
			// sets fileType 1. An unrecognised extension still marks a file as attached but keeps
			// the previous fileType and the "No File Choosen" label.
			if (selectedFilePath != null && !selectedFilePath.equals("")) {
				fileAttached = "Y";
				 String file_extn = selectedFilePath.substring(selectedFilePath.lastIndexOf(".")+1);

				if(file_extn.equalsIgnoreCase("pdf"))
				{
					fileType=2;
					fileNameView.setText("Pdf Attached");
				}
				else if (file_extn.equalsIgnoreCase("mp4") ||
						file_extn.equalsIgnoreCase("mov") ||
						file_extn.equalsIgnoreCase("3gp") ||
						file_extn.equalsIgnoreCase("wmv")){

					fileType=1;
					fileNameView.setText("Video Attached");
				}
				else if(file_extn.equalsIgnoreCase("jpg") ||
						file_extn.equalsIgnoreCase("jpeg") ||
						file_extn.equalsIgnoreCase("png"))
				{
					fileType=0;
					fileNameView.setText("Image Attached");
				}
			}

			System.out.println(selectedFilePath);
		}
	}

	@Override
	public void onDestroy() {
		onSaveInstanceState(getArguments());
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgAttach:
			PackageManager pm = getActivity().getPackageManager();
			// Devices with a camera get the source chooser first; others go straight to the
			// file-type dialog in file-manager mode.
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				// Show image source selection dialog here
				showChooserDialog();
			} else {
				showFileTypeDialog(fileManagerRequestCode);
			}
			break;
		case R.id.txvPublish:
			submitAd();
			break;
		}
	}

}
