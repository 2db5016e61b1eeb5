/*
 * Lets the user send a text or file message from one of their vendor accounts to one of that
 * vendor's subscribers, and lists messages already sent. Vendors come from a local table, or from
 * a network request when the table is empty. Choosing a vendor in the toolbar spinner loads that
 * vendor's subscribers into the second spinner. Attaching goes through two dialogs that start the
 * file explorer or the camera. Sending validates the form, stores the message locally with upload
 * status 0, and hands it to MsgFileuploadService. "file_upload" broadcasts then update that
 * entry's status in the list.
 */
package com.garterex.mycity.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.MediaFileUtils;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.enums.FILE_FLOW_FROM;
import com.garterex.mycity.filemanager.FileExplorerActivity;
import com.garterex.mycity.service.upload.MsgFileuploadService;
import com.garterex.mycity.system.db.tables.VendorListTable;
import com.garterex.mycity.system.db.tables.SentMessageDao;
import com.garterex.mycity.system.db.model.SentMessageModel;
import com.garterex.mycity.ui.adapter.MessageVendorAdapter;
import com.garterex.mycity.ui.adapter.SubscriberSpinnerAdapter;
import com.garterex.mycity.ui.adapter.SentMessageAdapter;
import com.garterex.mycity.webservices.task.JsonPostTask;
import com.garterex.mycity.webservices.model.request.BaseUserRequest;
import com.garterex.mycity.webservices.model.request.MsgRecipientsListRequest;
import com.garterex.mycity.webservices.model.request.MsgSendRequest;
import com.garterex.mycity.webservices.model.response.MessageComposeVendorListResponse;
import com.garterex.mycity.webservices.model.response.MsgRecipientsListResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ComposeMessageActivity extends Activity implements View.OnClickListener {

    private CheckBox replyCheckBox;
    private EditText messageText;
    private ImageView attachImage;
    /**
     * Endpoint for every request from this screen. It is built once in onCreate from the stored
     * city information.
     */
    private String processUrl;
    private Spinner vendorSpinner, recipientsSpinner;
    private MessageVendorAdapter vendorAdapter;
    private SubscriberSpinnerAdapter recipientsAdapter;
    private VendorListTable vendorDao;
    private ArrayList<MessageComposeVendorListResponse> vendors;
    private ArrayList<MsgRecipientsListResponse> recipients;
    private String filePath;
    /**
     * Only when this is "Y" does a file-manager attachment get copied into the sent-media folders
     * before sending.
     */
    private String fileAttachFlag = "N";
    private Dialog fileTypeDialog, optionsDialog;
    /**
     * Message kind sent as msgtype: 0 image, 1 video, 2 PDF, anything else text. 3 is the text
     * default it returns to after each send.
     */
    private int messageType = 3;
    private Toolbar toolbar;
    private SentMessageDao sentMessageDao;
    /**
     * The same list the adapter shows. saveSentMessage appends to it and the upload receiver
     * changes entries in place, so both hand it back to the adapter afterwards.
     */
    private ArrayList<SentMessageModel> sentMessages;
    private ListView messageList;
    private SentMessageAdapter messageAdapter;
    /**
     * cameraPath is the path sent for camera captures. flowSource tells validation and sending
     * whether the attachment came from the camera or the file manager, and null is treated as
     * nothing attached.
     */
    private String cameraPath;
    private File cameraFile;
    private FILE_FLOW_FROM flowSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.composemessage);
        // The stored city string is split on "cityId=", and the text after the first marker, e.g.
        // 12, is prefixed with "D" to form the first label of the host. If the marker is absent,
        // the split has one element and index 1 throws.
        processUrl = "http://D" + AppPreferences.getCityStateInfo(this).split("cityId=")[1] + ".messaging.example/android/process_new.aspx";
        //Initialization
        vendorDao = new VendorListTable(ComposeMessageActivity.this);
        vendors = new ArrayList<>();
        vendorAdapter = new MessageVendorAdapter(ComposeMessageActivity.this);
        recipientsAdapter = new SubscriberSpinnerAdapter(ComposeMessageActivity.this);
        sentMessageDao = new SentMessageDao(ComposeMessageActivity.this);
        messageAdapter = new SentMessageAdapter(ComposeMessageActivity.this);
        recipients = new ArrayList<>();
        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        vendorSpinner = (Spinner) toolbar.findViewById(R.id.spinnerSendor);
        vendorSpinner.setAdapter(vendorAdapter);
        //Spinner
        recipientsSpinner = (Spinner) findViewById(R.id.spinnerRecipients);
        recipientsSpinner.setAdapter(recipientsAdapter);
        //Vendors
        if (vendorDao.getRowCount() != 0) {
            // Cached vendors avoid a network call. fetchVendors refills the table after a
            // successful request, so later visits read from here.
            vendors.clear();
            vendors.addAll(vendorDao.getVendors());
            vendorAdapter.setVendors(vendors);
            vendorAdapter.notifyDataSetChanged();
        } else {
            fetchVendors();
        }
        // Each selection passes its index to fetchRecipients. buildRecipientsRequest looks that
        // index up in vendors, so the list and the adapter must stay in the same order.
        vendorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fetchRecipients(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        messageList = (ListView) findViewById(R.id.listSentMsg);
        // Stored messages are shown when present. Otherwise an empty list is created, so the
        // receiver and saveSentMessage always have a list to append to or search.
        if (sentMessageDao.getRowCount() > 0) {
            sentMessages = sentMessageDao.getAll();
            messageAdapter.setMessages(sentMessages);
            scrollToLatestMessage();
        } else {
            sentMessages = new ArrayList<>();
        }
        messageList.setAdapter(messageAdapter);

        //Others
        replyCheckBox = (CheckBox) findViewById(R.id.chkReply);
        messageText = (EditText) findViewById(R.id.edtMsgDescription);
        attachImage = (ImageView) findViewById(R.id.imgAttach);
        //events
        attachImage.setOnClickListener(this);
        findViewById(R.id.txvSend).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Registration in onResume and removal here tie the receiver to the foreground period.
        // Upload broadcasts arriving while paused do not reach this list.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("file_upload"));
        super.onResume();
    }

    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no message id, or with an id not in the list, change nothing. The
            // status defaults to 1 when its extra is absent, and only the first matching entry is
            // updated.
            long msgId = intent.getLongExtra("extra_msg_id", -1);
            if (msgId != -1) {
                for (int i = 0; i < sentMessages.size(); i++) {
                    if (sentMessages.get(i).getMsgId() == msgId) {
                        sentMessages.get(i).setIsFileSent(intent.getIntExtra("extra_msg_upload_status", 1));
                        messageAdapter.setMessages(sentMessages);
                        scrollToLatestMessage();
                        messageAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Stores the message with the given upload status (0 from the send path) and the selected
     * subscriber's username as recipient name. It then appends the message to the on-screen list.
     * The returned database id is passed to the upload service as extra_msg_id and matched later
     * by the upload receiver.
     */
    private long saveSentMessage(String filePath, MsgSendRequest request, int uploadStaus) {
        request.setRecipientName(recipients.get(recipientsSpinner.getSelectedItemPosition()).getUsername());
        SentMessageModel sentItem = new SentMessageModel();
        sentItem.setFileName(filePath);
        sentItem.setCreateTime(System.currentTimeMillis());
        sentItem.setIsFileSent(uploadStaus);
        sentItem.setMsgSendRequest(request);
        SentMessageDao sentDao = new SentMessageDao(ComposeMessageActivity.this);
        // The insert result is cast to Long and reused as the message id, both on the model and as
        // the return value.
        long msgId = (Long) sentDao.insert(sentItem);
        System.out.println("msgId --- " + msgId);
        sentItem.setMsgId(msgId);
        sentMessages.add(sentItem);
        messageAdapter.setMessages(sentMessages);
        scrollToLatestMessage();
        messageAdapter.notifyDataSetChanged();
        return msgId;
    }

    private void scrollToLatestMessage() {
        if (sentMessages != null && sentMessages.size() > 0) {
            // Posting defers the scroll until the list has processed the adapter change. With 5
            // messages the selection goes to index 4, the newest.
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    messageList.requestFocusFromTouch();
                    messageList.setSelection(sentMessages.size() - 1);
                    messageList.requestFocus();
                }
            });
        }
    }

    /**
     * Asks for image (0), video (1) or PDF (2), then starts the matching source. The file explorer
     * gets the type as extra_file_type, and its result comes back under 3001. The camera branch
     * returns video under 3004 and photos under 3003. For 3002 the PDF choice is hidden, since
     * only photo or video capture follows.
     */
    private void showFileTypeDialog(final int requestCode) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_chooser_file_type, null);
        View.OnClickListener fileTypeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int fileType = 0;
                switch (v.getId()) {
                    case R.id.rdBtnImage:
                        fileType = 0;
                        break;
                    case R.id.rdBtnVideo:
                        fileType = 1;
                        break;
                    case R.id.rdBtnPdf:
                        fileType = 2;
                        break;
                }
                // 3001: pick from file manager, otherwise capture with camera
                if (requestCode == 3001) {
                    Intent intent = new Intent(ComposeMessageActivity.this, FileExplorerActivity.class);
                    intent.putExtra("extra_file_type", fileType);
                    startActivityForResult(intent, 3001);
                } else {
                    try {
                        if (fileType == 1) {
                            Intent vIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            // Video capture starts only if some installed app handles the intent.
                            // The photo branch has no such check and relies on the catch below.
                            if (vIntent.resolveActivity(getPackageManager()) != null) {
                                startActivityForResult(vIntent, 3004);
                            } else {
                                Toast.makeText(ComposeMessageActivity.this, "Video recording not supported on your device", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Intent iIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The photo target is a fixed "Pic.jpg" in the external storage root,
                            // so each capture writes to the same file.
                            cameraFile = new File(android.os.Environment.getExternalStorageDirectory(), "Pic.jpg");
                            iIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                            startActivityForResult(iIntent, 3003);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ComposeMessageActivity.this, "Camera not supported on your device", Toast.LENGTH_LONG).show();
                    }
                }
                // The dialog closes after any choice, including when starting the camera failed.
                fileTypeDialog.dismiss();
            }
        };
        dialogView.findViewById(R.id.rdBtnImage).setOnClickListener(fileTypeListener);
        dialogView.findViewById(R.id.rdBtnVideo).setOnClickListener(fileTypeListener);
        dialogView.findViewById(R.id.rdBtnPdf).setOnClickListener(fileTypeListener);
        if (requestCode == 3002) {
            dialogView.findViewById(R.id.rdBtnPdf).setVisibility(View.GONE);
        }
        dialogBuilder.setView(dialogView);
        fileTypeDialog = dialogBuilder.create();
        fileTypeDialog.show();
    }

    /**
     * Reached only on devices reporting a camera. Choosing the file manager or the camera reopens
     * the type dialog with 3001 or 3002.
     */
    private void showOptionsDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_chooser_options, null);
        RadioGroup rdGroup = (RadioGroup) dialogView.findViewById(R.id.rdGrpChooser);
        View.OnClickListener filterListener = new View.OnClickListener() {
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
                optionsDialog.dismiss();
            }
        };
        dialogView.findViewById(R.id.rdBtnFileManager).setOnClickListener(filterListener);
        dialogView.findViewById(R.id.rdBtnCamera).setOnClickListener(filterListener);
        dialogBuilder.setView(dialogView);
        optionsDialog = dialogBuilder.create();
        optionsDialog.show();
    }

    /**
     * Without a network only a snackbar appears, and recipients keeps its previous contents.
     */
    private void fetchRecipients(int position) {
        if (DeviceInfo.isNetworkConnected(ComposeMessageActivity.this)) {
            LoadingDialog.show("Fetching subscribers...", ComposeMessageActivity.this, false);
            JsonPostTask vendorTask = new JsonPostTask(ComposeMessageActivity.this, new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String responseBody, String secondString) {
                    LoadingDialog.dismiss();
                    try {
                        Type type = new TypeToken<List<MsgRecipientsListResponse>>() {
                        }.getType();
                        ArrayList<MsgRecipientsListResponse> recipientList = (ArrayList<MsgRecipientsListResponse>) new Gson().fromJson(responseBody, type);
                        // A null or empty answer clears recipients, which makes validateMessage
                        // refuse to send for this vendor.
                        if (recipientList != null && recipientList.size() > 0) {
                            recipients.clear();
                            recipients.addAll(recipientList);
                            recipientsAdapter.setRecipients(recipientList);
                            recipientsAdapter.notifyDataSetChanged();
                            // Selecting position 0 makes the first subscriber the default target
                            // that buildSendRequest and saveSentMessage read.
                            recipientsSpinner.setSelection(0, true);
                        } else {
                            recipients.clear();
                            Toast.makeText(ComposeMessageActivity.this, "You don't have any subscriber yet!", Toast.LENGTH_LONG).show();
                        }
                    } catch (JsonSyntaxException se) {
                        // Malformed JSON shows a server error and leaves recipients unchanged. Any
                        // other exception is only logged.
                        se.printStackTrace();
                        Toast.makeText(ComposeMessageActivity.this, "Server Error Occured", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "myvendorlist");
            vendorTask.execute(new String[]{processUrl, buildRecipientsRequest(position)});
        } else {
            Snackbar.make(toolbar, getString(R.string.network_error), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Returns "" when the message may be sent, otherwise the text to show. An empty subscriber
     * list is checked first. The attachment is checked only when the trimmed text is empty, and
     * blank text then passes if the recorded source has a path. Example: empty text with
     * FILE_MANAGER and filePath "/a/b.pdf" passes, while empty text with flowSource null fails.
     */
    private String validateMessage() {
        String msgErr = "";
        if (recipients == null || (recipients != null && recipients.size() == 0)) {
            msgErr = "You don't have any subscriber for selected sendor account";
        } else if (messageText.getText().toString().trim().equals("")) {
            if (flowSource == null) {
                msgErr = "Either attach a file or enter some text message";
            } else if (flowSource == FILE_FLOW_FROM.CAMERA_CAPTURE && cameraPath.equals("")) {
                msgErr = "Either attach a file or enter some text message";
            } else if (flowSource == FILE_FLOW_FROM.FILE_MANAGER && (filePath == null || (filePath != null && filePath.equals("")))) {
                msgErr = "Either attach a file or enter some text message";
            }
        }
        return msgErr;
    }

    /**
     * Builds the "mysublist" request with an empty search string and the id of the vendor at the
     * spinner position.
     */
    private String buildRecipientsRequest(int position) {
        MsgRecipientsListRequest recipientRequest = new MsgRecipientsListRequest();
        recipientRequest.setReqtype("mysublist");
        recipientRequest.setSearchstring("");
        recipientRequest.setVendorid(vendors.get(position).getVendorid());
        return new Gson().toJson(recipientRequest);
    }

    /**
     * Fills the send request from the form. The recipient's user id and vendor id come from the
     * selected subscriber entry, and the sender is the stored phone number.
     */
    private MsgSendRequest buildSendRequest() {
        MsgSendRequest msgSend = new MsgSendRequest();
        msgSend.setIsreply(replyCheckBox.isChecked() ? "Y" : "N");
        String msgDescription = messageText.getText().toString().trim();
        try {
            // Newlines become the platform line separator, then the text is URL-encoded as UTF-8.
            // If encoding throws, the trimmed text is sent as it was before the replacement.
            msgDescription = URLEncoder.encode(msgDescription.replaceAll("\\n", System.getProperty("line.separator")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        msgSend.setMsgdesc(msgDescription);
        msgSend.setMsghead("");
        // Maps 2 to "P", 1 to "V", 0 to "I", and anything else, including the default 3, to "T".
        msgSend.setMsgtype(messageType == 2 ? "P" : messageType == 1 ? "V" : messageType == 0 ? "I" : "T");
        msgSend.setReqtype("sendmessage");
        msgSend.setSendto(recipients.get(recipientsSpinner.getSelectedItemPosition()).getUserid());
        msgSend.setUserid(AppPreferences.getPhoneNumber(ComposeMessageActivity.this));
        msgSend.setValidity("-1");
        msgSend.setVendorid(recipients.get(recipientsSpinner.getSelectedItemPosition()).getVendorid());
        return msgSend;
    }

    /**
     * Chooses the sent-media folder from the text after the last dot of filePath, compared
     * case-insensitively. Example: "/x/clip.MOV" gives Video and "/x/doc.pdf" gives Pdf. A path
     * with no dot (lastIndexOf gives -1, so substring(0) is the whole path), an unknown extension
     * or an empty filePath stays in Images.
     */
    private String getUploadFolder() {
        String uploadFolder = "/MyCityMedia/sent/Images";
        if (filePath != null && !filePath.equals("")) {
            String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
            if (fileExtension.equalsIgnoreCase("pdf")) {
                uploadFolder = "/MyCityMedia/sent/Pdf";
            } else if (fileExtension.equalsIgnoreCase("mp4") || fileExtension.equalsIgnoreCase("mov") || fileExtension.equalsIgnoreCase("3gp") || fileExtension.equalsIgnoreCase("wmv")) {
                uploadFolder = "/MyCityMedia/sent/Video";
            } else if (fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpeg") || fileExtension.equalsIgnoreCase("png")) {
                uploadFolder = "/MyCityMedia/sent/Images";
            }
            System.out.println(fileExtension);
        }
        System.out.println(uploadFolder);
        // The result is an absolute path under external storage. onClick joins it with the file
        // name to get the path sent to the upload service.
        return Environment.getExternalStorageDirectory() + uploadFolder;
    }

    /**
     * Asks the server for this user's vendors, keyed by the stored phone number. A non-empty
     * answer replaces both the local table and the spinner contents. An empty answer only shows a
     * message.
     */
    private void fetchVendors() {
        if (DeviceInfo.isNetworkConnected(ComposeMessageActivity.this)) {
            LoadingDialog.show("Fetching vendors...", ComposeMessageActivity.this, false);
            JsonPostTask vendorTask = new JsonPostTask(ComposeMessageActivity.this, new OnStringPairReadyListener() {
                @Override
                public void onStringPairReady(String responseBody, String secondString) {
                    LoadingDialog.dismiss();
                    try {
                        Type type = new TypeToken<List<MessageComposeVendorListResponse>>() {
                        }.getType();
                        ArrayList<MessageComposeVendorListResponse> vendorList = (ArrayList<MessageComposeVendorListResponse>) new Gson().fromJson(responseBody, type);
                        if (vendorList != null && vendorList.size() > 0) {
                            vendors.clear();
                            vendors.addAll(vendorList);
                            // The table is cleared before inserting, so it holds just the latest
                            // list that onCreate's row-count check will find next time.
                            vendorDao.deleteAll();
                            vendorDao.insertAll(vendors);
                            vendorAdapter.setVendors(vendors);
                            vendorAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(ComposeMessageActivity.this, "No vendors registered for your account!", Toast.LENGTH_LONG).show();
                        }
                    } catch (JsonSyntaxException se) {
                        se.printStackTrace();
                        Toast.makeText(ComposeMessageActivity.this, "Server Error Occured", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "myvendorlist");
            vendorTask.execute(new String[]{processUrl, buildVendorRequest()});
        } else {
            Snackbar.make(toolbar, getString(R.string.network_error), Snackbar.LENGTH_LONG).show();
        }
    }

    private String buildVendorRequest() {
        BaseUserRequest baseUser = new BaseUserRequest();
        baseUser.setReqtype("myvendorlist");
        baseUser.setUserid(AppPreferences.getPhoneNumber(ComposeMessageActivity.this));
        return new Gson().toJson(baseUser);
    }

    @Override
    public void onClick(View v) {
        // Without a camera the options dialog is skipped and the file-explorer path (3001) opens
        // directly.
        switch (v.getId()) {
            case R.id.imgAttach:
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    showOptionsDialog();
                } else {
                    showFileTypeDialog(3001);
                }
                break;
            case R.id.txvSend:
                String validatedMsg = validateMessage();
                if (validatedMsg.equals("")) {
                    // Stops before anything is copied, stored or sent.
                    if (!DeviceInfo.isNetworkConnected(ComposeMessageActivity.this)) {
                        Toast.makeText(ComposeMessageActivity.this, "Device is out of network coverage!", Toast.LENGTH_LONG).show();
                        break;
                    }
                    String folderPath = getUploadFolder();
                    // Only file-manager attachments are copied. The three folders are created
                    // first so copyFile has a destination, and a failed copy aborts the send with
                    // nothing saved.
                    if (fileAttachFlag.equals("Y") && filePath != null && !filePath.equals("") && flowSource == FILE_FLOW_FROM.FILE_MANAGER) {
                        Log.e("File", "filePath: " + filePath);
                        MediaFileUtils.createDirectories("/MyCityMedia/sent/Images", "/MyCityMedia/sent/Video", "/MyCityMedia/sent/Pdf");
                        boolean isFileCopied = MediaFileUtils.copyFile(filePath, folderPath);
                        if (!isFileCopied) {
                            Toast.makeText(ComposeMessageActivity.this, "File copying error", Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                    String sendFilePath = "";
                    // Text messages (type 3) send an empty path. Camera captures send cameraPath
                    // unchanged. Other attachments send the copy's location, e.g. filePath
                    // "/storage/dl/clip.mp4" becomes the Video folder plus "/clip.mp4".
                    if (messageType != 3) {
                        if (flowSource == FILE_FLOW_FROM.CAMERA_CAPTURE) {
                            sendFilePath = cameraPath;
                        } else {
                            sendFilePath = folderPath + "/" + filePath.toString().substring(filePath.toString().lastIndexOf("/") + 1);
                        }
                    }
                    Toast.makeText(ComposeMessageActivity.this, "Sending...", Toast.LENGTH_SHORT).show();
                    MsgSendRequest sendRequest = buildSendRequest();
                    // Saved with status 0 before the service starts, so the message appears in the
                    // list at once and its id can be passed along.
                    long messageId = saveSentMessage(sendFilePath, sendRequest, 0);
                    System.out.println(sendFilePath);
                    System.out.println("Json earliar----" + sendRequest.getMsgdesc());
                    sendRequest.getMsgdesc().replaceAll("\\n", System.getProperty("line.separator"));
                    System.out.println("Json later----" + sendRequest.getMsgdesc());
                    // The service gets the request as JSON, the file path (empty for text), the
                    // local id the upload receiver matches against, and the endpoint.
                    Intent fileUploadIntent = new Intent(ComposeMessageActivity.this, MsgFileuploadService.class);
                    fileUploadIntent.putExtra("extra_upload_json", new Gson().toJson(sendRequest));
                    fileUploadIntent.putExtra("extra_file_path", sendFilePath);
                    fileUploadIntent.putExtra("extra_msg_id", messageId);
                    fileUploadIntent.putExtra("extra_process_url", processUrl);
                    startService(fileUploadIntent);
                    // The form resets after handing off, with message type back to text, so the
                    // next send starts as a plain text message.
                    messageText.setText("");
                    filePath = "";
                    replyCheckBox.setChecked(false);
                    messageType = 3;
                    cameraPath = "";
                } else {
                    Toast.makeText(ComposeMessageActivity.this, validatedMsg, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

}
