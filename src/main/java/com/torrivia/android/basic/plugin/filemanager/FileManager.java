/*
 * Activity that lists the external storage root, lets the user walk into folders, and on a file
 * pick broadcasts its path and closes. showDir rebuilds the shared files list and adapter for one
 * folder. onItemClick and onBackPressed compare currentDir with rootDir to tell whether row 0 is
 * the parent entry.
 */
package com.torrivia.android.basic.plugin.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrivia.android.basic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件管理器：从存储根目录浏览，选中文件后以"lNc_imageSelectedAction"广播其路径（与图片选择相同）并关闭
 */
public class FileManager extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private File rootDir;
	private File currentDir;
	private final List<File> files = new ArrayList<File>();
	private ListView listView;
	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_file_manager);
		titleTv = (TextView) findViewById(R.id.base_file_manager_title_tv);
		findViewById(R.id.base_file_manager_back_tv).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.base_file_manager_listview);
		listView.setOnItemClickListener(this);
		rootDir = Environment.getExternalStorageDirectory();
		showDir(rootDir);
	}

	private void showDir(File dir) {
		currentDir = dir;
		boolean isRoot = dir.equals(rootDir);
		files.clear();
		if (!isRoot) {
			// Below the root, row 0 is the parent folder. onItemClick relies on that position.
			files.add(dir.getParentFile());
		}
		File[] children = dir.listFiles();
		List<File> list = new ArrayList<File>();
		if (children != null) {
			for (File f : children) {
				if (!f.isHidden()) {
					list.add(f);
				}
			}
		}
		// Folders come first, then names in order ignoring case; for example "b" (folder),
		// "c.txt", "A.txt" sorts to b, A.txt, c.txt. Hidden entries are dropped, and an unreadable
		// folder shows only its parent row.
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		files.addAll(list);
		titleTv.setText(isRoot ? getString(R.string.base_plaese_select_file) : dir.getName());
		listView.setAdapter(new FileListAdapter(this, files, isRoot));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = files.get(position);
		// Row 0 below the root always goes up. It is checked before isDirectory, so the parent
		// entry is never opened as an ordinary folder.
		if (position == 0 && !currentDir.equals(rootDir)) {
			showDir(currentDir.getParentFile());
		} else if (file.isDirectory()) {
			showDir(file);
		} else {
			Intent intent = new Intent("lNc_imageSelectedAction");
			// The path is sent as a one-item list under "list".
			intent.putStringArrayListExtra("list", new ArrayList<String>(Arrays.asList(file.getAbsolutePath())));
			sendBroadcast(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back moves up one folder at a time and closes the screen only at the root.
		if (currentDir != null && !currentDir.equals(rootDir)) {
			showDir(currentDir.getParentFile());
		} else {
			super.onBackPressed();
		}
	}
}
