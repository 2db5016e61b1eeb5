/*
 * Lets a vendor add a catalogue product or edit an existing one, attaching an image, video or PDF
 * picked from a file explorer or captured with the camera. The attach icon opens a source chooser
 * and then a type chooser, which launches the picker or camera from the host activity.
 * onActivityResult records the chosen file in filePath or capturedImagePath, sets fileType,
 * hasFile and fileFlowFrom, and updates the label. On submit the form is validated, a picked file
 * is copied into a local sent folder, the request is stored in CatalogueUploadStore and handed to
 * CatalogueFileuploadService, and the fragment pops itself off the back stack.
 */
package com.garterex.mycity.ui.fragment;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garterex.mycity.R;
import com.garterex.mycity.enums.FILE_FLOW_FROM;
import com.garterex.mycity.filemanager.FileExplorerActivity;
import com.garterex.mycity.service.upload.CatalogueFileuploadService;
import com.garterex.mycity.system.db.tables.CatalogueUploadStore;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.BitmapLoader;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.MediaFileUtils;
import com.garterex.mycity.webservices.model.request.VendorCatalogueAddEditDeleteRequest;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogInnerResponse;

import java.io.File;

public class VendorAddEditCatalogueFragment extends Fragment implements OnClickListener{
	private EditText productNameField,pointsField,descriptionField,quantityField,rateField;
	private Spinner brandSpinner;
	private TextView fileNameView;
	private String categoryId,vendorId,catalogueAction;
	private ShoppingCatalogInnerResponse selectedProduct;
	/**
	 * Server brand ids indexed by brandIndex, which comes from the spinner position or from an
	 * edited product's brand id, so it must stay within 0..2.
	 */
	private String[] brandIds={"1","2","3"};
	/**
	 * Attachment kind: 0 image, 1 video, 2 PDF; -1 means nothing has been chosen yet.
	 */
	private int fileType=-1;
	private String filePath;
	/**
	 * Becomes "Y" once a new file is picked or captured and is sent as the file-update flag; an
	 * edit with "N" also gets an empty upload path.
	 */
	private String hasFile="N";
	/**
	 * Stays "-1" for adds; for edits it is replaced by the selected product's id.
	 */
	private String productId="-1";
	private int brandIndex=0;
	private Dialog fileTypeDialog;
	private AlertDialog chooserDialog;
	private String processUrl;
	/**
	 * Records which source the current attachment came from; it decides between capturedImagePath
	 * and filePath during validation and submission, and only FILE_MANAGER files are copied.
	 */
	private FILE_FLOW_FROM fileFlowFrom=FILE_FLOW_FROM.FILE_MANAGER;
	/**
	 * Target of the full-size camera photo, kept as a field because onActivityResult decodes it
	 * after the camera returns.
	 */
	protected File photoFile;
	private String capturedImagePath;

	/**
	 * Builds the add/edit request from the form fields and attachment state, and is called twice
	 * in submitProduct, so it must not change any state. fileType maps to a letter: 2 gives "P", 1
	 * gives "V", and 0 or the unset -1 both give "I".
	 */
	private VendorCatalogueAddEditDeleteRequest buildRequest()
	{
		VendorCatalogueAddEditDeleteRequest request=new VendorCatalogueAddEditDeleteRequest();
		request.setAction(catalogueAction);
		request.setActivestatus("Y");
		request.setBrandid(brandIds[brandIndex]);
		request.setCategoryid(categoryId);
		request.setFiletype(fileType==2 ? "P" : fileType==1 ? "V" : "I");
		request.setIsfileupdate(hasFile);
		// Trims the description and replaces each newline, matched by the regex \n, with the
		// platform line separator.
		request.setProductdesc(descriptionField.getText().toString().trim().replaceAll("\\n", System.getProperty("line.separator")));
		request.setProductid(productId);
		request.setProductname(productNameField.getText().toString().trim());
		request.setQtyperunit(quantityField.getText().toString().trim());
		request.setReqtype("addeditproduct");
		request.setUnitrate(rateField.getText().toString().trim());
		// The user id is the phone number stored in AppPreferences.
		request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		request.setVendorid(vendorId);
		request.setEpoint(pointsField.getText().toString().trim());
		return request;
	}

	/**
	 * Picks the sent subfolder by fileType under external storage; with no filePath or with
	 * fileType -1 it falls back to Images, while fileType 1 with a picked path gives
	 * <external>/MyCityMedia/sent/Video.
	 */
	private String getUploadDirectory()//Local folder the attached file is copied to
	{
		String directory="/MyCityMedia/sent/Images";
		if(filePath!=null&&!filePath.equals(""))
		{
			if(fileType==2)
				directory="/MyCityMedia/sent/Pdf";
			else if(fileType==1)
				directory="/MyCityMedia/sent/Video";
			else if(fileType==0)
				directory="/MyCityMedia/sent/Images";
			System.out.println(fileType);
		}
		System.out.println(directory);
		return Environment.getExternalStorageDirectory()+directory;
	}

	/**
	 * Shown only when the device has a camera: the file-manager option opens the type dialog with
	 * code 3001 and the camera option with 3002. Either click then closes this chooser through the
	 * chooserDialog field, which is set before any click can happen.
	 */
	private void showChooserDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View menuView = getActivity().getLayoutInflater().inflate(R.layout.dialog_chooser_options, null);
		RadioGroup radGroup = (RadioGroup) menuView.findViewById(R.id.rdGrpChooser);
		OnClickListener listener = new OnClickListener() {			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rdBtnFileManager:
					showFileTypeDialog(3001);
					break;
				case R.id.rdBtnCamera:
					showFileTypeDialog(3002);
					break;
				}
				chooserDialog.dismiss();
			}
		};
		menuView.findViewById(R.id.rdBtnFileManager).setOnClickListener(listener);
		menuView.findViewById(R.id.rdBtnCamera).setOnClickListener(listener);

		builder.setView(menuView);

		chooserDialog = builder.create();
		chooserDialog.show();		
	}

	/**
	 * The validation and network checks run first and stop with a toast, so nothing is copied,
	 * stored or uploaded until both pass.
	 */
	private void submitProduct()
	{
		String errorMessage=validateInput();
		if(!errorMessage.equals("")){
			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
		}else if(!DeviceInfo.isNetworkConnected(getActivity())){
			Toast.makeText(getActivity(), "Device is out of network coverage!", Toast.LENGTH_LONG).show();
		}
		else{
			String uploadDir=getUploadDirectory();			
			String message="";
			// Only files picked through the explorer are copied into the sent folder, since a
			// camera image is already saved by saveCapturedImage; a failed copy aborts the whole
			// submit.
			if(hasFile.equals("Y")&&filePath!=null&&!filePath.equals("")&&fileFlowFrom==FILE_FLOW_FROM.FILE_MANAGER)
			{
				Log.e("File", "filePath: "+filePath);
				// All three sent folders are created before copying, whatever the file type.
				MediaFileUtils.createDirectories("/MyCityMedia/sent/Images","/MyCityMedia/sent/Video","/MyCityMedia/sent/Pdf");
				boolean isCopied=MediaFileUtils.copyFile(filePath,uploadDir );
				//copy into output folder
				if(!isCopied)
				{
					Toast.makeText(getActivity(), "File copying error", Toast.LENGTH_LONG).show();
					return;
				}
			}
			String uploadPath;
			// Status 1 marks a queued add and 2 a queued edit in the upload store.
			int status=1;
			if(catalogueAction.equals("edit"))
			{
				message="Updating...";
				 status=2;
				// An edit without a new file gets an empty upload path.
				if(hasFile.equals("Y"))
				uploadPath=fileFlowFrom==FILE_FLOW_FROM.CAMERA_CAPTURE ? capturedImagePath : uploadDir+"/"+filePath.toString().substring(filePath.toString().lastIndexOf("/")+1);
				else 
					uploadPath="";
					
			}else{
				message="Uploading...";
				// For picked files the path is the copy's location, the upload folder plus the
				// name after the last slash: /sdcard/Download/shoe.jpg with fileType 0 becomes
				// <external>/MyCityMedia/sent/Images/shoe.jpg. Camera captures use
				// capturedImagePath as is.
				uploadPath=fileFlowFrom == FILE_FLOW_FROM.CAMERA_CAPTURE ? capturedImagePath : uploadDir+"/"+filePath.toString().substring(filePath.toString().lastIndexOf("/")+1);
				 status=1;				
			}
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();			
			VendorCatalogueAddEditDeleteRequest request=buildRequest();
			request.setFilePath(uploadPath);
			request.setStatus(status);
			CatalogueUploadStore ds=new CatalogueUploadStore(getActivity());
			// For adds, the local row id returned here becomes the upload's unique id; edits use
			// the product id instead.
			long id=ds.insertCatalogueProduct(request);
			Intent catelogueUploader=new Intent(getActivity(),CatalogueFileuploadService.class);
			// The service gets a freshly built request as JSON, which lacks the file path and
			// status set above; the path travels in its own extra.
			catelogueUploader.putExtra("extra_upload_json",new Gson().toJson(buildRequest()));
			catelogueUploader.putExtra("extra_file_path",uploadPath);
			catelogueUploader.putExtra("extra_upload_flow",0);//0: catalogue upload
			catelogueUploader.putExtra("extra_upload_unique_id",catalogueAction.equals("add") ? id+"" : request.getProductid());
			catelogueUploader.putExtra("extra_catalogue_upload_action",catalogueAction);
			catelogueUploader.putExtra("extra_process_url",processUrl);
			getActivity().startService(catelogueUploader);
			// Leaves the form right after starting the service, without waiting for the upload.
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Returns the message for the first rule that fails, or an empty string when all pass. An
	 * attachment is required only when adding, and the check reads whichever path field matches
	 * fileFlowFrom.
	 */
	private String validateInput()
	{
		String message="";
		if(productNameField.getText().toString().trim().equals("")){
			message="Product name is required field!";
		}else if(pointsField.getText().toString().trim().equals("")){
			message="Points per Unit is required field!";
		}else if(!isPointsValid()){
			message="Minimum 10 Points per Unit is required.";
		}else if(!catalogueAction.equals("edit")){
			if(fileFlowFrom == FILE_FLOW_FROM.CAMERA_CAPTURE&&capturedImagePath.equals(""))
				message="Please attach a product image, video, or pdf";
			else if(fileFlowFrom == FILE_FLOW_FROM.FILE_MANAGER&&(filePath==null||(filePath!=null&&filePath.equals(""))))
				message="Please attach a product image, video, or pdf";
		}		
		return message;
	}

	private boolean isPointsValid()
	{
		try {
			// Empty or non-numeric text counts as invalid, so "9" and "ten" fail while "10"
			// passes.
			return Integer.parseInt(pointsField.getText().toString().trim())>=10;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Code 3001 sends the chosen type to the file explorer; any other code opens the camera,
	 * recording video for type 1 and taking a photo otherwise. Launches go through the activity's
	 * startActivityForResult with codes 3001, 3003 and 3004, which onActivityResult tells apart.
	 */
	private void showFileTypeDialog(final int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View menuView = getActivity().getLayoutInflater().inflate(R.layout.dialog_chooser_file_type, null);

		OnClickListener listener = new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Defaults to image if the click comes from any other view.
				int type = 0;
				switch (v.getId()) {
				case R.id.rdBtnImage:
					type = 0;
					break;
				case R.id.rdBtnVideo:
					type = 1;
					break;
				case R.id.rdBtnPdf:
					type = 2;
					break;
				}

				if(requestCode==3001)
				{
					Intent i=new Intent(getActivity(),FileExplorerActivity.class);
					i.putExtra("extra_file_type", type);
					getActivity().startActivityForResult(i, 3001);
				}else
				{
					try {
						if (type == 1) {
							Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
							// Checks that some app can record video before launching, so the
							// intent is never fired without a handler.
							if (i.resolveActivity(getActivity().getPackageManager()) != null) {
								getActivity().startActivityForResult(i, 3004);
							} else {
								Toast.makeText(getActivity(), "Video recording not supported on your device", Toast.LENGTH_LONG).show();
							}
						} else {
							Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);							
							// The photo always goes to the same Pic.jpg in the external storage
							// root, replacing any earlier capture.
							photoFile=new File(Environment.getExternalStorageDirectory(),"Pic.jpg");
							takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
							getActivity().startActivityForResult(takePictureIntent, 3003);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "Camera not supported on your device", Toast.LENGTH_LONG).show();
					}					
				}
				fileTypeDialog.dismiss();
			}
		};

		menuView.findViewById(R.id.rdBtnImage).setOnClickListener(listener);
		menuView.findViewById(R.id.rdBtnVideo).setOnClickListener(listener);
		menuView.findViewById(R.id.rdBtnPdf).setOnClickListener(listener);
		// The PDF option is hidden, so this dialog offers only image or video.
		menuView.findViewById(R.id.rdBtnPdf).setVisibility(View.GONE);

		builder.setView(menuView);

		fileTypeDialog = builder.create();
		fileTypeDialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_vendor_add_edit_catalogue, container, false);
		// The server host is built from the city id that follows "cityId=" in the stored
		// city/state string.
		processUrl="http://D"+AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]+".portal.example/android/process_new.aspx";
		productNameField=(EditText)view.findViewById(R.id.edtProdName);
		pointsField=(EditText)view.findViewById(R.id.edtPoints);
		descriptionField=(EditText)view.findViewById(R.id.edtProdDesc);
		brandSpinner=(Spinner)view.findViewById(R.id.spinnerBrand);
		quantityField=(EditText)view.findViewById(R.id.edtQuantity);
		rateField=(EditText)view.findViewById(R.id.edtRate);
		fileNameView=(TextView)view.findViewById(R.id.txvFileName);
		view.findViewById(R.id.imgAttach).setOnClickListener(this); 
		TextView txvAddToCatalogue=(TextView)view.findViewById(R.id.txvAddToCatalogue);
		txvAddToCatalogue.setOnClickListener(this);

		// Reads the launch arguments; if that throws, as when there are no arguments, the same
		// keys are read from savedInstanceState instead.
		try {
			categoryId=getArguments().getString("extra_vendor_category_id");
			vendorId=getArguments().getString("extra_selected_vendor_id");
			catalogueAction=getArguments().getString("extra_catalogue_upload_action");			
			selectedProduct=(ShoppingCatalogInnerResponse)getArguments().getParcelable("extra_catalogue_selected_product");			
		} catch (Exception e) {
			e.printStackTrace();
			categoryId=savedInstanceState.getString("extra_vendor_category_id");
			vendorId=savedInstanceState.getString("extra_selected_vendor_id");
			catalogueAction=savedInstanceState.getString("extra_catalogue_upload_action");			
			selectedProduct=(ShoppingCatalogInnerResponse)savedInstanceState.getParcelable("extra_catalogue_selected_product");			
		}		

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.brand_array, android.R.layout.simple_list_item_1);
		brandSpinner.setAdapter(adapter);
		brandSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view,
					int position, long id) {
				brandIndex=position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});		
		// In edit mode the form is prefilled and fileType is set from the product's file letter,
		// with any letter other than P or V treated as an image; hasFile stays "N" until a new
		// file is attached.
		if(catalogueAction.equals("edit"))
		{	
			productId=selectedProduct.getProductid();
			String fileClass=selectedProduct.getFiletype();
			String fileT="";
			if(fileClass.equals("P"))
			{
				fileType=2;
				fileT="Pdf Attached";
			}
			else if(fileClass.equals("V"))
			{
				fileType=1;
				fileT="Video Attached";
			}
			else{
				fileType=0;
				fileT="Image Attached";
			}

			fileNameView.setText(fileT);
			productNameField.setText(selectedProduct.getProdname());
			descriptionField.setText(selectedProduct.getProductdesc());
			txvAddToCatalogue.setText("Update Product");
			quantityField.setText(selectedProduct.getQty());
			rateField.setText(selectedProduct.getRate());
			// Server brand ids start at 1 while spinner positions start at 0, so brand "2" selects
			// position 1.
			brandIndex=Integer.parseInt(selectedProduct.getBrandid())-1;
			brandSpinner.setSelection(brandIndex);
		}

		return view;
	}

	// Handles the results of the camera, video and file picker requests
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; cancelled or failed results are only logged and leave the
		// attachment unchanged.
		if(resultCode==-1)
		{			
			// Photo result: decodes the saved file scaled to the target width, turns it upright
			// using its EXIF orientation, and saves a copy named after the current time.
			if(requestCode==3003)
			{				
				try
				{
					int targetW=BitmapLoader.getImageTargetWidth(getActivity());
					Bitmap bmp = BitmapLoader.decodeFile(photoFile, targetW);							
					ExifInterface ei = new ExifInterface(photoFile.getPath());
					int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					Log.e("Capture image", "oreination"+orientation);
					Matrix matrix = new Matrix();
					switch (orientation) {

					case ExifInterface.ORIENTATION_NORMAL:
						break;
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

					// For normal or unlisted orientations the matrix stays identity, so the bitmap
					// is left unrotated.
					Bitmap rBitmap = Bitmap.createBitmap(bmp, 0, 0,bmp.getWidth(), bmp.getHeight(), matrix, true);
					capturedImagePath = MediaFileUtils.saveCapturedImage(getActivity(), rBitmap, System.currentTimeMillis()+"");
					fileFlowFrom=FILE_FLOW_FROM.CAMERA_CAPTURE;
					hasFile="Y";
					fileType=0;
					fileNameView.setText("Image Attached");
				}catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText(getActivity(), "Some error occurred", Toast.LENGTH_LONG).show();
				}
			}else
			{
			// Video and explorer results carry the file's Uri in the returned intent.
			if(data==null)
			{
				Log.e("VendorAddEditCatalogueFragment", "data null");
			}
			else
			{				
				Uri uri = data.getData();
				Cursor cursor;
				// For video captures the path is read from the MediaStore DATA column of the
				// returned Uri; an empty cursor leaves filePath unchanged.
				if (requestCode == 3004) {					
					String[] projection = { MediaStore.Images.Media.DATA };
					cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
					if (cursor != null) {
						try {
							if (cursor.moveToFirst()) {
								int columnIndex = cursor.getColumnIndex(projection[0]);
								filePath = cursor.getString(columnIndex);
							}
						} finally {
							cursor.close();
						}
					}
				} else {
					// For explorer results the Uri's path is used directly as the file path.
					filePath = uri.getPath();				
				}				
				fileFlowFrom=FILE_FLOW_FROM.FILE_MANAGER;
				Log.e("VendorAddEditCatalogueFragment", "data  not null"+requestCode+resultCode);
				fileNameView.setText("No File Choosen");
				if(filePath!=null&&!filePath.equals(""))
				{
					hasFile="Y";
					// Takes the text after the last dot and compares it ignoring case, so clip.MOV
					// counts as video. With no dot the whole path is compared and nothing matches:
					// the label stays "No File Choosen" and fileType keeps its old value, though
					// hasFile is "Y".
					String extension = filePath.substring(filePath.lastIndexOf(".") + 1);					
					if (extension.equalsIgnoreCase("pdf")) {
						fileType = 2;
						fileNameView.setText("Pdf Attached");
					} else if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("wmv")) {
						fileType = 1;
						fileNameView.setText("Video Attached");
					} else if (extension.equalsIgnoreCase("jpg")|| extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png") ) {
						fileType = 0;
						fileNameView.setText("Image Attached");
					}
				}
				System.out.println(filePath);				
			}
			}
		}
		else
		{
			Log.e("VendorAddEditCatalogueFragment", "Result_ok is not equal to resultcode");
		}
	}

	@Override
	public void onDestroy() {
		// Passes the arguments bundle to onSaveInstanceState before the fragment is destroyed.
		onSaveInstanceState(getArguments());
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgAttach:
			// Devices without a camera skip the source chooser and go straight to the explorer's
			// type dialog.
			if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
				showChooserDialog();
			else
				showFileTypeDialog(3001);

			break;
		case R.id.txvAddToCatalogue:
			submitProduct();
			break;
		}
	}

}
