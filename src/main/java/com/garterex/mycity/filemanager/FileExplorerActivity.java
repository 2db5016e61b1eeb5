/*
 * Lets the user browse external storage in a grid, one folder at a time, and return a single
 * file's path as the activity result. The intent's "extra_file_type" selects which files are
 * shown. Folders are shown only if they contain a matching file somewhere inside them. Each
 * visited level's listing is cached in filesByDepth under currentDepth, so going back reuses the
 * earlier list instead of rescanning. currentDepth is static so that FileExplorerAdapter and
 * ThumbnailTask can read it and discard thumbnails from a level that is no longer shown.
 */
package com.garterex.mycity.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garterex.mycity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileExplorerActivity extends Activity {

	/**
	 * Maps each depth, with 0 as the storage root, to the listing shown at that depth. Entries
	 * deeper than currentDepth are overwritten when the user opens another folder.
	 */
	private SparseArray<ArrayList<FileItem>> filesByDepth;
	private ArrayList<FileItem> currentFiles;
	private FileExplorerAdapter adapter;
	private ProgressBar progressBar;
	private int fileType = 0;

	/**
	 * Reset to 0 in onCreate. It is incremented when a folder is opened and decremented on back.
	 */
	public static int currentDepth = 0;

	/**
	 * Returns null, not an empty list, when the folder is empty or cannot be listed. The adapter's
	 * getCount treats null as zero items.
	 */
	private List<FileItem> loadFiles(String path) {

		List<FileItem> files = new ArrayList<FileItem>();
		File root = new File(path);
		File listFile[] = root.listFiles();

		if (listFile == null || listFile.length == 0)
			files = null;
		else {

			for (int i = 0; i < listFile.length; i++) {

				FileItem item = new FileItem();
				File temp = new File(root.getAbsolutePath(), listFile[i].getName());
				if (acceptsFileType(temp)) {

					item.setPath(root.getAbsolutePath() + "/" + listFile[i].getName());
					item.setName(listFile[i].getName());
					// Type 0 marks a directory and type 1 a file; the click handler and the
					// adapter both branch on these values.
					if (temp.isDirectory())
						item.setType(0);
					else
						item.setType(1);
					files.add(item);
				}
			}
		}

		return files;
	}

	/**
	 * For files, fileType 0 accepts JPG, JPEG or PNG, 1 accepts MP4, 3GP, WMV or MOV, 2 accepts
	 * PDF and 3 accepts anything, all by case-insensitive name suffix. A directory is accepted
	 * only if it contains an accepted file at any depth, found by recursing until the first match,
	 * so deep trees can make listing slow.
	 */
	private boolean acceptsFileType(File file) {

		boolean accepts = false;
		if (!file.isDirectory()) {

			switch (fileType) {
			case 0:
				if (file.getName().toUpperCase().endsWith("JPG") || file.getName().toUpperCase().endsWith("JPEG")
						|| file.getName().toUpperCase().endsWith("PNG"))
					accepts = true;
				break;
			case 1:
				if (file.getName().toUpperCase().endsWith("MP4") || file.getName().toUpperCase().endsWith("3GP")
						|| file.getName().toUpperCase().endsWith("WMV") || file.getName().toUpperCase().endsWith("MOV"))
					accepts = true;
				break;
			case 2:
				if (file.getName().toUpperCase().endsWith("PDF"))
					accepts = true;
				break;
			case 3:
				accepts = true;
				break;
			}
		}
		else {

			File[] files = file.listFiles();
			if (files != null) {

				for (int i = 0; i < files.length; i++) {

					if (acceptsFileType(files[i])) {

						accepts = true;
						break;
					}
				}
			}
		}

		return accepts;
	}

	/**
	 * At the root, back closes the activity. Deeper, it steps up one level and redisplays the
	 * cached listing without reading the disk.
	 */
	@Override

	public void onBackPressed() {

		if (currentDepth == 0) {

			super.onBackPressed();
		}
		else {

			currentDepth--;
			currentFiles = filesByDepth.get(currentDepth);
			adapter.setItems(currentFiles);
			adapter.notifyDataSetChanged();
		}
	}

	@Override

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_explorer);

		filesByDepth = new SparseArray<ArrayList<FileItem>>();
		currentDepth = 0;
		GridView gridView = (GridView) findViewById(R.id.grdFiles);
		adapter = new FileExplorerAdapter(this);
		gridView.setAdapter(adapter);
		fileType = getIntent().getIntExtra("extra_file_type", 0);
		progressBar = (ProgressBar) findViewById(R.id.emptyView);
		progressBar.setVisibility(View.VISIBLE);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes the cached list for the current depth, which is the same
				// list the adapter is showing.
				FileItem item = filesByDepth.get(currentDepth).get(position);
				if (item.getType() == 0) {

					currentFiles = (ArrayList<FileItem>) loadFiles(item.getPath());
					currentDepth++;
					filesByDepth.put(currentDepth, currentFiles);
					adapter.setItems(currentFiles);
					adapter.notifyDataSetChanged();
				}
				else {

					File file = new File(item.getPath());
					// The limit is 1048576 * 10 = 10,485,760 bytes, or 10 MiB. Larger files are
					// refused and the explorer stays open.
					if (file.exists() && file.length() > 1048576 * 10) {

						System.out.println(file.exists() + "----" + file.length());
						Toast.makeText(FileExplorerActivity.this, "Files greater than 10 mb are not allowed to send!", Toast.LENGTH_SHORT).show();
					}
					else {

						Intent data = new Intent();
						data.setData(Uri.parse(item.getPath()));
						setResult(RESULT_OK, data);
						finish();
					}
				}
			}
		});
	}

	@Override

	protected void onResume() {

		super.onResume();
		// Runs on every resume and refreshes the root listing while the root level is shown.
		if (currentDepth == 0) {

			// Deeper levels keep their cached lists on resume, and only the root is rescanned.
			currentFiles = (ArrayList<FileItem>) loadFiles("" + Environment.getExternalStorageDirectory());
			filesByDepth.put(currentDepth, currentFiles);
		}
		adapter.setItems(currentFiles);
		adapter.notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);
	}
}
