/*
 * Lets the user pick a city and hands it back to the caller through SharedPreferences keys and an
 * activity result. On open, the city list is read from the local database. If that is empty, it is
 * fetched from the server, shown and stored. Typing or pressing the button re-queries the database
 * by key. Each new ListAdapter rebuilds alphaIndexer and sections from the cities' FChar values.
 * The letter bar uses these to jump to the first city under a letter, and shows that letter in an
 * overlay that hides 1.5 s later. The one helper db is shared by all queries and closed in
 * onDestroy.
 */
package com.gallanor.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.dao.CitysDaoImpl;
import com.gallanor.app.dao.DBSQLiteOpenHelper;
import com.gallanor.app.demain.BaseListResult;
import com.gallanor.app.entity.Citys;
import com.gallanor.app.net.HttpCallBackList;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.SPUtils;
import com.gallanor.app.view.MyLetterListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * @ClassName: CityList 
 * @Description: 城市列表
 * @Note: 1.listview，list部分 ，右侧字母集合类：MyLetterListView
 */
@ContentView(R.layout.city_list) 
public class CityList extends BaseActivity { 

	private TextView mTtitle;
	private ListView mCityLit;	 
	private TextView mTvLoction;

	private BaseAdapter adapter;
	private OverlayThread overlayThread;
	private Handler handler;
	private DBSQLiteOpenHelper db;
	private EditText et;
	private Button btn;
	private CitysDaoImpl citysDaoImpl = new CitysDaoImpl();
	/**
	 * The list that the current adapter shows. Item clicks index into it, so it must always be the
	 * list last passed to setAdapter.
	 */
	private List<Citys> mCityNames = new ArrayList<Citys>();
	/**
	 * Filled by each ListAdapter constructor; it maps a letter to the index of the first city
	 * carrying it.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Same length as the shown list. It is non-null only at indexes where a new letter group
	 * starts, which are exactly the values stored in alphaIndexer.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	private MyLetterListView letterListView;// 常用字母列表控件
	private TextView overlay;// 对话框首字母textview


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	} 

	@Override
	protected void onDestroy() {
		// Closes the helper that initView opened. The network callback also writes through it, so
		// a write made after this point would reopen the database.
		db.close();
		super.onDestroy();
	}
 
	private void initView() { 
		btn = (Button) findViewById(R.id.btn);
		et = (EditText) findViewById(R.id.et);
		overlay = (TextView) findViewById(R.id.overlay);
		 
		mTvLoction = (TextView) findViewById(R.id.citylist_tv_locationcity);
		mTtitle = (TextView) findViewById(R.id.citylist_title_text); 
 
		mCityLit = (ListView) findViewById(R.id.city_list);
		letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		db = new DBSQLiteOpenHelper(getContext());
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();

		mCityLit.setOnItemClickListener(new CityListOnItemClick());
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener()); 
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et.getText().toString().trim();
				mCityNames.clear();
				// The old list is emptied and then replaced by the query result, and the adapter
				// is rebuilt around the new list.
				mCityNames = getSelectCityNames(content);
				setAdapter(mCityNames);
			}
		});

		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Re-queries on every keystroke with the trimmed text, so the list follows the box
				// without pressing the button.
				mCityNames.clear();
				mCityNames = getSelectCityNames(s.toString().trim());
				setAdapter(mCityNames);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			} 
		});
		setData();
	}

	private void setData() {
		mCityNames = getCityNames();
		setAdapter(mCityNames);
		// The title and the "location" row both show the city held in AppContex.HeaderArg, not the
		// one stored in SPUtils.
		mTtitle.setText("当前城市-"+AppContex.HeaderArg.City);
		mTvLoction.setText(AppContex.HeaderArg.City);
	}

	@OnClick({ R.id.citylist_back, R.id.citylist_rl_loctioncity })
	@Override
	public void onClick(View v) {
		Intent IntentLoction = null;

		switch (v.getId()) {
			case R.id.citylist_back:
				Intent intent = new Intent(this, MainActivity.class);
				// 结果码（0）
				setResult(RESULT_CANCELED, intent);
				finish();
				break;
			case R.id.citylist_rl_loctioncity:
				// Choosing the location row saves the HeaderArg city and code before returning
				// RESULT_OK, so the caller can read them from SPUtils.
				SPUtils.put("CITY_NAME", AppContex.HeaderArg.City);
				SPUtils.put("CITY_CODE", AppContex.HeaderArg.Code);
				IntentLoction = new Intent(this, MainActivity.class);
				setResult(Activity.RESULT_OK, IntentLoction);
				finish(); 
				break;
		} 
	} 

	/**
	 * 从本地数据库获取城市列表，没有数据时从网络获取并存入数据库
	 */
	private List<Citys> getCityNames() {

		// findAll must return a list, not null, since size() is called on it.
		SQLiteDatabase sdb = db.getWritableDatabase();
		mCityNames = citysDaoImpl.findAll(sdb);
		// When the table is empty, an empty list is returned right away. The cities appear only
		// when the callback below calls setAdapter.
		if (mCityNames.size() == 0) {
			// 本地数据库如果没有数据就开启网络访问
			QLog.e("地图", "开启网络访问---------->");
			RequestUtils.httpRequestList(HttpRequest.HttpMethod.GET,
					RequestURL.GET_CITYlIST, null,
					new HttpCallBackList<Citys>() {

						@Override
						public void onSuccess(BaseListResult<Citys> result) {
							switch (result.status.code) {
							case RequestUtils.SUCESS_CODE:
								// The downloaded list replaces mCityNames and is shown first, then
								// inserted into the database so later opens find it locally.
								mCityNames = result.data;
								setAdapter(mCityNames);
								SQLiteDatabase sdb = db.getWritableDatabase();
								citysDaoImpl.insert(sdb, mCityNames);
								break;
							default:
								showToast(result.status.message);
								break;
							}
						}

						@Override
						public void onFailure(String msg) {
							showToast(msg);
						}
					}, Citys.class);
		}
		return mCityNames;
	}

	private List<Citys> getSelectCityNames(String con) {
		List<Citys> cityNames = new ArrayList<Citys>();

		// Matches one or more characters in the CJK ideograph range U+4E00 to U+9FA5. The test is
		// true only when the first such run equals the whole text, meaning the input is all
		// ideographs.
		Pattern p_str = Pattern.compile("[\\u4e00-\\u9fa5]+");
		Matcher m = p_str.matcher(con);
		SQLiteDatabase sdb = db.getWritableDatabase();
		if (m.find() && m.group(0).equals(con)) {
			cityNames = citysDaoImpl.findByKey(sdb, con);
		} else {
			cityNames = citysDaoImpl.findByKey(sdb, con);
		} 
		return cityNames;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	private void setAdapter(List<Citys> list) {
		// A null list is ignored and the previous adapter stays. Any other list gets a fresh
		// adapter, which also rebuilds the letter index.
		if (list != null) {
			adapter = new ListAdapter(this, list);
			mCityLit.setAdapter(adapter);
		}
	}

	private class ListAdapter extends BaseAdapter {
		private List<Citys> list;
		private LayoutInflater inflater;

		public ListAdapter(Context context, List<Citys> cityList) {
			this.inflater = LayoutInflater.from(context);
			this.list = cityList;
			alphaIndexer = new HashMap<String, Integer>();
			// Walks the list once and records each index where FChar differs from the one before.
			// Example: FChar A, A, B gives alphaIndexer {A=0, B=2} and sections [A, null, B].
			sections = new String[cityList.size()];

			for (int i = 0; i < cityList.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = cityList.get(i).FChar;
				// 上一个汉语拼音首字母，如果不存在为" "
				String previousStr = (i - 1) >= 0 ? list.get(i - 1).FChar : " ";
				// Index 0 is compared with " ", so the first city always opens a group unless its
				// own FChar is " ".
				if (!previousStr.equals(currentStr)) {
					alphaIndexer.put(currentStr, i);
					sections[i] = currentStr;
				}
			}
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled through a ViewHolder, so each call must set the name and the
			// header's visibility again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(this.list.get(position).Name);
			// 当前汉语拼音首字母
			String currentStr = this.list.get(position).FChar;
			// 上一个汉语拼音首字母，如果不存在为" "
			String previousStr = (position - 1) >= 0 ? list.get(position - 1).FChar
					: " ";
			// Uses the same comparison as the constructor, so a letter header appears exactly at
			// the indexes stored in alphaIndexer. Other rows set GONE to clear a header left over
			// from a recycled view.
			if (!previousStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView alpha;// 首字母标题
			TextView name;// 城市名称
		}
	}

	// 城市列表点击事件
	class CityListOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {

			// pos indexes mCityNames. This lines up with the rows only while mCityNames is the
			// list the adapter was built from.
			Citys cityModel = mCityNames.get(pos);
			SPUtils.put("CITY_NAME", cityModel.Name);
			SPUtils.put("CITY_CODE", cityModel.Code);
			Intent IntentLoction = new Intent(CityList.this, MainActivity.class);
			setResult(Activity.RESULT_OK, IntentLoction);
			finish();
		}
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no city in the current list have no entry, so the touch does nothing.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);

				mCityLit.setSelection(position);
				// sections[position] is non-null here, because position came from alphaIndexer,
				// which only holds group starts.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide first restarts the 1.5 s delay on every touch, so the
				// overlay hides 1.5 s after the last touch.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			// Posted through handler, so it runs on the thread that created that Handler in
			// initView.
			overlay.setVisibility(View.GONE);
		}
	}

}
