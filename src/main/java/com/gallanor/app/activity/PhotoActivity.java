package com.gallanor.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gallanor.app.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picked photo at index "ID" of bitmap, and can delete it (the publish screen drops it
 * from its lists when it comes back).
 */
@ContentView(R.layout.act_photo)
public class PhotoActivity extends BaseActivity {

	/** 已选图片的原图，与发布页的缩略图一一对应 */
	public static List<Bitmap> bitmap = new ArrayList<Bitmap>();
	/** 刚删除的图片序号，发布页返回时从自己的列表中删除；没有时为-1 */
	public static int deleted = -1;

	@ViewInject(R.id.photo_iv)
	private ImageView photoImageView;
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = myBundle.getInt("ID");
		photoImageView.setImageBitmap(bitmap.get(id));
	}

	@Override
	@OnClick({ R.id.photo_back_tv, R.id.photo_del_tv })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_back_tv:
			finish();
			break;
		case R.id.photo_del_tv:
			bitmap.remove(id);
			deleted = id;
			finish();
			break;
		}
	}
}
