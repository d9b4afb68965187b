/*
 * Binds each File in the list to a row with a name and a size text. When the list is not the root,
 * row 0 is drawn as a back-to-parent entry with no icon and no size. Every other row shows the
 * file name with a folder or file icon, and only plain files show a formatted size.
 */
package com.torrivia.android.basic.plugin.filemanager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torrivia.android.basic.R;
import com.torrivia.android.basic.common.CommonAdapter;
import com.torrivia.android.basic.common.CommonViewHolder;
import com.torrivia.android.basic.util.AppViewUtil;
import com.alvedex.android.libs.util.FileUtil;

import java.io.File;
import java.util.List;

public class FileListAdapter extends CommonAdapter<File>{

	/**
	 * Set once in the constructor. When false, whatever File sits at position 0 is not shown by
	 * name; that row becomes the back entry instead.
	 */
	private boolean isRoot;
	
	public FileListAdapter(Context context, List<File> dataSource,boolean isRoot) {
		super(context, R.layout.base_file_list_item, dataSource);
		this.isRoot = isRoot;
	}

	@Override
	protected void fillItemData(CommonViewHolder viewHolder, File itemData,int position) {
		
		TextView file_name_tv = (TextView)viewHolder.findViewById(R.id.file_name_tv);
		TextView file_size_tv = (TextView)viewHolder.findViewById(R.id.file_size_tv);
		
		File file = getItem(position);
		if(position == 0 && !isRoot){//不是根目录的第一行
			file_name_tv.setText("返回上一级");
			AppViewUtil.clearDrawable(file_name_tv);
			file_size_tv.setVisibility(View.GONE);
		}else{
			file_name_tv.setText(file.getName());
			
			if(file.isDirectory()){
				AppViewUtil.setTextDrawable(R.drawable.base_icon_folder, 0, 0, 0, file_name_tv);
				file_size_tv.setVisibility(View.GONE);
			}else{//文件
				AppViewUtil.setTextDrawable(R.drawable.base_icon_file, 0, 0, 0, file_name_tv);
				
				long fileSize = file.length();
				String memorySize = FileUtil.getMemorySizeString(fileSize);
				
				file_size_tv.setText(memorySize);
				file_size_tv.setVisibility(View.VISIBLE);
			}
		}
	}
}
