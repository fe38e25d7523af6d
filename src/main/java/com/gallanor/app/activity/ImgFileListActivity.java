/*
 * Walks the external storage tree once in onCreate, collecting visible .jpg, .jpeg and .png files
 * into paths, and shows them through a CommonAdapter. Tapping a row toggles its path in selected
 * and redraws the list, so each checkbox mirrors that list. OK puts a non-empty selection into the
 * shared Constant fields before finishing; back, or OK with nothing checked, leaves those fields
 * as they were.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.adapter.CommonAdapter;
import com.gallanor.app.adapter.ViewHolder;
import com.gallanor.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the photos on external storage; the checked ones go to Constant.filelist, which the
 * calling screen reads when it comes back (Constant.isIntent).
 */
@ContentView(R.layout.imgfilelist)
public class ImgFileListActivity extends BaseActivity {

	@ViewInject(R.id.listView1)
	private ListView listView;
	/**
	 * Paths in directory-walk order; list positions index straight into this list.
	 */
	private List<String> paths = new ArrayList<String>();
	/**
	 * Checked paths, in the order they were checked.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private CommonAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findImages(Environment.getExternalStorageDirectory());
		adapter = new CommonAdapter<String>(this, paths, R.layout.imgfileadapter) {
			@Override
			public void convert(ViewHolder holder, String item, int position) {
				ImageView imageView = (ImageView) holder.getView(R.id.filephoto_imgview);
				AppContex.getContext().imageLoader.displayImage("file://" + item, imageView);
				((TextView) holder.getView(R.id.filename_textview)).setText(new File(item).getName());
				((CheckBox) holder.getView(R.id.checkBox1)).setChecked(selected.contains(item));
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void findImages(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for an unreadable directory, and that directory is skipped.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// A hidden entry is skipped with its whole subtree.
			if (file.isHidden()) {
				continue;
			}
			if (file.isDirectory()) {
				findImages(file);
			} else {
				// Lower-cased, so PHOTO.JPG matches too.
				String name = file.getName().toLowerCase();
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
					paths.add(file.getPath());
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = paths.get(position);
		// remove returns false when the path was not selected, and then it is added: a toggle.
		if (!selected.remove(path)) {
			selected.add(path);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	@OnClick({ R.id.imgfilelist_back_tv, R.id.imgfilelist_ok_tv })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgfilelist_back_tv:
			finish();
			break;
		case R.id.imgfilelist_ok_tv:
			if (!selected.isEmpty()) {
				// The list object itself is assigned to the shared field.
				Constant.filelist = selected;
				Constant.isIntent = true;
			}
			finish();
			break;
		}
	}
}
