/*
 * Runs a message compose screen: the user picks a vendor, then one of that vendor's subscribers,
 * types text and may attach an image, video or PDF. Vendors come from a local cache or, if it is
 * empty, from the server; picking a vendor fetches its subscribers. The attach dialogs record the
 * chosen file in shared fields (hasAttachment, messageType, fileFlowFrom, selectedFilePath,
 * capturedImagePath), which onActivityResult fills and the send handler reads. Sending stores the
 * message locally and hands the JSON and file path to an upload service. A local broadcast from
 * that service later updates the stored message's upload status in the list.
 */
package com.garterex.mycity.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.enums.FILE_FLOW_FROM;
import com.garterex.mycity.filemanager.FileExplorerActivity;
import com.garterex.mycity.service.upload.MsgFileuploadService;
import com.garterex.mycity.system.db.model.SentMessageModel;
import com.garterex.mycity.system.db.tables.SentMessageDao;
import com.garterex.mycity.system.db.tables.VendorListTable;
import com.garterex.mycity.ui.adapter.MessageVendorAdapter;
import com.garterex.mycity.ui.adapter.SentMessageAdapter;
import com.garterex.mycity.ui.adapter.SubscriberSpinnerAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.BitmapLoader;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.MediaFileUtils;
import com.garterex.mycity.webservices.model.request.BaseUserRequest;
import com.garterex.mycity.webservices.model.request.MsgRecipientsListRequest;
import com.garterex.mycity.webservices.model.request.MsgSendRequest;
import com.garterex.mycity.webservices.model.response.MessageComposeVendorListResponse;
import com.garterex.mycity.webservices.model.response.MsgRecipientsListResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MessageComposeFragment extends Fragment implements
		OnClickListener{

	private ImageView attachImage;

	private Dialog chooserDialog;

	private Spinner vendorSpinner;

	private Spinner recipientSpinner ;

	private CheckBox replyCheck;

	private EditText msgDescription;
	
	private String processUrl;
	
	private String selectedFilePath;
	
	private String capturedImagePath;	
	
	private Dialog fileTypeDialog;
	
	/**
	 * Holds "Y" once onActivityResult accepts an image or file; the send handler only builds a
	 * file name when this is "Y".
	 */
	private String hasAttachment="N";
	
    // 0 = image, 1 = video, 2 = pdf, 3 = no attachment
    private int messageType = 3;
    
    /**
     * Target file for a camera photo, set when the capture intent starts and read again when its
     * result comes back, so it must survive between those two calls.
     */
    private File captureFile;
    
    /**
     * Stays null until an attachment result arrives; validateInput treats null as "no attachment
     * chosen", and the send handler copies the file only for FILE_MANAGER.
     */
    private FILE_FLOW_FROM fileFlowFrom;
    
    private VendorListTable vendorDao;
    
    /**
     * Indexed by vendor spinner position, so it must stay in the same order as the list given to
     * vendorAdapter.
     */
    private ArrayList<MessageComposeVendorListResponse> vendorList;
    
    private ListView sentMessageListView;
    
    /**
     * Kept in the same order as the list given to sentMessageAdapter; scrollToLatest selects its
     * last index.
     */
    private ArrayList<SentMessageModel> sentMessages;
  
    /**
     * Indexed by recipient spinner position in buildSendRequest and saveMessage, so it must match
     * what recipientAdapter shows.
     */
    private ArrayList<MsgRecipientsListResponse> subscriberList;
    
    private SubscriberSpinnerAdapter recipientAdapter;
        
    private MessageVendorAdapter vendorAdapter;
    
    private SentMessageDao sentMessageDao;

    private SentMessageAdapter sentMessageAdapter;
    
    /**
     * Matches the message by the ID that saveMessage returned and the send handler put in the
     * upload intent. A missing ID extra reads as -1 and is ignored, and a missing status extra
     * defaults to 1. Only the first message with that ID is updated before the loop stops.
     */
    private BroadcastReceiver uploadStatusReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			long msgId = intent.getLongExtra("extra_msg_id", -1);
			if(msgId != -1){
				for(int i = 0 ; i < sentMessages.size() ; i++){
					if(sentMessages.get(i).getMsgId() == msgId){
						sentMessages.get(i).setIsFileSent(intent.getIntExtra("extra_msg_upload_status", 1));
						sentMessageAdapter.setMessages(sentMessages);
						scrollToLatest();
						sentMessageAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};	   

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Depends on the adapters and DAOs made in onCreate, which runs before this method.
		View view  = inflater.inflate(R.layout.fragment_compose_msg, container, false);
		vendorSpinner = (Spinner) view.findViewById(R.id.spinnerSendor);
		vendorSpinner.setAdapter(vendorAdapter);
		recipientSpinner = (Spinner) view.findViewById(R.id.spinnerRecipients);
		recipientSpinner.setAdapter(recipientAdapter);
		
		// Uses cached vendors when the table has any rows, so the network call happens only when
		// the cache is empty or on a refresh tap.
		if(vendorDao.getRowCount() != 0){
			vendorList.clear();
			vendorList.addAll(vendorDao.getVendors());
			vendorAdapter.setVendors(vendorList);
			vendorAdapter.notifyDataSetChanged();
		}else{
			fetchVendors();
		}
		

		
		// Each vendor selection reloads the subscriber list for the vendor at that position in
		// vendorList.
		vendorSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView,
					int position, long id) {
				fetchSubscribers(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		sentMessageListView = (ListView) view.findViewById(R.id.listSentMsg);
		// Loads saved messages from the database when there are any. Otherwise it starts with an
		// empty list, so saveMessage and the receiver always have a non-null list to use.
		if(sentMessageDao.getRowCount() > 0){
			sentMessages = sentMessageDao.getAll();
			sentMessageAdapter.setMessages(sentMessages);
			scrollToLatest();
		}else{
			sentMessages = new ArrayList<SentMessageModel>();
		}
		sentMessageListView.setAdapter(sentMessageAdapter);
		

		replyCheck = (CheckBox) view.findViewById(R.id.chkReply);
		msgDescription = (EditText) view
				.findViewById(R.id.edtMsgDescription);
		attachImage = (ImageView) view.findViewById(R.id.imgAttach);
		attachImage.setOnClickListener(this);
		view.findViewById(R.id.txvSend).setOnClickListener(this);
		view.findViewById(R.id.imgRefresh).setOnClickListener(this);
		return view;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored city/state text must contain "cityId=". The text after its first occurrence
		// goes into the host part of processUrl, and without it indexing [1] throws.
		processUrl = "http://D"+AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]+".townportal.example/android/process_new.aspx";
		vendorDao = new VendorListTable(getActivity());
		vendorList = new ArrayList<MessageComposeVendorListResponse>();
		vendorAdapter = new MessageVendorAdapter(getActivity());
		recipientAdapter = new SubscriberSpinnerAdapter(getActivity());
		sentMessageDao = new SentMessageDao(getActivity());
		sentMessageAdapter = new SentMessageAdapter(getActivity());
		subscriberList = new ArrayList<MsgRecipientsListResponse>();
	}
	
	/**
	 * Request code 3003 is the camera photo started in showFileTypeChooser. 3004 is a recorded
	 * video and any other code is a file explorer pick. All of these are handled only when the
	 * result is RESULT_OK.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 3003){
				try{
					fileFlowFrom = FILE_FLOW_FROM.CAMERA_CAPTURE;
					hasAttachment="Y";
	              messageType = 0;
	              // Decodes the photo at a width suited to the screen, then rotates it by its EXIF
	              // orientation before saving a copy, so the saved image is upright.
	              int reqWidth = BitmapLoader.getImageTargetWidth(getActivity());
	      		Bitmap bitmap = BitmapLoader.decodeFile(captureFile, reqWidth);
	      	
	      		ExifInterface exif = new ExifInterface(captureFile.getPath());
	      		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	      		
	      		Log.e("Capture image", "oreination"+orientation);
	          	Matrix matrix = new Matrix();
	          	
	          		// Only the 90, 180 and 270 degree cases add a rotation. Normal, transpose,
	          		// transverse and any other value leave the identity matrix, so createBitmap
	          		// returns the image unrotated.
	          		switch(orientation) {

	      		    case ExifInterface.ORIENTATION_NORMAL:

	      		    	 break;

	      		    case ExifInterface.ORIENTATION_ROTATE_90:

	      		    	matrix.postRotate((float)90);
	      		    	
	      		        break;

	      		    case ExifInterface.ORIENTATION_ROTATE_180:

	      		    	 matrix.postRotate((float)180);

	      		        break;

	      		    case ExifInterface.ORIENTATION_ROTATE_270:
	      		        
	      		    	 matrix.postRotate((float)270);
	      		        break;

	      		    case ExifInterface.ORIENTATION_TRANSPOSE:

	      		        break;

	      		    case ExifInterface.ORIENTATION_TRANSVERSE:

	      		        break;

	      		    default:break;
	          	}
	          	
	          	
	          	Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	          	
	          	// The saved file's name is the current time in milliseconds. Its returned path is
	          	// what the send handler uploads for camera photos.
	          	capturedImagePath = MediaFileUtils.saveCapturedImage(getActivity(), bmRotated, System.currentTimeMillis()+"");

				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(getActivity(), "Some error occurred", Toast.LENGTH_LONG).show();
				}
				
			}else{
				if(data != null){
					if(requestCode == 3004){
				        // A recorded video comes back as a content URI, so the MediaStore DATA
				        // column is queried to get a file path. The cursor is closed in finally
				        // even if reading fails.
				        Uri uri = data.getData();
				        String[] proj = { android.provider.MediaStore.Images.Media.DATA };
				        Cursor cursor = getActivity().getContentResolver().query(uri,proj, null, null, null);
				        if(cursor != null){
				        	try{
				        		if(cursor.moveToFirst()){
				        			selectedFilePath = cursor.getString(cursor.getColumnIndex(proj[0]));
				        		}
				        	}finally{
				        		cursor.close();
				        	}
				        }
					}else{
						// File explorer results carry a URI whose path is used directly as the
						// file path.
						selectedFilePath = data.getData().getPath();
					}
					fileFlowFrom = FILE_FLOW_FROM.FILE_MANAGER;
					if(selectedFilePath != null && !selectedFilePath.equals("")){
						hasAttachment="Y";
						// Takes the text after the last dot as the extension. For "/x/clip.MOV"
						// that gives "MOV", so messageType becomes 1. An extension not listed
						// leaves messageType at its previous value, which is 3 at first.
						String fileType = selectedFilePath.substring(selectedFilePath.lastIndexOf(".")+1);
						if(fileType.equalsIgnoreCase("pdf")){
							messageType = 2;
				          }else if(fileType.equalsIgnoreCase("mp4") || fileType.equalsIgnoreCase("mov") || fileType.equalsIgnoreCase("3gp") || fileType.equalsIgnoreCase("wmv")){
				        	  messageType = 1;
				          }else if(fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("jpeg") || fileType.equalsIgnoreCase("png")){
				        	  messageType = 0;
				          }

					}
					
					System.out.println(selectedFilePath);
				}

			}
		}
	}
	
	@Override
	public void onDestroy() {
		onSaveInstanceState(getArguments());
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imgAttach:			
          // Devices with a camera get the source chooser first. Others go straight to the file
          // type chooser in explorer mode (3001).
          if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
        	  showAttachChooser();
          }else{
        	  showFileTypeChooser(3001);
          }
			break;
		case R.id.txvSend:
			// validateInput returns an empty string when the input may be sent, and otherwise the
			// message to show.
			String validate = validateInput();
			if(!validate.equals("")){
				Toast.makeText(getActivity(), validate, Toast.LENGTH_LONG).show();
			}else{
				if(DeviceInfo.isNetworkConnected(getActivity())){
					String fileUploadDir = getUploadDirectory();
					String fileNameToSend = "";
					
					if(hasAttachment.equals("Y")){
						// Only explorer-picked files are copied into the sent-media folder before
						// sending. If the copy fails, the method returns before anything is saved
						// or uploaded.
						if(selectedFilePath != null && !selectedFilePath.equals("")){
							if(fileFlowFrom == FILE_FLOW_FROM.FILE_MANAGER){
								Log.e("File", "filePath: "+selectedFilePath);
								MediaFileUtils.createDirectories("/MyCityMedia/sent/Images","/MyCityMedia/sent/Video", "/MyCityMedia/sent/Pdf");
								boolean copySuccess =	MediaFileUtils.copyFile(selectedFilePath,fileUploadDir);
								if(!copySuccess){
									Toast.makeText(getActivity(), "File copying error", Toast.LENGTH_LONG).show();
									return;
								}
							}
						}
						
						// With messageType 3 no file is sent even if hasAttachment is "Y". A
						// camera photo sends the saved image path. Other attachments send the
						// copy's path: "/sdcard/a/clip.mp4" becomes the external storage root plus
						// "/MyCityMedia/sent/Video/clip.mp4".
						if(messageType==3){
							fileNameToSend = "";
						}else{
							if(fileFlowFrom == FILE_FLOW_FROM.CAMERA_CAPTURE){
								fileNameToSend = capturedImagePath;
							}else{
								String filePath = fileUploadDir+"/"+selectedFilePath.toString().substring(selectedFilePath.toString().lastIndexOf("/")+1);
								fileNameToSend =filePath; 
							}
						}
					}else{
						fileNameToSend ="";
					}
					
                  Toast.makeText(getActivity(), "Sending...", Toast.LENGTH_SHORT).show();
                 
                  // The request is built while the recipient spinner still has its selection,
                  // because buildSendRequest and saveMessage both read subscriberList at that
                  // position.
                  MsgSendRequest sendRequest = buildSendRequest();
                  // Stores the message with upload status 0 before the service starts. The
                  // returned ID goes in the intent so the service's broadcast can find this row
                  // again.
                  long msgId = saveMessage(fileNameToSend, sendRequest,0);
                  
                  
                            
                System.out.println(fileNameToSend);
				System.out.println("Json earliar----"+sendRequest.getMsgdesc());
				
				sendRequest.getMsgdesc().replaceAll("\\n", System.getProperty("line.separator"));
				System.out.println("Json later----"+sendRequest.getMsgdesc());
				
                // The service gets the request as JSON, the file path (empty for text only), the
                // message ID and the server URL through these intent extras.
                Intent uploadIntent = new Intent(getActivity(),MsgFileuploadService.class);
                uploadIntent.putExtra("extra_upload_json", new Gson().toJson(sendRequest));
                uploadIntent.putExtra("extra_file_path", fileNameToSend);
                uploadIntent.putExtra("extra_msg_id", msgId);
                uploadIntent.putExtra("extra_process_url", processUrl);
				getActivity().startService(uploadIntent);
                  
                  
                  
              	// Clears the text, path, reply flag, message type and captured path so the next
              	// message starts without the previous attachment.
              	msgDescription.setText("");
              	selectedFilePath = "";
              	replyCheck.setChecked(false);
                messageType = 3;
                capturedImagePath = "";
                
				}else{
					Toast.makeText(getActivity(), "Device is out of network coverage!", Toast.LENGTH_LONG).show();
				}
				
			}

			break;
		case R.id.imgRefresh:
			fetchVendors();
			break;
		}

	}
	
	/**
	 * Picks the sent-media subfolder by the selected file's extension, with Images as the default.
	 * A path with no dot makes lastIndexOf return -1, so the whole path is taken as the extension,
	 * matches nothing and falls back to Images. The same default applies when no file is selected.
	 */
	private String getUploadDirectory() {
		String dir = "/MyCityMedia/sent/Images";
		if (selectedFilePath != null && !selectedFilePath.equals("")) {
			String ext = selectedFilePath
					.substring(selectedFilePath.lastIndexOf(".") + 1);
			if (ext.equalsIgnoreCase("pdf")) {
				dir = "/MyCityMedia/sent/Pdf";
			} else if (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("mov")
					|| ext.equalsIgnoreCase("3gp") || ext.equalsIgnoreCase("wmv")) {
				dir = "/MyCityMedia/sent/Video";
			} else if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")
					|| ext.equalsIgnoreCase("png")) {
				dir = "/MyCityMedia/sent/Images";
			}

			System.out.println(ext);
		}
		System.out.println(dir);
		return Environment.getExternalStorageDirectory() + dir;
	}
       

	private void fetchVendors() {
		if (!DeviceInfo.isNetworkConnected(getActivity())) {
			// When offline, a dialog is shown and its callback finishes the host activity.
			AlertHelper.showMessageDialogWithCallback(getActivity(),
					"Sorry",
					getString(R.string.initial_network_message),
					new OnStringSelectedListener() {

						@Override
						public void onStringSelected(String id) {

							getActivity().finish();
						}
					});
		} else {
			// The loading dialog is dismissed as the first step of the callback, so it closes on
			// every response path, including parse errors.
			LoadingDialog.show("Fetching vendors...", getActivity(), false);

			new JsonPostTask(
					getActivity(),
					new OnStringPairReadyListener() {

						@Override
						public void onStringPairReady(String success,
								String error) {
							LoadingDialog.dismiss();
							try {
								Type t = new TypeToken<List<MessageComposeVendorListResponse>>() {
								}.getType();
								ArrayList<MessageComposeVendorListResponse> list = (ArrayList<MessageComposeVendorListResponse>) new Gson()
										.fromJson(success, t);

								// Only a non-empty list replaces the memory list and the database
								// cache, using a delete followed by insert. An empty or null reply
								// keeps the vendors already shown.
								if (list != null && list.size() > 0) {
									vendorList.clear();
									vendorList.addAll(list);
									vendorDao.deleteAll();
									vendorDao.insertAll(vendorList);
									vendorAdapter.setVendors(vendorList);
									vendorAdapter.notifyDataSetChanged();
										
								} else {
									Toast.makeText(getActivity(),
											"No vendors registered for your account!",
											Toast.LENGTH_LONG).show();
								}

							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), "Server Error Occured",
										Toast.LENGTH_LONG).show();
							} catch (Exception e1) {
								e1.printStackTrace();
							}

						}
					}, "myvendorlist").execute(processUrl,
					buildVendorListJson());
		}
	}
	
	/**
	 * Fills in the recipient name from the selected subscriber, then inserts the message and casts
	 * the insert result to Long for use as the message ID. The model is then added to sentMessages
	 * and the list scrolls to it.
	 */
	private long saveMessage(String filename,MsgSendRequest msgSendRequest,int isSent){		
		msgSendRequest.setRecipientName(subscriberList.get(recipientSpinner.getSelectedItemPosition()).getUsername());
		
		SentMessageModel model = new SentMessageModel();
		model.setFileName(filename);
		model.setCreateTime(System.currentTimeMillis());
		model.setIsFileSent(isSent);
		model.setMsgSendRequest(msgSendRequest);
	
		SentMessageDao messageDao = new SentMessageDao(getActivity());
		long msgId = (Long) messageDao.insert(model);
		System.out.println("msgId --- "+msgId);
		model.setMsgId(msgId);		
		sentMessages.add(model);
			
		sentMessageAdapter.setMessages(sentMessages);
		scrollToLatest();
		sentMessageAdapter.notifyDataSetChanged();
		
		return msgId;
		
		
	}
	
	/**
	 * Posts the scroll so it runs after the list has processed the adapter change, then selects
	 * the last row.
	 */
	private void scrollToLatest()
	{
		if(sentMessages != null && sentMessages.size() > 0){
			sentMessageListView.post(new Runnable(){
                public void run() {
                	sentMessageListView.requestFocusFromTouch();
                	sentMessageListView.setSelection(sentMessages.size()-1);
                	sentMessageListView.requestFocus();
                }
           });
		}

	}

	/**
	 * Maps messageType 0, 1 and 2 to "I", "V" and "P", and anything else to "T". Recipient,
	 * recipient user ID and vendor ID all come from the subscriber at the spinner's current
	 * position. The sender's user ID is the phone number stored in preferences.
	 */
	private MsgSendRequest buildSendRequest(){
		MsgSendRequest sendRequest = new MsgSendRequest();
		String isReply = replyCheck.isChecked()?"Y":"N"; 
		sendRequest.setIsreply(isReply);
		
		String msgDesc = msgDescription.getText().toString().trim();
		
			try {
				// Newlines are replaced with the system line separator and the text is URL-encoded
				// as UTF-8. On Android "Hi there\nBye" becomes "Hi+there%0ABye". If encoding fails
				// the trimmed text is used as is.
				msgDesc = URLEncoder.encode(msgDesc.replaceAll("\\n", System.getProperty("line.separator")), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}


		sendRequest.setMsgdesc(msgDesc);
		sendRequest.setMsghead("");
		String msgType = "T";
         if(messageType == 0)
	             msgType = "I";
          else if(messageType == 1)
	             msgType = "V";
           else if(messageType == 2)
	             msgType = "P";
		
		sendRequest.setMsgtype(msgType);
		sendRequest.setReqtype("sendmessage");
		
		String recipient = subscriberList.get(recipientSpinner.getSelectedItemPosition()).getUserid();
		sendRequest.setSendto(recipient);
		String userId = AppPreferences.getPhoneNumber(getActivity());
		sendRequest.setUserid(userId);
		sendRequest.setValidity("-1");
		sendRequest.setVendorid(subscriberList.get(recipientSpinner.getSelectedItemPosition()).getVendorid());
		
		return sendRequest;
	}
	
	
	/**
	 * Asks the server for this user's vendors, with the stored phone number as the user ID.
	 */
	private String buildVendorListJson(){
		BaseUserRequest userRequest = new BaseUserRequest();
		userRequest.setReqtype("myvendorlist");
		userRequest.setUserid(AppPreferences.getPhoneNumber(getActivity()));
		
		Gson gson = new Gson();
		String json = gson.toJson(userRequest);
		return json;
}

	/**
	 * The dialog is kept in chooserDialog because the click listener, created before the dialog,
	 * must dismiss it. Either option opens the file type chooser, with 3001 for the file manager
	 * or 3002 for the camera.
	 */
	private void showAttachChooser() {
		AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View chooserView = inflater.inflate(R.layout.dialog_chooser_options,
				null);

		RadioGroup chooserRadioGrp = (RadioGroup) chooserView
				.findViewById(R.id.rdGrpChooser);

		OnClickListener chooserClickListener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.rdBtnFileManager:
					showFileTypeChooser(3001);					
					break;
				case R.id.rdBtnCamera:
					showFileTypeChooser(3002);
					break;
				default:
					break;
				}
				chooserDialog.dismiss();
			}
		};
		chooserView
				.findViewById(R.id.rdBtnFileManager)
				.setOnClickListener(chooserClickListener);
		chooserView.findViewById(R.id.rdBtnCamera).setOnClickListener(
				chooserClickListener);		

		chooserBuilder.setView(chooserView);
		chooserDialog = chooserBuilder.create();
		chooserDialog.show();
	}
	
	/**
	 * With no subscribers, sending is always refused. With subscribers, any non-blank text passes.
	 * Blank text passes only when the current flow has a non-empty path: capturedImagePath for
	 * camera photos, selectedFilePath for explorer picks.
	 */
	private String validateInput() {
		String message = "";
		
		if(subscriberList == null || (subscriberList != null && subscriberList.size()==0)){
			message = "You don't have any subscriber for selected sendor account";
		}else{
			String msgDesc = msgDescription.getText().toString().trim();
			if (msgDesc.equals("")) {
				if(fileFlowFrom == null){
					message = "Either attach a file or enter some text message";
				}else if(fileFlowFrom == FILE_FLOW_FROM.CAMERA_CAPTURE && (capturedImagePath == null || capturedImagePath.equals(""))){
					message = "Either attach a file or enter some text message";
				}else if(fileFlowFrom == FILE_FLOW_FROM.FILE_MANAGER && (selectedFilePath == null || (selectedFilePath != null && selectedFilePath.equals("")))){
					message = "Either attach a file or enter some text message";
				}				
			}
			
		}
		
		return message;
	}
	
	// chooserMode 3001 opens the file explorer, 3002 the camera
	private void showFileTypeChooser(final int chooserMode) {
		AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View chooserView = inflater.inflate(
				R.layout.dialog_chooser_file_type, null);
		OnClickListener chooserClickListener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				// A click on any view other than the three buttons keeps fileType 0, which means
				// image.
				int fileType = 0;
				switch (view.getId()) {
				case R.id.rdBtnImage:
					fileType = 0;
					break;
				case R.id.rdBtnVideo:
					fileType = 1;
					break;
				case R.id.rdBtnPdf:
					fileType = 2;
					break;
				default:
					break;
				}
				// Explorer mode passes the chosen type to FileExplorerActivity. Camera mode
				// records a video (3004) for type 1, and otherwise takes a photo (3003) into a
				// fixed file in the external storage root. Each photo therefore overwrites the
				// last one before onActivityResult saves a timestamped copy.
				if(chooserMode == 3001){
					Intent intent = new Intent(getActivity(),FileExplorerActivity.class);
					intent.putExtra("extra_file_type", fileType);
					getActivity().startActivityForResult(intent, 3001);
				}else{
					try{
						if(fileType == 1){
							Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
							// Starts video capture only if some app can handle the intent, and
							// otherwise shows a toast.
							if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
							getActivity().startActivityForResult(intent, 3004);
							}else{
								Toast.makeText(getActivity(), "Video recording not supported on your device", Toast.LENGTH_LONG).show();
							}
						}else{
							// Create File object for storing Photo
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							captureFile = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
							getActivity().startActivityForResult(intent, 3003);
						}
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(getActivity(), "Camera not supported on your device", Toast.LENGTH_LONG).show();
					}

					
					
				}
				
				fileTypeDialog.dismiss();

			}
		};
		chooserView
				.findViewById(R.id.rdBtnImage)
				.setOnClickListener(chooserClickListener);
		chooserView
				.findViewById(R.id.rdBtnVideo)
				.setOnClickListener(chooserClickListener);
		chooserView
				.findViewById(R.id.rdBtnPdf)
				.setOnClickListener(chooserClickListener);
		// The PDF option is hidden in camera mode, since only photos and videos can be captured.
		if(chooserMode == 3002)
			chooserView
					.findViewById(R.id.rdBtnPdf).setVisibility(View.GONE);

		chooserBuilder.setView(chooserView);
		fileTypeDialog = chooserBuilder.create();
		fileTypeDialog.show();

	}
	
	 /**
	  * Uses the same offline dialog and loading dialog pattern as fetchVendors. A non-empty reply
	  * replaces the subscriber list and selects its first entry. An empty reply clears
	  * subscriberList, so validateInput then refuses to send.
	  */
	 private void fetchSubscribers(int position) {
	 	if (!DeviceInfo.isNetworkConnected(getActivity())) {
	 		AlertHelper.showMessageDialogWithCallback(getActivity(),
	 				"Sorry",
	 				getString(R.string.initial_network_message),
	 				new OnStringSelectedListener() {
	 
	 					@Override
	 					public void onStringSelected(String id) {
	 
	 						getActivity().finish();
	 					}
	 				});
	 	} else {
	 		LoadingDialog.show("Fetching subscribers...", getActivity(), false);
	 
	 		new JsonPostTask(
	 				getActivity(),
	 				new OnStringPairReadyListener() {
	 
	 					@Override
	 					public void onStringPairReady(String success,
	 							String error) {
	 						LoadingDialog.dismiss();
	 						try {
	 							Type t = new TypeToken<List<MsgRecipientsListResponse>>() {
	 							}.getType();
	 							ArrayList<MsgRecipientsListResponse> list = (ArrayList<MsgRecipientsListResponse>) new Gson()
	 									.fromJson(success, t);
	 
	 							if (list != null && list.size() > 0) {
	 								subscriberList.clear();
	 								subscriberList.addAll(list);
	 								recipientAdapter.setRecipients(list);
	 								recipientAdapter.notifyDataSetChanged();
	 								recipientSpinner.setSelection(0, true);
	 							} else {
	 								subscriberList.clear();
	 								Toast.makeText(getActivity(),
	 										"You don't have any subscriber yet!",
	 										Toast.LENGTH_LONG).show();
	 							}
	 
	 						} catch (JsonSyntaxException e) {
	 							e.printStackTrace();
	 							Toast.makeText(getActivity(), "Server Error Occured",
	 									Toast.LENGTH_LONG).show();
	 						} catch (Exception e1) {
	 							e1.printStackTrace();
	 						}
	 
	 					}
	 				}, "myvendorlist").execute(processUrl,
	 				buildSubscriberRequestJson(position));
	 	}	
	 }
	 
	 /**
	  * Builds the request for the vendor at the given position in vendorList, with an empty search
	  * string, so vendorList must already hold that position.
	  */
	 private String buildSubscriberRequestJson(int position){
	 	MsgRecipientsListRequest request = new MsgRecipientsListRequest();
	 	request.setReqtype("mysublist");
	 	request.setSearchstring("");
	 	request.setVendorid(vendorList.get(position).getVendorid());
	 	Gson gson = new Gson();
	 return gson.toJson(request);	
	 }

	 @Override
		public void onResume() {
			// The receiver is registered in onResume and unregistered in onPause, so upload status
			// updates reach the list only while the fragment is resumed.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadStatusReceiver, new IntentFilter("file_upload"));
			super.onResume();
		}

		@Override
		public void onPause() {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadStatusReceiver);
			super.onPause();
		}
	 
	 

}
