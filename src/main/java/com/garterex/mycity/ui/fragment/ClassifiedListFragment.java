/*
 * Shows a paged, pull-to-refresh list of classified ads for one category, fetched as JSON from a
 * per-city endpoint, and lets the user post a new ad with an optional image, video or PDF
 * attachment. onCreateView reads the category, sub-category and search arguments, builds the
 * endpoint and starts the first load. Scrolling to the bottom asks for older items, keyed by the
 * last item's id. Posting stores the request in ClassifiedUploadStore, hands it to
 * ClassifiedsFileUploadService and puts a local placeholder at the top of the list. Local
 * broadcasts, received only between onResume and onPause, update that placeholder's status by id,
 * and each first-page load merges in the stored unsent rows.
 */
package com.garterex.mycity.ui.fragment;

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
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.callback.OnStringSelectedListener;
import com.garterex.mycity.enums.FILE_FLOW_FROM;
import com.garterex.mycity.filemanager.FileExplorerActivity;
import com.garterex.mycity.service.upload.ClassifiedsFileUploadService;
import com.garterex.mycity.system.db.tables.ClassifiedUploadStore;
import com.garterex.mycity.ui.adapter.ClassifiedAdapter;
import com.garterex.mycity.util.AlertHelper;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.util.LoadingDialog;
import com.garterex.mycity.util.MediaFileUtils;
import com.garterex.mycity.webservices.model.request.ClassifiedDeleteRequest;
import com.garterex.mycity.webservices.model.request.ClassifiedListRequest;
import com.garterex.mycity.webservices.model.request.PostClassifiedRequest;
import com.garterex.mycity.webservices.model.response.ClassifiedListMainResponse;
import com.garterex.mycity.webservices.model.response.ClassifiedSubCategoryResponse;
import com.garterex.mycity.webservices.model.response.Classifieds;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.task.JsonPostTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own click handler for the post, submit and attach views, and is also passed to
 * ClassifiedAdapter as a constructor argument.
 */
public class ClassifiedListFragment extends Fragment implements View.OnClickListener {

    private ClassifiedAdapter postsAdapter;


    private ListView postsList;
    private EditText messageInput;
    private ImageView attachImage;
    private RelativeLayout centerProgress, bottomProgress;
    private String categoryId, subCategoryId, searchString;
    /**
     * A file-manager attachment is copied into the sent-media folder before upload only when
     * copyFileFlag is "Y".
     */
    private String processUrl, selectedFilePath, cameraFilePath, copyFileFlag = "N";
    private TextView emptyView, submitView;
    private Spinner subCategorySpinner;
    private LinearLayout subCategoryLayout;
    private Dialog chooserDialog, fileTypeDialog;
    /**
     * Where the attachment came from; validateMessage treats null as no attachment, so blank text
     * with a null source is rejected.
     */
    private FILE_FLOW_FROM fileFlowFrom;
    /**
     * Attachment kind: 0 image, 1 video, 2 PDF, 3 text-only. 3 is also the reset value after each
     * post and maps to filetype "T" in buildPostRequest.
     */
    private int fileTypeIndex = 3;
    private File capturedImageFile;
    private SwipeRefreshLayout swipeRefresh;
    String headerText;

    /**
     * Backing list for the adapter, newest first. Server pages are appended and pending posts are
     * inserted at index 0; the last element's id is the paging cursor for older pages.
     */
    private ArrayList<Classifieds> classifiedsList;


    private ArrayList<ClassifiedSubCategoryResponse> subCategories;

    /**
     * Picks which progress indicator showProgress toggles for a load: the center spinner, the
     * swipe-refresh indicator or the footer spinner.
     */
    private enum LOADER {
        CENTER, PULL_REFRESH, SCROLL_BOTTOM
    }

    /**
     * Set in onStop and cleared in onResume, so a load callback that arrives in between skips
     * touching the views.
     */
    private boolean fragmentStopped = false;
    /**
     * Lets only one list request run at a time; further calls, such as repeated onScroll events,
     * return at once.
     */
    private boolean requestInProgress = false;
    /**
     * Set when a scroll-to-bottom load returns no items. This stops onScroll from asking for more
     * until a first-page load resets it.
     */
    private boolean listExhausted = false;
    /**
     * Static, but assigned a new store in every onCreateView; holds the posts queued for upload.
     */
    static ClassifiedUploadStore database;

    /**
     * Picks the sent-media subfolder from the text after the last dot of selectedFilePath and
     * defaults to Images. For example "clip.MOV" gives "MOV", which matches Video
     * case-insensitively. A path with no dot yields the whole path as the extension, so it falls
     * back to Images.
     */
    private String getMediaDirectory() {
        String dir = "/MyCityMedia/sent/Images";
        if (selectedFilePath != null && !selectedFilePath.equals("")) {
            String extension = selectedFilePath.substring(selectedFilePath.lastIndexOf(".") + 1);
            if (extension.equalsIgnoreCase("pdf")) {
                dir = "/MyCityMedia/sent/Pdf";
            } else if (extension.equalsIgnoreCase("mp4") ||
                    extension.equalsIgnoreCase("mov") ||
                    extension.equalsIgnoreCase("3gp") ||
                    extension.equalsIgnoreCase("wmv")) {
                dir = "/MyCityMedia/sent/Video";
            } else if (extension.equalsIgnoreCase("jpg") ||
                    extension.equalsIgnoreCase("jpeg") ||
                    extension.equalsIgnoreCase("png")) {
                dir = "/MyCityMedia/sent/Images";
            }
            System.out.println(extension);
        }
        System.out.println(dir);
        return Environment.getExternalStorageDirectory() + dir;
    }

    /**
     * Returns an empty string when the post may be sent, else the message to show. Non-blank text
     * always passes; blank text passes only when an attachment source is set and its path is
     * non-empty.
     */
    private String validateMessage() {
        String str = "";
        if (messageInput.getText().toString().trim().equals("")) {
            if (fileFlowFrom == null
                    || (fileFlowFrom == FILE_FLOW_FROM.CAMERA_CAPTURE && cameraFilePath.equals(""))) {
                str = "Either attach a file or enter some text message";
            } else if (fileFlowFrom == FILE_FLOW_FROM.FILE_MANAGER &&
                    (selectedFilePath == null || (selectedFilePath != null && selectedFilePath.equals("")))) {
                str = "Either attach a file or enter some text message";
            }
        }
        return str;
    }

    /**
     * Builds a local row for a post that was just queued, so it shows at the top before the server
     * knows of it. The id is the store's row id, which uploadReceiver matches later to replace the
     * initial status 1.
     */
    private void addPendingPost(PostClassifiedRequest request, long id) {
        Classifieds classified = new Classifieds();
        classified.setClassdesc(request.getDesc());
        // Header follows the filetype code: for example "V" gives "Video", and "T" or any other
        // code falls through to "Text".
        classified.setClasshead(request.getFiletype().equals("P") ? "Pdf" :
                request.getFiletype().equals("V") ? "Video" : request.getFiletype().equals("I") ? "Image" : "Text");
        classified.setId(id + "");
        classified.setRectimestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new Date(System.currentTimeMillis())));
        classified.setSendername("Me");
        classified.setStatus(1);
        classified.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        classified.setFiletype(request.getFiletype());
        classified.setFilepath("");
        classifiedsList.add(0, classified);
        postsAdapter.setClassifieds(classifiedsList);
        postsAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches one page. olderno "-1" asks for the newest page; any other value is the id of the
     * oldest loaded item. Without a network it shows a dialog, and dismissing that dialog finishes
     * the activity.
     */
    private void loadClassifieds(String olderno, final LOADER loader) {
        if (requestInProgress) {
            System.out.println("previous request is in process");
            return;
        } else if (!DeviceInfo.isNetworkConnected(getActivity())) {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry",
                    getString(R.string.initial_network_message), new OnStringSelectedListener() {
                        @Override
                        public void onStringSelected(String selectedItem) {
                            getActivity().finish();
                        }
                    });
            return;
        }

        // The flag and indicator are set before the async task starts, and the callback undoes
        // both.
        requestInProgress = true;
        showProgress(true, loader);
        new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
            @Override
            public void onStringPairReady(final String responseJsonString, String requestType) {
                // Cleared before the stopped check, so a later load is not blocked even when this
                // result is discarded.
                requestInProgress = false;
                if (fragmentStopped) {
                    System.out.println("Update view called after fragment stopped");
                    return;
                }
                showProgress(false, loader);
                try {
                    if (responseJsonString != null && !responseJsonString.equals("")) {
                        Gson gson = new Gson();
                        ClassifiedListMainResponse response = gson.fromJson(responseJsonString,
                                ClassifiedListMainResponse.class);
                        if (response != null && response.getResponse().equalsIgnoreCase("OK")) {
                            if (response.getClassified() != null &&
                                    response.getClassified().size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                // A first-page load rebuilds the list: it clears it, allows paging
                                // again, and puts the stored unsent posts ahead of the server
                                // items.
                                if (olderno == "-1") {
                                    classifiedsList.clear();
                                    //Load from Database too
                                    listExhausted = false;
                                    loadFromDatabase();
                                }
                                classifiedsList.addAll(response.getClassified());
                                updateView(true);
                            } else {
                                // An empty page while scrolling means no older items exist, so
                                // paging stops. In every case the rows already shown stay as they
                                // are, because updateView(false) does nothing.
                                if (loader == LOADER.SCROLL_BOTTOM) {
                                    System.out.println("list scrolling case, complete list is populated");
                                    listExhausted = true;
                                }
                                updateView(false);
                                Toast.makeText(getActivity(), "No posts to display!!", Toast.LENGTH_LONG).show();
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(getActivity(), response.getResponse(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "We are trying to reach you,please check your internet connection!!",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, "classified").execute(processUrl, buildListRequest(olderno));
    }

    /**
     * Appends the stored unsent posts for this category. In this class it is called only right
     * after a first-page clear.
     */
    protected void loadFromDatabase() {
        classifiedsList.addAll(database.getUnsentClassifieds(categoryId));
    }

    /**
     * Asks the server to delete ad id and, on "OK", removes the row at position. The position is
     * captured when the call starts, so the list order must not change before the reply arrives.
     */
    public void deleteClassified(final int position, final String id) {
        if (!DeviceInfo.isNetworkConnected(getActivity())) {
            AlertHelper.showMessageDialogWithCallback(getActivity(), "Sorry",
                    getString(R.string.initial_network_message), new OnStringSelectedListener() {
                        @Override
                        public void onStringSelected(String selectedItem) {
                            getActivity().finish();
                        }
                    });
            return;
        }

        LoadingDialog.show("Deleting Classified...", getActivity(), false);
        new JsonPostTask(getActivity(), new OnStringPairReadyListener() {
            @Override
            public void onStringPairReady(final String responseJsonString, final String requestType) {
                LoadingDialog.dismiss();
                String responseMessage = "";
                try {
                    if (responseJsonString != null && !responseJsonString.equals("")) {
                        Gson gson = new Gson();
                        Response response = gson.fromJson(responseJsonString, Response.class);
                        // Unlike the list call, this check is case-sensitive.
                        if (response.getResponse().equals("OK")) {
                            classifiedsList.remove(position);
                            updateView(true);
                            responseMessage = "Classified has been deleted successfully.";
                        } else {
                            responseMessage = response.getResponse();
                        }
                    } else {
                        responseMessage = "We are trying to reach you,please check your internet connection!!";
                    }
                } catch (Exception e) {
                    responseMessage = getResources().getString(R.string.server_error);
                }
                // Every outcome, parse errors included, ends in exactly one toast with the
                // matching message.
                Toast.makeText(getActivity(), responseMessage, Toast.LENGTH_LONG).show();
            }
        }, "enq_delete").execute(processUrl, buildDeleteRequest(id));
    }

    /**
     * With notifyAdapter false nothing changes. Otherwise it pushes the list to the adapter and,
     * based on the list size, shows either the list or the empty view.
     */
    protected void updateView(boolean notifyAdapter) {
        if (notifyAdapter) {
            if (classifiedsList.size() > 0) {
                postsAdapter.setClassifieds(classifiedsList);
                postsAdapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
                postsList.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                postsList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles only the indicator that belongs to the given loader; SCROLL_BOTTOM, and any value
     * other than CENTER and PULL_REFRESH, uses the footer spinner.
     */
    private void showProgress(boolean show, LOADER loader) {
        if (loader == LOADER.CENTER) {
            if (show) {
                centerProgress.setVisibility(View.VISIBLE);
            } else {
                centerProgress.setVisibility(View.GONE);
            }
        } else if (loader == LOADER.PULL_REFRESH) {
            if (show) {
                swipeRefresh.setRefreshing(true);
            } else {
                swipeRefresh.setRefreshing(false);
            }
        } else if (show) {
            bottomProgress.setVisibility(View.VISIBLE);
        } else {
            bottomProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Serializes the list query with Gson. The city id is the text after "cityId=" in the stored
     * city info; for example "...cityId=12" gives "12".
     */
    private String buildListRequest(String olderNo) {
        ClassifiedListRequest request = new ClassifiedListRequest();
        request.setReqtype("classified");
        request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        request.setRegid(AppPreferences.getRegistrationId(getActivity()));
        request.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
        request.setCatid(categoryId);
        request.setSubcatid(subCategoryId);
        request.setOlderno(olderNo);
        request.setSearchstr(searchString);
        return new Gson().toJson(request);
    }





    /**
     * Lets the user choose between the file manager and the camera. Each choice opens
     * showFileTypeDialog with request code 3001 or 3002, and any click dismisses the chooser.
     */
    private void showChooserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_chooser_options, null);
        RadioGroup group = (RadioGroup) view.findViewById(R.id.rdGrpChooser);
        View.OnClickListener listener = new View.OnClickListener() {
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
        view.findViewById(R.id.rdBtnFileManager).setOnClickListener(listener);
        view.findViewById(R.id.rdBtnCamera).setOnClickListener(listener);
        builder.setView(view);
        chooserDialog = builder.create();
        chooserDialog.show();
    }

    /**
     * Builds an add request with adid "-1". fileTypeIndex 0, 1 and 2 map to "I", "V" and "P", and
     * anything else maps to "T".
     */
    private PostClassifiedRequest buildPostRequest() {
        PostClassifiedRequest request = new PostClassifiedRequest();
        String desc = messageInput.getText().toString().trim();
        try {
            // Newlines in the trimmed text become the platform line separator before UTF-8 URL
            // encoding; if encoding throws, the unencoded text is sent.
            desc = URLEncoder.encode(desc.replaceAll("\\n", System.getProperty("line.separator")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.setDesc(desc);
        request.setFiletype(fileTypeIndex == 2 ? "P" : fileTypeIndex == 1 ? "V" /* video */
                : fileTypeIndex == 0 ? "I" : "T" /* text */);
        request.setReqtype("postclassified");
        request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        request.setAction("add");
        request.setAdid("-1");
        request.setSubcatid(subCategoryId);
        request.setCatid(categoryId);
        request.setRegid(AppPreferences.getRegistrationId(getActivity()));
        request.setCityid(AppPreferences.getCityStateInfo(getActivity()).split("cityId=")[1]);
        return request;
    }

    /**
     * Serialized with Gson and posted to the same processUrl as the list request.
     */
    private String buildDeleteRequest(String adId) {
        // adid,userid,regid,reqtype
        ClassifiedDeleteRequest request = new ClassifiedDeleteRequest();
        request.setRegid(AppPreferences.getRegistrationId(getActivity()));
        request.setAdid(adId);
        request.setReqtype("enq_delete");
        request.setUserid(AppPreferences.getPhoneNumber(getActivity()));
        return new Gson().toJson(request);
    }

    /**
     * Maps the clicked button to index 0 image, 1 video or 2 PDF. With 3001 it opens
     * FileExplorerActivity with that index. Otherwise it starts the camera: video capture under
     * 3004 if some app can handle it, else image capture under 3003. Each launch goes through the
     * activity, so results reach the activity rather than this fragment.
     */
    private void showFileTypeDialog(final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_chooser_file_type, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Image is the default, so the image button needs no case.
                int index = 0;
                switch (v.getId()) {
                    case R.id.rdBtnVideo:
                        index = 1;
                        break;
                    case R.id.rdBtnPdf:
                        index = 2;
                        break;
                }
                if (requestCode == 3001) {

                    Intent intent = new Intent(getActivity(), FileExplorerActivity.class);

                    intent.putExtra("extra_file_type", index);

                    getActivity().startActivityForResult(intent, 3001);
                } else {
                    try {

                        if (index == 1) {
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                getActivity().startActivityForResult(intent, 3004);
                            } else {
                                Toast.makeText(getActivity(), "Video recording not supported on your device",
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The output path is fixed at the external storage root, so each
                            // capture overwrites the previous Pic.jpg.
                            capturedImageFile = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedImageFile));
                            getActivity().startActivityForResult(intent, 3003);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Camera not supported on your device", Toast.LENGTH_LONG).show();
                    }
                }
                fileTypeDialog.dismiss();
            }
        };
        view.findViewById(R.id.rdBtnImage).setOnClickListener(listener);
        view.findViewById(R.id.rdBtnVideo).setOnClickListener(listener);
        view.findViewById(R.id.rdBtnPdf).setOnClickListener(listener);
        // With 3002 only image and video remain selectable, so the camera branch never sees index
        // 2.
        if (requestCode == 3002) {
            // camera capture offers image and video only
            view.findViewById(R.id.rdBtnPdf).setVisibility(View.GONE);
        }
        builder.setView(view);
        fileTypeDialog = builder.create();
        fileTypeDialog.show();
    }

    /**
     * Handles "classified_upload" broadcasts by copying the status onto each list row whose id,
     * compared as a string, equals the classified id. A missing id reads as -1 and is ignored; a
     * missing status reads as 0.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra("extra_classified_id", -1);
            int status = intent.getIntExtra("extra_upload_item_status", 0);
            if (id != -1) {
                for (int i = 0; i < classifiedsList.size(); i++) {
                    if (classifiedsList.get(i).getId().equals(id + "")) {
                        classifiedsList.get(i).setStatus(intent.getIntExtra(
                                "extra_upload_item_status", status));
                        postsAdapter.setClassifieds(classifiedsList);
                        postsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classified_list, container, false);
        // The endpoint host embeds the city id taken from after "cityId=" in the stored city info.
        processUrl = "https://D" + AppPreferences.getCityStateInfo(getActivity())
                .split("cityId=")[1] + ".service.example/android/process_new.aspx";
        // The fragment expects an arguments bundle that carries these keys.
        categoryId = getArguments().getString("extra_cat_id");
        subCategoryId = getArguments().getString("extra_sub_cat_id");
        headerText = getArguments().getString("header");
        TextView heading = ((TextView)view.findViewById(R.id.txvHead));
        heading.setText(headerText);
        searchString = getArguments().getString("extra_search_string");
        subCategories = getArguments().getParcelableArrayList("extra_classified_list");
        // The store is opened before the first load, since both loadFromDatabase and posting use
        // it.
        database = new ClassifiedUploadStore(getActivity());
        attachImage = (ImageView) view.findViewById(R.id.imgAttach);
        messageInput = (EditText) view.findViewById(R.id.edtMsgDescription);
        submitView = (TextView) view.findViewById(R.id.txvSubmit);
        subCategorySpinner = (Spinner) view.findViewById(R.id.spnrSubCategory);
        subCategoryLayout = (LinearLayout) view.findViewById(R.id.ll_subcategory);
        view.findViewById(R.id.txvPost).setOnClickListener(this);
        view.findViewById(R.id.txvSubmit).setOnClickListener(this);
        attachImage.setOnClickListener(this);
        postsList = (ListView) view.findViewById(R.id.lsvPosts);
        classifiedsList = new ArrayList<Classifieds>();
        postsAdapter = new ClassifiedAdapter(getActivity(), this);
        postsList.setAdapter(postsAdapter);
        postsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next older page when the last row is visible, the list is longer than
                // one screen and paging is not exhausted. For example, 20 rows with 5 visible from
                // row 15 give 15 + 5 == 20, which triggers a load keyed by the last row's id.
                // requestInProgress absorbs the repeated scroll callbacks.
                if (classifiedsList != null && classifiedsList.size() > 0 && !listExhausted &&
                        classifiedsList.size() > visibleItemCount && (totalItemCount == firstVisibleItem + visibleItemCount)) {
                    loadClassifieds(classifiedsList.get(classifiedsList.size() - 1).getId(), LOADER.SCROLL_BOTTOM);
                }
            }
        });
        emptyView = (TextView) view.findViewById(R.id.txvEmptyView);
        bottomProgress = (RelativeLayout) view.findViewById(R.id.rltBottomProgress);
        centerProgress = (RelativeLayout) view.findViewById(R.id.rltCenterProgress);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefresh.setColorScheme(R.color.progress_green, R.color.progress_red, R.color.progress_blue, R.color.progress_yellow);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadClassifieds("-1", LOADER.PULL_REFRESH);
            }
        });
        // First load: the newest page, with the center spinner.
        loadClassifieds("-1", LOADER.CENTER);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending load callbacks check this flag and skip their view updates.
        fragmentStopped = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submit reloads the first page for the current filters, and only when a sub-category
            // id is set.
            case R.id.txvSubmit:
                if (subCategoryId == null) {
                    Toast.makeText(getActivity(), "Please select category!", Toast.LENGTH_LONG).show();
                } else if (!DeviceInfo.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "Device is out of network coverage!", Toast.LENGTH_LONG).show();
                } else {
                    loadClassifieds("-1", LOADER.CENTER);
                }
                break;
            case R.id.imgAttach:
                // Without a camera the source chooser is skipped and the file-manager flow is used
                // directly.
                if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    showChooserDialog();
                } else {
                    showFileTypeDialog(3001);
                }
                break;
            case R.id.txvPost:
                String msg = validateMessage();
                if (!msg.equals("")) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                } else if (!DeviceInfo.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "Device is out of network coverage!", Toast.LENGTH_LONG).show();
                } else {
                    String mediaFilePath = "";
                    String dir = getMediaDirectory();
                    // When the flag is "Y", a file-manager attachment is first copied into the
                    // sent folder for its type. A failed copy ends the post before anything is
                    // stored or sent.
                    if (copyFileFlag.equals("Y") && selectedFilePath != null && !selectedFilePath.equals("") && fileFlowFrom == FILE_FLOW_FROM.FILE_MANAGER) {
                        Log.e("File", "filePath: " + selectedFilePath);
                        MediaFileUtils.createDirectories("/MyCityMedia/sent/Images", "/MyCityMedia/sent/Video", "/MyCityMedia/sent/Pdf");
                        if (!MediaFileUtils.copyFile(selectedFilePath, dir)) {
                            Toast.makeText(getActivity(), "File copying error", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // For attachments the upload path is the camera path, or else the sent folder
                    // plus the selected file's name; for example "/x/a.pdf" gives dir + "/a.pdf".
                    // Text-only posts send an empty path.
                    if (fileTypeIndex != 3) {
                        mediaFilePath = fileFlowFrom == FILE_FLOW_FROM.CAMERA_CAPTURE ? cameraFilePath :
                                dir + "/" + selectedFilePath.toString().substring(selectedFilePath.toString().lastIndexOf("/") + 1);
                    }
                    Toast.makeText(getActivity(), "Sending...", Toast.LENGTH_SHORT).show();
                    PostClassifiedRequest request = buildPostRequest();
                    // The store's row id ties together the queued request, the service intent, the
                    // placeholder row and later status broadcasts.
                    long id = (Long) database.insertClassified(request);
                    System.out.println(mediaFilePath);
                    Intent service = new Intent(getActivity(), ClassifiedsFileUploadService.class);
                    service.putExtra("extra_upload_json", new Gson().toJson(request));
                    service.putExtra("extra_file_path", mediaFilePath);
                    service.putExtra("extra_classified_id", id);
                    service.putExtra("extra_process_url", processUrl);
                    service.putExtra("CategoryId", categoryId);
                    new ClassifiedsFileUploadService(getActivity().getApplicationContext());
                    getActivity().startService(service);
                    addPendingPost(request, id);
                    // The form goes back to text-only after the service starts, so the next post
                    // does not resend the old attachment.
                    messageInput.setText("");
                    selectedFilePath = "";
                    fileTypeIndex = 3;
                    cameraFilePath = "";
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentStopped = false;
        // Registered only while resumed, so status broadcasts sent while paused never reach the
        // list.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, new IntentFilter("classified_upload"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        super.onPause();

    }


}
