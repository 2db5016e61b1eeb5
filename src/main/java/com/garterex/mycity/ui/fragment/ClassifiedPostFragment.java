/*
 * Runs the screen for composing a classified ad. The category and subcategory spinners are filled
 * from a parcelled list of categories, the user types a title and description, and can attach a
 * file from a file explorer or the camera. The hosting activity must pass picker and camera
 * results into handleActivityResult, which records the attachment in shared static fields. Posting
 * validates the input, copies a picked file into a sent folder chosen by its extension, stores the
 * request in a local table, and starts the upload service with the request JSON, file path, row id
 * and process URL. onCreate resets the static state first, because statics outlive each fragment
 * instance.
 */
package com.garterex.mycity.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garterex.mycity.R;
import com.garterex.mycity.enums.FILE_FLOW_FROM;
import com.garterex.mycity.filemanager.FileExplorerActivity;
import com.garterex.mycity.service.upload.ClassifiedsFileUploadService;
import com.garterex.mycity.system.db.tables.ClassifiedUploadStore;
import com.garterex.mycity.ui.adapter.ProductImageAdapter;
import com.garterex.mycity.ui.adapter.StringListAdapter;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.BitmapLoader;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.MediaFileUtils;
import com.garterex.mycity.util.PermissionHelper;
import com.garterex.mycity.webservices.model.request.PostClassifiedRequest;
import com.garterex.mycity.webservices.model.response.ClassifiedClassMaster;
import com.garterex.mycity.webservices.model.response.ClassifiedSubCategoryResponse;
import com.garterex.mycity.webservices.model.response.PostImage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ClassifiedPostFragment extends Fragment implements
		OnClickListener {

	private Button postButton;
	private ImageView attachImage;
	/**
	 * These static fields let other classes reach the current inputs; onCreateView replaces them
	 * each time a view is built.
	 */
	public static EditText titleEdit, descriptionEdit;

	// 0 = image, 1 = video, 2 = pdf, 3 = no file
	public static int fileType = 3;
	/**
	 * Both are reset to "" in onCreate; savedImagePath is set only by the camera flow, and
	 * selectedFilePath by both attachment flows.
	 */
	public static String selectedFilePath, savedImagePath;

	/**
	 * Null until an attachment result arrives; validation, copying and the path passed to the
	 * service all branch on it.
	 */
	private FILE_FLOW_FROM fileFlowFrom;

	public static ProductImageAdapter imageAdapter;
	private LinearLayoutManager layoutManager;
	private LinearLayout productLayout;

	private ClassifiedUploadStore classifiedDbHelper;
	private ArrayList<ClassifiedClassMaster> classMasters;
	private ArrayList<String> categoryNames;
	private ArrayList<String> subCategoryNames;
	ArrayList<ClassifiedSubCategoryResponse> subCategories;
	private Spinner categorySpinner;
	private Spinner subCategorySpinner;
	private PostImage postImage;

	private StringListAdapter imagesRecyclerAdapter;
	private RecyclerView imagesList;
	TextView attachText;

	private Dialog chooserDialog;

	/**
	 * Built in onCreateView from the stored city id and passed unchanged to the upload service.
	 */
	private String processUrl;

	/**
	 * Set when camera permission is granted, and read back when result 3003 arrives.
	 */
	private File cameraImageFile;
	/**
	 * "N" until either attachment path in handleActivityResult sets it to "Y".
	 */
	private String hasAttachment = "N";
	/**
	 * catId and subCatId are kept current by the spinner listeners; subCatId is "0" when a
	 * category has no subcategories.
	 */
	private String catId;
	private String subCatId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileType = 3;
		selectedFilePath = "";
		savedImagePath = "";
	}

	/**
	 * Fills the upload request from the description, the attachment type, the chosen category and
	 * subcategory, and stored user, registration and city values.
	 */
	private PostClassifiedRequest buildPostRequest(){
		PostClassifiedRequest request = new PostClassifiedRequest();
		String encodedMessage = descriptionEdit.getText().toString().trim();
		try {
			// Newlines become the platform line separator, and the text is then form-encoded as
			// UTF-8; for example "a b\nc" becomes "a+b%0Ac" where the separator is "\n".
			encodedMessage = URLEncoder.encode(
					encodedMessage.replaceAll("\\n",
							System.getProperty("line.separator")),"UTF-8");
		} catch (UnsupportedEncodingException e) {

			// On failure the trimmed text stays unencoded and is still sent.
			e.printStackTrace();
		}
		request.setDesc(encodedMessage);
		// fileType is set by getUploadDirectory, which onClick calls before this method: 2 maps to
		// P, 1 to V, 0 to I, and anything else, including 3 for no file, to T.
		request.setFiletype(fileType == 2?"P":
			                (fileType==1?"V":
			                (fileType==0?"I":"T")));
		request.setReqtype("postclassified");
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		request.setAction("add");
		request.setAdid("-1");
		request.setCatid(catId);
		request.setSubcatid(subCatId);
		request.setRegid(AppPreferences.getRegistrationId(getActivity()));
		// Takes the text after "cityId=" in the stored info, so "...cityId=12" gives "12"; if the
		// marker is missing, split returns one element and index 1 throws.
		String cityId = AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1];
		request.setCityid(cityId);
		return request;
	}
	/**
	 * Both options ask PermissionHelper for a permission, and its callback starts the picker or
	 * the camera only if the permission is granted.
	 */
	private void showAttachDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_chooser_options, null);
		RadioGroup rdGrp = (RadioGroup)view.findViewById(R.id.rdGrpChooser);
		 OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.rdBtnFileManager:
				PermissionHelper.getInstance(getActivity()).setCallback(new PermissionHelper.PermissionCallback() {

					@Override
					public void onPermissionResult(boolean isGranted, int permissionId) {
						if(isGranted){
							Intent intent = new Intent(getActivity(), FileExplorerActivity.class);
							intent.putExtra("extra_file_type", 3);
							// The picker is started from the fragment with request code 3001 and
							// extra file type 3.
							startActivityForResult(intent, 3001);
						}
					}
				}).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				break;
			case R.id.rdBtnCamera:

				PermissionHelper.getInstance(getActivity()).setCallback(new PermissionHelper.PermissionCallback() {

					@Override
					public void onPermissionResult(boolean isGranted, int permissionId) {
						if(isGranted){
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							// The camera writes its full-size image to a fixed Pic.jpg at the
							// storage root, so each capture replaces the previous one.
							cameraImageFile = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(cameraImageFile));
							// Started on the activity, so the result reaches the activity, which
							// must forward code 3003 to handleActivityResult.
							getActivity().startActivityForResult(intent, 3003);
						}
					}
				}).requestPermission(Manifest.permission.CAMERA);
				break;
			}
			// Runs for either option once the permission request is issued, whether or not the
			// permission is granted.
			chooserDialog.dismiss();
		}
	};
	view.findViewById(R.id.rdBtnFileManager).setOnClickListener(listener);
	view.findViewById(R.id.rdBtnCamera).setOnClickListener(listener);
	builder.setView(view);
	chooserDialog = builder.create();
	chooserDialog.show();
	}
	/**
	 * Returns "" when posting may go ahead. It checks only when the title or description is empty;
	 * for example title "Car" with an empty description and nothing attached hits the
	 * hasAttachment branch and returns the error.
	 */
	private String getValidationError(){
		String errorString = "";
		String message = descriptionEdit.getText().toString().trim();
		String title = titleEdit.getText().toString().trim();

		if (message.equals("") || title.equals("")) 
		{
			if(fileFlowFrom == FILE_FLOW_FROM.CAMERA_CAPTURE && savedImagePath.equals("")){
				errorString =  "Either attach a file or enter some text message";
			}
			else if(fileFlowFrom == FILE_FLOW_FROM.FILE_MANAGER && 
			(selectedFilePath==null || (selectedFilePath !=null && selectedFilePath.equals("")))){
				errorString =  "Either attach a file or enter some text message";
			}
			else if (!hasAttachment.equals("Y")) {
				// Without an attachment, an empty title or description blocks posting.
				errorString =  "Either attach a file or enter some text message";
			}
		} 
		return errorString;
	}

	/**
	 * Picks the sent subfolder from the extension of selectedFilePath and sets fileType as a side
	 * effect. "/x/report.PDF" gives the Pdf folder and 2. An unknown extension, or a path with no
	 * dot (the whole path is then treated as the extension), keeps the Images folder and leaves
	 * fileType unchanged.
	 */
	private String getUploadDirectory(){

		//get the uploading folder and file type
		String folderPath = "/MyCityMedia/sent/Images";

		if(selectedFilePath!=null && !selectedFilePath.equals("")){
			String fileExtension = selectedFilePath.substring(
					selectedFilePath.lastIndexOf(".") + 1);

			if(fileExtension.equalsIgnoreCase("pdf")){
				folderPath = "/MyCityMedia/sent/Pdf";
				fileType = 2;
			}
			else if(fileExtension.equalsIgnoreCase("mp4") || 
					fileExtension.equalsIgnoreCase("mov") || 
					fileExtension.equalsIgnoreCase("3gp") || 
					fileExtension.equalsIgnoreCase("wmv")){
				folderPath = "/MyCityMedia/sent/Video";
				fileType = 1;
			}
			else if(fileExtension.equalsIgnoreCase("jpg") ||
					fileExtension.equalsIgnoreCase("jpeg") || 
					fileExtension.equalsIgnoreCase("png")){
				folderPath = "/MyCityMedia/sent/Images";
				fileType = 0;
			}
			System.out.println(fileType);
		}
		System.out.println(folderPath);
		// The relative folder is placed under the external storage root.
		folderPath = Environment.getExternalStorageDirectory() + folderPath;
		return folderPath;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String cityId = AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1];
		// The city id becomes part of the host name of the process URL.
		processUrl = "https://D" + cityId + ".portal.example/android/process_new.aspx";
		View rootView = getActivity().getLayoutInflater().inflate(
				R.layout.post_fragment, container, false);
		attachImage = (ImageView) rootView.findViewById(R.id.imgAttach);
		
		/*****************passed parcel*****************************/
		Bundle bundle = getArguments();
		// The arguments must carry this list. Index 0 is read below, so an empty list throws.
		classMasters = bundle.getParcelableArrayList("extra_classified_list");
		
		attachText = (TextView) rootView.findViewById(R.id.textAttach);
		classifiedDbHelper = new ClassifiedUploadStore(getActivity());
		productLayout = (LinearLayout) rootView.findViewById(R.id.lyrProduct);
		attachImage.setOnClickListener(this);
		titleEdit = (EditText) rootView.findViewById(R.id.edtTitle);
		descriptionEdit = (EditText) rootView.findViewById(R.id.edtDescription);
		postButton = (Button) rootView.findViewById(R.id.btnPost);
		imagesList = (RecyclerView) rootView.findViewById(R.id.lstImages);
		imagesRecyclerAdapter = new StringListAdapter(getActivity(), this);
		imageAdapter = new ProductImageAdapter(getActivity(), this);
		imagesList.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.HORIZONTAL, false);
		imagesList.setLayoutManager(layoutManager);
		categorySpinner = (Spinner)rootView.findViewById(R.id.spnrCategory);
		subCategorySpinner = (Spinner)rootView.findViewById(R.id.spnrSubCategory);
		
		categoryNames = new ArrayList<String>();
		for(ClassifiedClassMaster master: classMasters){
			categoryNames.add(master.getName());
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,categoryNames );
		categorySpinner.setAdapter(adapter);
		categorySpinner.setSelection(0);
		// Preset to the first category so a value exists before the spinner reports any selection.
		catId = classMasters.get(0).getCatid();
		imagesList.setAdapter(imageAdapter);
		postButton.setOnClickListener(this);
		
		categorySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView,
					int pos, long id) {
				// Each category change rebuilds the subcategory names and resets subCatId to the
				// first subcategory's id, or to "0" when the list is empty and the spinner is
				// hidden.
				subCategories = new ArrayList<ClassifiedSubCategoryResponse>();
				catId = classMasters.get(pos).getCatid();
				subCategories = classMasters.get(pos).getSubcat();
				subCategoryNames = new ArrayList<String>();
				for(ClassifiedSubCategoryResponse cat: subCategories){
					subCategoryNames.add(cat.getSubcatname());
				}
				if(subCategoryNames != null && subCategoryNames.size()>0){
					subCategorySpinner.setVisibility(View.VISIBLE);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,subCategoryNames );
					subCategorySpinner.setAdapter(adapter);
					subCategorySpinner.setSelection(0);
					subCatId = subCategories.get(0).getSubcatid();
				}else{
					subCategorySpinner.setVisibility(View.GONE);
					subCatId = "0";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		subCategorySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int pos,
					long id) {
				// Indexes into the subcategories of the category currently selected, which the
				// category listener stores.
				subCatId = subCategories.get(pos).getSubcatid();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		return rootView;
	}
	
	/**
	 * Stores the image and redraws the image list.
	 */
	public void setPostImage(PostImage image) {
		this.postImage = image;
		imageAdapter.notifyDataSetChanged();
	}
	
	// Receives results forwarded by the hosting activity (camera capture or file picker)
	@SuppressWarnings("deprecation")
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled picker or camera leaves the attachment
		// state as it was.
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode==3003){
				try {
					// These flags are set before decoding, so they stay set even if a later step
					// fails and the catch shows a toast.
					fileFlowFrom = FILE_FLOW_FROM.CAMERA_CAPTURE;
					hasAttachment = "Y";
					fileType= 0;
					int imageTargetWidth = BitmapLoader.getImageTargetWidth(getActivity());
					// Decodes the capture scaled to the device's target width, then reads its EXIF
					// orientation, using 1 (normal) if the tag is missing.
					Bitmap bitmap = BitmapLoader.decodeFile(cameraImageFile,imageTargetWidth);

					ExifInterface exif = new ExifInterface(
							cameraImageFile.getPath());
					int rotation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION, 1);
					Log.e("Capture image", "oreination" + rotation);

					Matrix matrix = new Matrix();
					// Only the three rotation tags turn the bitmap upright; any other value,
					// mirrored ones included, leaves the matrix as identity and the image
					// unchanged.
					switch (rotation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						matrix.postRotate(90);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						matrix.postRotate(180);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						matrix.postRotate(270);
						break;
					}
					Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix,
							true);
					// One timestamp keys both the saved copy and the preview path, so both helpers
					// refer to the same file.
					String timeStamp = "" + System.currentTimeMillis();
					savedImagePath = MediaFileUtils.saveCapturedImage(
							getActivity(), newbitmap, timeStamp);
					PostImage postImage = new PostImage();
					String path = MediaFileUtils.getCapturedImagePath(timeStamp);
					postImage.setImagePath(path);
					postImage.setBitmap(BitmapFactory.decodeFile(new File(path)
							.getAbsolutePath()));
					// Set to the preview path as well, so the validation checks on the camera flow
					// see a non-empty path.
					selectedFilePath = path;
					imageAdapter.setImage(postImage);
					imageAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(
							getActivity(), "Some error occurred",
							Toast.LENGTH_LONG).show();
				}
			}
			else{
				// Every other request code with a result is treated as a file pick; the path comes
				// from the returned Uri's path component.
				if (data != null) {
					String path = data.getData().getPath();
					PostImage postImage = new PostImage();
					postImage.setImagePath(path);
					// BitmapFactory returns null for files it cannot decode, such as a PDF or
					// video, so the preview then has no bitmap.
					postImage.setBitmap(BitmapFactory.decodeFile(path));
					selectedFilePath = path;
					fileFlowFrom = FILE_FLOW_FROM.FILE_MANAGER;
					hasAttachment = "Y";
					imageAdapter.setImage(postImage);
					imageAdapter.notifyDataSetChanged();

				}
			}
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		
		case R.id.imgAttach:
			// The attach dialog opens only on devices with a camera; without one, tapping attach
			// does nothing, even for the file-explorer option.
			if (getActivity().getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA)) {
				showAttachDialog();
			}
			break;
		
		case R.id.btnPost:
			//check validation
			String errorMessage = getValidationError();
			if (!errorMessage.equals("")) {
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
				return;
			}

			//check network connection
			if (!DeviceInfo.isNetworkConnected(getActivity())) {
				Toast.makeText(getActivity(), "Device is out of network coverage!", Toast.LENGTH_LONG).show();
				return;
			}

			//get the uploading folder and file type 
			String folderPath = getUploadDirectory();

			//keep a copy of the selected file to our folder
			if(hasAttachment.equals("Y") && selectedFilePath!=null && !selectedFilePath.equals("") &&
					fileFlowFrom == FILE_FLOW_FROM.FILE_MANAGER){
				Log.e("File", "filePath: " + selectedFilePath);
				// All three sent folders are created up front, so the copy target exists whatever
				// the file type.
				MediaFileUtils.createDirectories(
						"/MyCityMedia/sent/Images",
						"/MyCityMedia/sent/Video",
						"/MyCityMedia/sent/Pdf");
				boolean fileCopied = MediaFileUtils.copyFile(selectedFilePath, folderPath);

				if(!fileCopied){
					Toast.makeText(getActivity(),"File copying error", Toast.LENGTH_LONG ).show();
					return;
				}
			}

			String filePath = "";
			// With no file, filePath stays "". A camera capture uses the saved copy. A picked file
			// uses the destination folder plus its original name, so "/a/clip.mp4" becomes
			// folderPath + "/clip.mp4", which assumes the copy keeps its name.
			if(fileType != 3){
				if(fileFlowFrom==FILE_FLOW_FROM.CAMERA_CAPTURE){
					filePath = savedImagePath;
				}
				else{
					filePath = folderPath + "/" + 
							selectedFilePath.toString().substring(selectedFilePath.toString().lastIndexOf("/")+1);
				}
			}

			Toast.makeText(getActivity(), "Sending...", Toast.LENGTH_SHORT).show();

			PostClassifiedRequest postClassifiedRequest = buildPostRequest();

			// The request is stored locally before the service starts, and the returned row id is
			// passed along so the service can refer to this row.
			long id = classifiedDbHelper.insertClassified(postClassifiedRequest);

			System.out.println(filePath);
			new ClassifiedsFileUploadService(getActivity());
			Intent intent = new Intent(getActivity(), ClassifiedsFileUploadService.class);
			// The service receives the request as JSON along with the file path, row id, process
			// URL and category id.
			intent.putExtra("extra_upload_json", new Gson().toJson(postClassifiedRequest));
			intent.putExtra("extra_file_path", filePath);
			intent.putExtra("extra_classified_id", id);
			intent.putExtra("extra_process_url", processUrl);
			intent.putExtra("CategoryId", catId);
			getActivity().startService(intent);
			break;
	
		}
	}
}
