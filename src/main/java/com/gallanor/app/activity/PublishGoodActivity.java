/*
 * Lets the user compose a giveaway good (name, address, description, pickup type and up to 8
 * photos) and post it to the publish endpoint, or to the update endpoint when a Good arrives in
 * the bundle. Photos come from a camera or gallery crop (onActivityResult to getImageToView), from
 * a multi-pick list in Constant.filelist that onRestart reads, or from the image URLs of the good
 * being edited (initBmp). Each photo is held at one index across three parallel lists: bmp (framed
 * thumbnails), drr (file paths or URLs) and PhotoActivity.bitmap (unframed bitmaps). Each photo is
 * uploaded on its own, and the returned URL is appended to urList, which becomes the Logo and
 * ImageList of the post. Constant.bmp and Constant.drr are pointed at this screen's lists, and
 * onDestroy deletes the files in drr and recycles every bitmap.
 */
package com.gallanor.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.adapter.CommonAdapter;
import com.gallanor.app.dao.DBSQLiteOpenHelper;
import com.gallanor.app.dao.SysResouresDaoImpl;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.demain.Good;
import com.gallanor.app.entity.SysResouresData;
import com.gallanor.app.fragment.PhotoDialogFragment;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.Bimp;
import com.gallanor.app.utils.Constant;
import com.gallanor.app.utils.FileUtils;
import com.gallanor.app.utils.LocalBitmap;
import com.gallanor.app.utils.PhotoPicker;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.StringUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_publish_good)
public class PublishGoodActivity extends BaseActivity{
	private final static String TAG = PublishGoodActivity.class.getSimpleName();
	@ViewInject(R.id.noScrollgridview)
	private GridView gridview;
	@ViewInject(R.id.publish_camera)
	private RelativeLayout relativeLayout;
	private GridAdapter adapter;
	private PhotoDialogFragment photoDialog;
	/**
	 * Index i here matches index i of drr and of PhotoActivity.bitmap; every add or remove touches
	 * all three together.
	 */
	private List<Bitmap> bmp = new ArrayList<Bitmap>(); // 位图
	private List<String> drr = new ArrayList<String>(); // 图片路径
	/**
	 * Order decides the logo: getImageLog takes entry 0, so the first URL of an edited good, or
	 * else the first upload to return, becomes the Logo.
	 */
	private List<String> urList = new ArrayList<String>(); // 上传图片后返回的url
	/**
	 * Lets a removal from drr find the URL to take out of urList; for images of an edited good the
	 * key and the value are the same URL.
	 */
	private Map<String, String> urMap = new HashMap<String, String>(); // 图片路径对应的url
	/**
	 * Pickup types loaded from the local database and filtered in initView; the popup list shows
	 * this same list object.
	 */
	private List<SysResouresData> sysResouresData;
	private DBSQLiteOpenHelper db;
	/**
	 * Path of the most recent cropped photo, set by getImageToView and read by the no-argument
	 * uploadFile.
	 */
	private String filename = null;
	private ListView mBtAddrListView; // 配送方式
	/**
	 * Built on the first tap of the pickup type view, then reused.
	 */
	private PopupWindow mPopupWindow; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    initView(); //初始化组件
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// addbmp does nothing unless Constant.isIntent is set and Constant.filelist is non-null,
		// so a plain return only runs the deletion check below.
		addbmp(); //添加图片
		// A photo deleted in PhotoActivity leaves the lists as with the grid's delete button.
		if (PhotoActivity.deleted >= 0) {
			bmp.remove(PhotoActivity.deleted).recycle();
			String path = drr.remove(PhotoActivity.deleted);
			urList.remove(urMap.get(path));
			// Reset to -1 so the same index is not removed again on the next restart.
			PhotoActivity.deleted = -1;
			gridViewInit();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Constant is pointed at this screen's lists just before they are cleared below, so
		// anything holding Constant.bmp or Constant.drr sees them empty afterwards.
		Constant.bmp = bmp;
		Constant.drr = drr;
		int i = 0;
		// Each drr entry goes to FileUtils.delFile; for photos added on this screen these are the
		// scaled copies written under the freething folder.
		for (i = 0; i < drr.size(); i++) {
			FileUtils.delFile(drr.get(i));
		}
		
		for (i = 0; i < bmp.size(); i++) {
			bmp.get(i).recycle();
		}
		
		// PhotoActivity.bitmap is a static list, so it is recycled and cleared here, and the next
		// open of this screen starts with it empty.
		for (i = 0; i < PhotoActivity.bitmap.size(); i++) {
			PhotoActivity.bitmap.get(i).recycle();
		}
		
		PhotoActivity.bitmap.clear();
		bmp.clear();
		drr.clear();
		super.onDestroy();
	}



	private void initView()
	{
		aspectX = 7;
		aspectY = 4;
		// A non-null good means edit mode: the form is prefilled below and publishOrUpdateGood
		// later posts to UPDATE_URL with the good's ID.
		good = (Good) myBundle.getSerializable("good");
		// Constant holds the lists of the screen that is open, not those of one destroyed before.
		Constant.bmp = bmp;
		Constant.drr = drr;
		photoDialog = new PhotoDialogFragment(Constant.PUBLISH_PHONE);
		// dp holds the pixel size of the R.dimen.dp dimension; every createFramedPhoto call gets
		// 1.6 times it, truncated, as its last argument (for example 3.0 gives 4).
		dp = getResources().getDimension(R.dimen.dp);
		gridview = (GridView) findViewById(R.id.noScrollgridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		db = new DBSQLiteOpenHelper(getContext());
		gridViewInit();
				
		// The default location comes from the app-wide header values; edit mode and the GET_CITY
		// map result overwrite it.
		address = AppContex.HeaderArg.Address;
		lat = AppContex.HeaderArg.Lat;
		lon = AppContex.HeaderArg.Lon;
		city_code = AppContex.HeaderArg.Code;
		SQLiteDatabase sdb = db.getWritableDatabase();
		sysResouresData = sdi.getSysResouresByType(sdb, 1);
		 
		// Removing at i and stepping i back keeps the next item from being skipped: with [A, 见面领取,
		// B], i=1 removes it, i drops to 0, the increment gives 1, and B is checked.
		for(int i=0;i<sysResouresData.size();i++){
			if(sysResouresData.get(i).Name.equals("见面领取")){
				sysResouresData.remove(i--);
			} else if(sysResouresData.get(i).Name.equals("邮寄领取")){
				sysResouresData.get(i).Name = "快递";
			}
		} 
		if (good != null) {
			System.out.println("good != null---");
			address = good.GetAddress;
			lat = good.GetLat;
			lon = good.GetLon;
			nameEditText.setText(good.Name);
			addressEditText.setText(address);
			describeEditText.setText(good.Description);
			mTvGetType.setText(good.GetTypeName);
			relativeLayout.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
			GetTypeID = good.GetTypeID;
			GetTypeName = good.GetTypeName;
			mTvGetType.setText(GetTypeName);
			// Replaced with an empty list, so paths from an earlier selection are not read back by
			// addbmp.
			Constant.filelist = new ArrayList<String>();
			// split gives each stored URL in order, the same comma-joined form that
			// getImagesToString builds for the post.
			String [] strings = good.ImageList.split(",");
			initBmp(strings);
			System.out.println("bmp---"+bmp);
		} else {
			// With no types left, GetTypeID stays 0 and GetTypeName keeps its field default.
			if(sysResouresData.size() > 0){
			GetTypeID = sysResouresData.get(0).ID;
			GetTypeName = sysResouresData.get(0).Name;
			mTvGetType.setText(GetTypeName);
			}
			addressEditText.setText(address);
		}
		
		
	}
	
	/**
	 * Builds a fresh adapter on every call instead of notifying the old one, so each cell's
	 * captured position is bound again after any add or removal; the activity's onItemClick
	 * handles cell taps.
	 */
	private void gridViewInit() {
		adapter = new GridAdapter(this);
		adapter.setSelectedPosition(0);
		int pix = 0;
		if(bmp.size() < 8) {
			pix = bmp.size() + 1;
		} else {
			pix = bmp.size();
		}
		
		gridview.setAdapter(adapter); 
		gridview.setOnItemClickListener(this);
		
		getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	/**
	 * Shows every thumbnail in bmp, plus one trailing add tile while there are fewer than 8,
	 * reading the activity's lists directly rather than copying them.
	 */
	public class GridAdapter extends BaseAdapter {
		private boolean shape;
		private int selectedPosition = -1;
		private LayoutInflater listContainer;
		
		public GridAdapter(Context context) {
			listContainer = LayoutInflater.from(context);
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		
		@Override
		public int getCount() {
			// Example: 3 photos give 4 cells with the add tile at position 3; 8 photos give 8
			// cells and no add tile.
			return (bmp.size() < 8) ? bmp.size() + 1 : bmp.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Captured for the delete listener; it matches the lists only until they change, which
			// is why each removal calls gridViewInit.
			final int sign = position;
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.item_published_grida, null);
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				holder.bt = (Button) convertView.findViewById(R.id.item_grida_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cell at position bmp.size() is the add tile, so its delete button is hidden.
			if (position == bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				holder.bt.setVisibility(View.GONE);
				if (position == 8) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(bmp.get(position));
				// Recycled views keep their holder, and each bind replaces the button's previous
				// listener with one for the current position.
				holder.bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						QLog.e(TAG,drr.size()+" size  "+bmp.size()+"  position:"+sign);
						// PhotoActivity.bitmap, bmp and drr are parallel lists, so the same index is
						// removed from each; urList loses the url of that path, if its upload has
						// returned. The bitmap is recycled before it leaves the list, and the grid is
						// rebuilt so the captured positions match again.
						PhotoActivity.bitmap.remove(sign);
						bmp.get(sign).recycle();						
						bmp.remove(sign) ;
						String path = drr.remove(sign);
						urList.remove(urMap.get(path));
						gridViewInit();
					}
				});
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public Button bt;
		}
	}
	
	private void initBmp(String [] urls) {  
		relativeLayout.setVisibility(View.GONE);
		gridview.setVisibility(View.VISIBLE);
		for(int i=0;i<urls.length;i++){
			// Each URL goes into urList at once, and into drr with its bitmap when that arrives in
			// the load callback. That way a good that is published without changes still sends its
			// old images, and drr stays parallel to bmp.
			final String url = urls[i];
			urList.add(url);
			urMap.put(url, url);
	        ImageView imageView = new ImageView(this); 
	        // The "@400" suffix is added only to the URL that is loaded; urList, drr and urMap
	        // keep the plain URL.
	        AppContex.getContext().imageLoader.loadImage(urls[i]+"@400", new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.mascot)//加载失败图片
				.cacheInMemory(true)//缓存在内存
				.cacheOnDisk(true)//缓存在本地
				.bitmapConfig(Bitmap.Config.RGB_565)//图片显示样式
				.build(), new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap bm) {
					
					// Rebinds drr and bmp to Constant's lists when set; initView points Constant
					// at this screen's lists, so they are normally the same objects.
					if(Constant.drr != null){
						drr = Constant.drr;
						bmp = Constant.bmp;
					}
					// A URL whose bitmap is null, arrives after 8 photos, or never loads is not
					// shown, yet stays in urList and is still published.
					if(bm!=null && bmp.size() < 8){
						PhotoActivity.bitmap.add(bm);
	    				 Bitmap bitmap = Bimp.createFramedPhoto(480, 480, bm, (int) (dp * 1.6F ));
	    				 drr.add(url);
	    				 bmp.add(bitmap);
	    				 gridViewInit();
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		} 
	}
	
	private void addbmp() {
		// Constant.isIntent is cleared at once, so one selection is read only once.
		if(Constant.isIntent && Constant.filelist!=null){
			listfile = Constant.filelist; 
			relativeLayout.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
			Constant.isIntent = false;
			try {
				for(int i=0;i<listfile.size();i++){
					File file = new File(listfile.get(i));
					Uri imgUri = Uri.fromFile(file); 
					// The scaled copy goes to a file of our own: the picked photo stays as it is,
					// and onDestroy deletes only the copy.
					String copy = Environment.getExternalStorageDirectory() + File.separator + "freething"
							+ File.separator + StringUtils.getDateTimeString() + i + "temp.jpg";
					Bitmap bm = LocalBitmap.showBitmap(this, imgUri, copy);
					if(Constant.drr != null){
						drr = Constant.drr;
						bmp = Constant.bmp;
					}
					if(bm!=null && bmp.size() < 8){
						PhotoActivity.bitmap.add(bm);
	    				 // Picked photos are framed at 960 by 960, cropped ones and those of an
	    				 // edited good at 480 by 480.
	    				 Bitmap bitmap = Bimp.createFramedPhoto(960, 960, bm, (int) (dp * 1.6F ));
	    				 drr.add(copy);
	    				 bmp.add(bitmap);
	    				 gridViewInit();
					}
					// The upload sits outside the 8-photo check and runs for every path in the
					// batch; only the url of a photo kept in drr is published.
					uploadFile(copy);
				}
	        } catch (IOException e) {
	            e.printStackTrace();
	        } 
		}
	}
	
	/**
	 * A tap copies the chosen type's ID and Name into GetTypeID and GetTypeName, which
	 * publishOrUpdateGood posts; a null item only clears the label.
	 */
	private ListView initListView() {
		ListView listView = new ListView(this);
		listView.setBackgroundResource(R.drawable.shape_stroke_for_popwindow);// 设置背景图片
		listView.setAdapter(new CommonAdapter<SysResouresData>(this, sysResouresData, R.layout.publish_list_item) {
					@Override
					public void convert(
							com.gallanor.app.adapter.ViewHolder holder,
							SysResouresData item, int position) {
						TextView textView = (TextView) holder.getView(R.id.deviceNameTV); 
						textView.setText(item.Name); 
					}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 侦听器

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					     SysResouresData sysResouresData = (SysResouresData) parent.getItemAtPosition(position); // 获取位置对应的领取方式
						 if(sysResouresData!=null){
							 	GetTypeID = sysResouresData.ID;
						 		GetTypeName = sysResouresData.Name;
						 		mTvGetType.setText(GetTypeName);
						 }else{
							mTvGetType.setText("");
						 }
							mPopupWindow.dismiss(); // 隐藏掉popupwindow
					}
				});
		return listView;
	}

	private void initPopupWindow() {
		mBtAddrListView = initListView();
		// The width is read from mTvGetType when the popup is first built, which happens on a tap
		// on that view.
		mPopupWindow = new PopupWindow(mBtAddrListView,
				mTvGetType.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);// 需要重新指定PopupWindow的宽度
		mPopupWindow.setOutsideTouchable(true);// 设置点击PopupWindow之外的地方PopupWindow会消失
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mPopupWindow.setFocusable(true);// 设置PopupWindow可以获得焦点
	}
	
	/**
	 * 裁剪结束后的图片所保存的地址
	 * 
	 * @throws IOException
	 */
	private void getImageToView() throws IOException {
		Uri imgUri = PhotoPicker.getCacheRectPhotoUri(this);
		// Each crop gets a new path from the current date-time string, kept in the filename field
		// so that uploadFile() can read it.
		filename = Environment.getExternalStorageDirectory()
				+ File.separator
				+ "freething"
				+ File.separator
				+ StringUtils.getDateTimeString() + "temp.jpg"; 
		drr.add(filename);
		relativeLayout.setVisibility(View.GONE);
		gridview.setVisibility(View.VISIBLE);
		Bitmap bm = LocalBitmap.showBitmap(this, imgUri,filename);
		if (bm != null) {
			// 加入图像 
				PhotoActivity.bitmap.add(bm);
				Bitmap bitmap = Bimp.createFramedPhoto(480, 480, bm,(int) (dp * 1.6F ));
				bmp.add(bitmap);
				gridViewInit();
			}
			
		// uploadFile() reads the filename field, so it has to run after the field is set above.
		uploadFile();
	}
	
	/** 
	 * 上传文件 
	 */ 
	private void uploadFile() { 
		// Copied into a final local because a later crop can overwrite the filename field before
		// this response arrives; the drr check uses the copy.
		final String path = filename;
		showProgressDialog("发布赠品");
		RequestParams params = new RequestParams(); 
		File f = new File(filename);
		params.addBodyParameter("FileData", f);
		params.addBodyParameter("Type", "ut");

		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, RequestURL.FILE_UPLOAD_URL, params, new HttpCallBackModel<String>(){

			@Override
			public void onSuccess(BaseModelResult<String> result) {
				dismissProgressDialog();
				// Status code 88 marks success; the returned URL is appended to urList, which
				// becomes the image list that is published, while the photo is still in drr.
				switch (result.status.code) {
				case RequestUtils.SUCESS_CODE:
					// A photo deleted before its upload returned is not published.
					if (drr.contains(path)) {
						urList.add(result.data);
						urMap.put(path, result.data);
					}
					break;
				default:
					showToast(result.status.message);
					break;
				}
			}

			@Override
			public void onFailure(String msg) {
				dismissProgressDialog();
				showToast(msg);
			}
		}, String.class);
	} 
	
	
	/** 
	 * 上传文件 
	 */ 
	private void uploadFile(final String filename) { 
		showProgressDialog("发布赠品");
		RequestParams params = new RequestParams(); 
		File f = new File(filename);
		QLog.e(TAG, "--------->照片地址"+f.length());
		params.addBodyParameter("FileData", f);
		params.addBodyParameter("Type", "ut");

		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, RequestURL.FILE_UPLOAD_URL, params, new HttpCallBackModel<String>(){

			@Override
			public void onSuccess(BaseModelResult<String> result) {
				dismissProgressDialog();
				switch (result.status.code) {
				case RequestUtils.SUCESS_CODE:
					QLog.i(TAG, "-->onSuccess:%s", result.data);
					// Same check as in the other upload: a photo removed from the grid before its
					// response arrives does not get its URL published.
					if (drr.contains(filename)) {
						urList.add(result.data);
						urMap.put(filename, result.data);
					}
					break;
				default:
					showToast(result.status.message);
					break;
				}
			}

			@Override
			public void onFailure(String msg) {
				dismissProgressDialog();
				showToast(msg);
			}
		}, String.class);
	} 
	
  		
    /**
     * Kept as a field so the response callback can tell the publish call from the update call.
     */
    private String url;
	/**
	 * 发布赠品
	 */
	private void publishOrUpdateGood(String Name, int CategoryID, String Description, String Logo, String ImageList, double GetLon, 
			double GetLat, String  GetAddress) {
		// Logo and ImageList in the body are built from urList at call time by getImageLog and
		// getImagesToString.
		url = RequestURL.PUBLISH_URL;
		if(good != null){
			url = RequestURL.UPDATE_URL; 
		}
		RequestParams params = new RequestParams(); 
		if(url.equals(RequestURL.UPDATE_URL)){
			params.addBodyParameter("ID", String.valueOf(good.ID));	
		}
		params.addBodyParameter("Name", Name);
		params.addBodyParameter("Description", Description);
		params.addBodyParameter("Logo", getImageLog()); 
		params.addBodyParameter("ImageList", getImagesToString());
		params.addBodyParameter("GetLon", String.valueOf(GetLon));
		params.addBodyParameter("GetLat", String.valueOf(GetLat));
		params.addBodyParameter("GetAddress", GetAddress);
		params.addBodyParameter("GetCityCode", city_code);
		params.addBodyParameter("GetTypeID", String.valueOf(GetTypeID));
		params.addBodyParameter("GetTypeName", GetTypeName);

		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, url, params, new HttpCallBackModel<String>(){

			@Override
			public void onSuccess(BaseModelResult<String> result) {
				System.out.println("-------"+result.status.code);
				// Update success sets RESULT_FRESH for the caller before finishing; NOLOGIN_CODE
				// opens LoginActivity, ERROR_CODE shows the server message, and any other code
				// shows nothing.
				if (result.status.code == RequestUtils.SUCESS_CODE) {
					if(url.equals(RequestURL.PUBLISH_URL)){
						showCenterToast("发布成功");
					}else {
						showCenterToast("更改赠品信息成功");
						setResult(Constant.RESULT_FRESH);
						finish();
					}
					finish();
				} else if (result.status.code == RequestUtils.NOLOGIN_CODE) {
					qStartActivity(LoginActivity.class);
				} else if(result.status.code == RequestUtils.ERROR_CODE) {
					showCenterToast(result.status.message);
				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(msg);
			}
		}, String.class);
	}
	
	/**
	 * Precondition: urList is non-empty, which onClick checks before publishing; on an empty list
	 * get(0) throws IndexOutOfBoundsException.
	 */
	private String getImageLog() {
		 return urList.get(0);
	}

	/**
	 * Example: [a, b, c] gives "a,b,c"; a single entry gets no comma, and an empty list gives an
	 * empty result.
	 */
	private String getImagesToString() {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < urList.size(); i++) {
                if(i==urList.size()-1){
                    buffer.append(urList.get(i));
                } else {
                    buffer.append(urList.get(i)).append(","); 
                }
            }
            return buffer.toString();
    }
	
	/**
	 * Hides the keyboard first. The add tile at position bmp.size() opens the photo dialog when
	 * external storage is mounted; a thumbnail opens PhotoActivity at that index, and onRestart
	 * applies any PhotoActivity.deleted index on return.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
        InputMethodManager.HIDE_NOT_ALWAYS);
		if (position == bmp.size()) {
			String sdcardState = Environment.getExternalStorageState();  
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {  
	              //has sdcard  
				photoDialog.show(getFragmentManager(), "PublishGood");
			} else {
				Toast.makeText(getApplicationContext(), "sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT).show(); 
			}
			
		} else { 
			Intent intent = new Intent(this, PhotoActivity.class);
			intent.putExtra("ID", position);
			startActivity(intent);
		}
	}
	
	/**
	 * Has the signature of an android:onClick handler and does the same storage check as the add
	 * tile.
	 */
	public void camera_start(View v) {
		String sdcardState = Environment.getExternalStorageState();  
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {  
              //has sdcard  
			photoDialog.show(getFragmentManager(), "PublishGood");
		} else {
			Toast.makeText(getApplicationContext(), "sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT).show(); 
		}
		
	}
	
	@Override
	@OnClick( { R.id.cancel_tv, R.id.publish_good_tv, R.id.good_address_et, R.id.publish_tv_gettype})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_tv:
			finish();
			break;
		case R.id.publish_good_tv: 
			// Checks run in the order name, address, description, photos; the first that fails
			// shows its toast and stops the publish.
			String goodName = nameEditText.getText().toString().trim();
			if (StringUtils.isEmpty(goodName)) {
				showToast("赠品名不能为空");
				break;
			}
			
			// Checks the address field rather than the text view, so the value comes from the
			// header, the edited good or the map result.
			if (StringUtils.isEmpty(address)) {
				showToast("地址不能为空");
				break;
			}
			
			String describe = describeEditText.getText().toString().trim();
			if(StringUtils.isEmpty(describe)) {
				showToast("请描述您的赠品");
				break;
			}
			
			// Counts returned uploads in urList rather than thumbnails, so a publish is refused
			// until at least one upload has come back.
			if(urList.size()==0){
				showToast("请给您的赠品添加照片");
				break; 
			}
			 publishOrUpdateGood(goodName, categoryID, describe, goodLogo, goodLogo, lon, 
					 			lat, address);
			break;
		case R.id.good_address_et: 
			Intent intent = new Intent(this, GeoCoderDemo.class); 
			// The result arrives in onActivityResult under GET_CITY with Address, Lat and Lon
			// extras.
			startActivityForResult(intent, GET_CITY); 
			break;
		case R.id.publish_tv_gettype: 
			if (mPopupWindow == null) {
				initPopupWindow();
			}
			mPopupWindow.showAsDropDown(mTvGetType, 0, -1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled result leaves every field and photo list unchanged.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
		case GET_CITY: 
			Bundle b = intent.getExtras();
			if (b != null) {
				address = b.getString("Address");
				lat = b.getDouble("Lat");
				lon = b.getDouble("Lon");
				QLog.e(TAG, address+"  "+lat+"  "+lon);
				addressEditText.setText(address);
			}
			break;

		// Camera and gallery both go through PhotoPicker.startZoom; only the PHOTO_ZOOM_REQUEST
		// result adds a photo, through getImageToView.
		case PhotoPicker.PHOTO_CAPTURE_REQUEST: /* 拍照 */
			Uri imgUri = PhotoPicker.getCachePhotoUri(this);
			PhotoPicker.startZoom(this, imgUri);
			break;
		case PhotoPicker.PHOTO_PICK_REQUEST: /* 相册选取 */
			if (intent != null) {
				imgUri = intent.getData();
				PhotoPicker.startZoom(this, imgUri);
			}
			break;
		case PhotoPicker.PHOTO_ZOOM_REQUEST: /* 剪裁结束 */
			try {
				getImageToView();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private String address;
	private double lat;
	private double lon;
	private String city_code;
	private String goodLogo;
	private float dp;
	private ArrayList<String> listfile = new ArrayList<String>();
	@ViewInject(R.id.cancel_tv)
	private TextView cancelTextView;
	@ViewInject(R.id.good_name_et)
	private EditText nameEditText;
	@ViewInject(R.id.good_address_et)
	private TextView addressEditText;
	@ViewInject(R.id.good_describe_et)
	private EditText describeEditText;
	@ViewInject(R.id.publish_good_tv)
	private TextView publishTextView;
	private Good good;
	private int GetTypeID; 
	@ViewInject(R.id.publish_tv_gettype)
	private TextView mTvGetType; 
	/**
	 * Posted as the pickup type name when neither the database list nor an edited good supplies
	 * one.
	 */
	private String GetTypeName = "上门自取";
	private int categoryID = -1;
	/**
	 * Request code that marks the map screen's result in onActivityResult.
	 */
	private static final int GET_CITY = 1;
	private SysResouresDaoImpl sdi = new SysResouresDaoImpl();

}
