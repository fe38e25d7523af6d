/*
 * Shows one good's detail screen for the ID passed in the launching intent. setDetailData fetches
 * the detail and fills a header view placed above a pull-to-refresh list of messages, along with
 * the image pager, the status-driven action button and a map marker. The result is kept in the
 * fields good and msgList, which the click handlers later read to claim, give, cancel or evaluate
 * the good. Every successful action reloads the screen by calling setDetailData again, as do
 * pulling the list, restarting the activity, a RESULT_FRESH result code and a reply callback.
 * Until the first load succeeds, good is null.
 */
package com.gallanor.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.gallanor.app.adapter.GoodDetailAdapter;
import com.gallanor.app.adapter.MyPageAdapter;
import com.gallanor.app.adapter.MyViewPager;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.demain.GoodDetail;
import com.gallanor.app.demain.Msg;
import com.gallanor.app.entity.BackUserInfo;
import com.gallanor.app.entity.MsgDataList;
import com.gallanor.app.fragment.CallOrClipkFragment;
import com.gallanor.app.fragment.ReplyMsgDialogFragment;
import com.gallanor.app.fragment.ReportFragment;
import com.gallanor.app.fragment.UpdateGoodFragment;
import com.gallanor.app.listener.OnMsgClickCallBack;
import com.gallanor.app.listener.OnMsgReplyCallBack;
import com.gallanor.app.net.HttpCallBackModel;
import com.gallanor.app.net.RequestUtils;
import com.gallanor.app.net.RequestURL;
import com.gallanor.app.utils.Constant;
import com.gallanor.app.utils.DataUtils;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.StringUtils;
import com.gallanor.app.utils.UCUtils;
import com.gallanor.app.view.CircleImageView;
import com.gallanor.app.view.ZoomImageView;
import com.gallanor.pullrefresh.PullToRefreshBase;
import com.gallanor.pullrefresh.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_good_detail)
public class GoodDetailActivity extends BaseActivity implements
		OnGetGeoCoderResultListener,OnGetSuggestionResultListener,OnMsgClickCallBack,OnMsgReplyCallBack {

	/**
	 * Log tag, passed to QLog in the request callbacks and in sendGood.
	 */
	private static final String TAG = GoodDetailActivity.class.getSimpleName();
	private TextView goodAddressTV;
	private TextView goodDescribeTV;
	private TextView goodNameTV;
	private ImageView userSexIV;
	private TextView goodTimeTV;
	private TextView goodStatusTV;
	private TextView goodLocationTV;
	/**
	 * The good's ID, read from the "goodid" extra in onCreate and used in every request about this
	 * good.
	 */
	private int goodID;
	private CircleImageView userLogoIV;
	private TextView userNameTV;
	private TextView userMobileTV;
	/**
	 * Indicator dots under the image pager, one per image; showGoodImages rebuilds the array on
	 * each load and ImagePageChangeListener reads it.
	 */
	private ImageView[] imageViews;
	private MyPageAdapter pageAdapter;
	private GoodDetailAdapter adapter;
	/**
	 * Backing list for the message adapter; it is cleared and refilled on each successful load,
	 * not appended to.
	 */
	private List<Msg> data;
	private TextView goodGetTypeNameTv;
	private MyViewPager goodLogoVP;
	private ViewGroup indicatorGroup;
	private DisplayImageOptions options;
	@ViewInject(R.id.get_or_send_btn)
	private Button getOrSendBtn;
	@ViewInject(R.id.canncel_get_btn)
	private Button canncelGetBtn;
	@ViewInject(R.id.msg_et)
	private EditText msgET;
	private LinearLayout userLinkLL;
	private LinearLayout getOrSendLL;
	/**
	 * Starts at -1 but onCreate always overwrites it with the "msgid" extra, which Bundle.getInt
	 * gives as 0 when the key is absent.
	 */
	private int msgID = -1;
	private boolean isMsgSended = false;
	/**
	 * Holds the message list from the last successful load; sendGood, delectMessage and the
	 * OWNER_SENDING branch of onClick read its data field.
	 */
	private MsgDataList msgList = new MsgDataList();

	/**
	 * Detail from the last successful load; null until then, and checked for null only in the
	 * edit-icon handler and getUpdateData.
	 */
	private GoodDetail good;
	private TextView letterTv;
	private ListView msgListView;
	@ViewInject(R.id.good_describe_bottom_dialog_iv)
	private ImageView editIV;
	private UpdateGoodFragment updateGoodDialog;
	private View headerView;
	// 举报
	private ReportFragment reportDialog;
	@ViewInject(R.id.msg_lv)
	private PullToRefreshListView refreshLV;
	private TextView mapTextView;
	private ReplyMsgDialogFragment msgDialogFragment;

	/**
	 * Static so other classes can read the last loaded status and owner ID without a reference to
	 * this activity; both keep the value 1 until a load succeeds and then track the most recent
	 * load from any instance.
	 */
	public static int detailStatus = 1;
	public static int GoodUserId = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras come from the launching intent; getExtras() must not be null, so callers
		// must always put at least "goodid".
		goodID = this.getIntent().getExtras().getInt("goodid");
		msgID = this.getIntent().getExtras().getInt("msgid");
		// Both dialogs are built once with this good's ID and reused for every later click on the
		// edit icon.
		updateGoodDialog = new UpdateGoodFragment(goodID);
		reportDialog = new ReportFragment();
		// onCreate makes no request itself; the first fetch starts from the refresh triggered at
		// the end of initView.
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads whenever the activity comes back to the foreground, so changes made in screens
		// started from here are shown.
		setDetailData();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		// Failed loads show the mascot drawable; RGB_565 uses two bytes per pixel, half of
		// ARGB_8888, which lowers memory use for the large pager images.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.mascot)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Views in the header are looked up on headerView, not the activity, because the header is
		// inflated separately and only later attached to the list; getOrSendLL is the one lookup
		// done on the activity layout.
		headerView = this.getLayoutInflater().inflate(
				R.layout.act_good_detail_header,null);

		goodNameTV = (TextView) headerView.findViewById(R.id.good_name_tv);
		goodStatusTV = (TextView) headerView.findViewById(R.id.good_status_tv);
		userNameTV = (TextView) headerView.findViewById(R.id.user_name_tv);
		goodTimeTV = (TextView) headerView.findViewById(R.id.good_time_tv);
		goodLocationTV = (TextView) headerView.findViewById(R.id.good_location_tv);
		goodAddressTV = (TextView) headerView.findViewById(R.id.good_getaddress_tv);
		userMobileTV = (TextView) headerView.findViewById(R.id.user_mobile_tv);
		goodDescribeTV = (TextView) headerView.findViewById(R.id.good_description_tv);
		letterTv = (TextView) headerView.findViewById(R.id.good_letter_tv);
		userSexIV = (ImageView) headerView.findViewById(R.id.user_sex_iv);
		goodGetTypeNameTv = (TextView) headerView.findViewById(R.id.good_gettype_tv);
		goodLogoVP = (MyViewPager) headerView.findViewById(R.id.good_logo_vp);
		indicatorGroup = (ViewGroup) headerView.findViewById(R.id.good_location_vg);
		userLogoIV = (CircleImageView) headerView.findViewById(R.id.user_logo_iv);
		userLinkLL = (LinearLayout) headerView.findViewById(R.id.user_linkmode_ll);
		getOrSendLL = (LinearLayout) findViewById(R.id.get_or_send_ll);
		mapTextView = (TextView) headerView.findViewById(R.id.good_tv_usemap);
		// The message box stays hidden until setGetOrSend finds the SENDING status.
		msgET.setVisibility(View.INVISIBLE);
		// Tapping the contact row passes the displayed mobile number to a dialog; the row is only
		// visible in the three statuses handled by setUserLink.
		userLinkLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CallOrClipkFragment callOrClip = new CallOrClipkFragment(
						userMobileTV.getText().toString().trim());
				callOrClip.show(getFragmentManager(), "callorclip");
			}
		});
		editIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The owner is the logged-in user whose Mobile equals good.Mobile. The owner gets
				// the edit dialog; anyone else, including a logged-out user or anyone tapping
				// before the first load, gets the report dialog.
				if (null != good && UCUtils.getInstance().isUserLogin() && UCUtils.getInstance().getCurLoginUser().Mobile.equals(good.Mobile)) {
					showBottomDialog();
				}else {
					showReportDialog();
				}
			}
		});
		// Loading more at the bottom is switched off; both pull directions reload the whole detail
		// instead of paging.
		refreshLV.setPullLoadEnabled(false);
		refreshLV.setScrollLoadEnabled(false);

		data = new ArrayList<Msg>();
		adapter = new GoodDetailAdapter(this, R.layout.adapter_msg, data);
		adapter.setOnMsgClick(this);
		msgListView = refreshLV.getRefreshableView();
		// The header must be added before setAdapter so it appears above the messages as list
		// position 0.
		msgListView.addHeaderView(headerView);
		msgListView.setAdapter(adapter);

		refreshLV
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						setDetailData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						setDetailData();
					}
				});
		refreshLV.setLastUpdatedLabel(StringUtils.dateFormat(new Date(),
				"MM-dd HH:mm"));
		// Triggers the list's refresh programmatically; the listener above then calls
		// setDetailData for the first load.
		refreshLV.doPullRefreshing(true, 100);
	}

	/**
	 * Fetches the good detail and, on success, refreshes every part of the screen from it. Each
	 * path, success, error code or failure, completes both refresh directions so the spinner
	 * always stops.
	 */
	private void setDetailData() {
		QLog.i(TAG, "-->setDetailData:%s", "data");
		// The current time in milliseconds is appended as a "t" parameter, so each request for the
		// same good has a distinct URL.
		String url = RequestURL.GOODDETAIL_URL + goodID +"&t="+System.currentTimeMillis();
		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.GET, url, null,
				new HttpCallBackModel<GoodDetail>() {
					@SuppressLint({ "NewApi", "SimpleDateFormat" }) @Override
					public void onSuccess(BaseModelResult<GoodDetail> result) {
						switch (result.status.code) {
						case RequestUtils.SUCESS_CODE:
							good = result.data;
							System.out.println("good--" + String.valueOf(good));
							// The loaded detail is also stored in preferences under "GOOD", and
							// the owner ID and status are copied into the static fields.
							DataUtils.putPreferences("GOOD", good);
							msgList.data = result.data.MsgList;
							GoodUserId = good.UserID;
							detailStatus = good.DetailStatus;
							showGoodImages();
							AppContex.getContext().imageLoader.displayImage(
									good.HeaderLogo + "@200", userLogoIV,
									options);
							goodNameTV.setText(result.data.Name);
							userNameTV.setText(result.data.NickName);
							goodAddressTV.setText(result.data.GetAddress);
							// Distance is divided by 1000.0 and shown with two decimals; for
							// example 1534 becomes "1.53km".
							goodLocationTV.setText(String.format("%.2fkm",
									(result.data.Distance / 1000.0)));
							goodTimeTV
									.setText(result.data.CreateTimeFriendStr);
							goodDescribeTV.setText(result.data.Description);
							goodGetTypeNameTv.setText(result.data.GetTypeName);
							
							// 点击编辑或举报
							if (good!=null && UCUtils.getInstance().isUserLogin() && UCUtils.getInstance().getCurLoginUser().Mobile.equals(good.Mobile)) {
								editIV.setVisibility(View.VISIBLE);
								letterTv.setVisibility(View.INVISIBLE);
							}else {
								getUserInfo(result.data.UserID);
							}
							setUserLink(result.data);
							// setGetOrSend runs after the owner branch, so its editIV changes for
							// some statuses override the visibility set just above.
							setGetOrSend(result.data);
							setUserSex(result.data);
							setOnclickLetter(result.data);
							initMap(result.data);
							initLetterOrReport();
							
							// Replaces the adapter's list in place instead of assigning a new one,
							// since the adapter was built around this same list object.
							data.clear();
							data.addAll(0, result.data.MsgList);
							adapter.notifyDataSetChanged();
							refreshLV.onPullDownRefreshComplete();
							refreshLV.onPullUpRefreshComplete();
							// A reload with no messages marks the list as having no more data.
							refreshLV
									.setHasMoreData(result.data.MsgList.size() > 0);

							refreshLV.setLastUpdatedLabel(StringUtils
									.dateFormat(new Date(),
											"MM-dd HH:mm"));

							break;
						case RequestUtils.ERROR_CODE:
							showToast(result.status.message);
							refreshLV.onPullDownRefreshComplete();
							refreshLV.onPullUpRefreshComplete();
							break;
						}
					}

					@Override
					public void onFailure(String msg) {
						showToast(msg);
						QLog.i(TAG, "%s", msg);
						refreshLV.onPullDownRefreshComplete();
						refreshLV.onPullUpRefreshComplete();
					}
				}, GoodDetail.class);

	}

	/**
	 * Binds the letter link to this load's user ID and nickname; each reload installs a new
	 * listener holding the newer detail.
	 */
	private void setOnclickLetter(final GoodDetail data) {
		letterTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("AtUserId", data.UserID);
				b.putString("UserName", data.NickName);
				qStartActivity(LetterActivity.class, b);
			}
		});
	}

	/**
	 * Fetches the poster's profile by user ID and stores it in preferences under "BACKUSER"; only
	 * a success code makes the edit/report icon visible, and other codes are ignored silently.
	 */
	private void getUserInfo(int userId) {
		RequestParams params = new RequestParams();
		String url = RequestURL.GET_USER_INFO;
		params.addQueryStringParameter("userID", String.valueOf(userId));
		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.GET, url, params,
				new HttpCallBackModel<BackUserInfo>() {
					@Override
					public void onSuccess(BaseModelResult<BackUserInfo> result) {
						switch (result.status.code) {
						case RequestUtils.SUCESS_CODE:
							BackUserInfo backUserInfo = result.data;
							DataUtils.putPreferences("BACKUSER", backUserInfo);
							editIV.setVisibility(View.VISIBLE);
							break;
						}
					}

					@Override
					public void onFailure(String msg) {
						showToast(msg);
					}
				}, BackUserInfo.class);
	}

	/**
	 * Makes the avatar open the poster's home page; it reads the field good when tapped, so it
	 * always uses the latest load.
	 */
	private void initLetterOrReport() {
			// 给头像添加进入个人主页的监听事件
			userLogoIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putInt("UserId", good.UserID);
					qStartActivity(
							PersonHomePageAcitivy.class, b);
				}
			});
	}

	/**
	 * Called on every successful load, so a new GeoCoder is created each time and this activity is
	 * registered as its listener. LatLng takes latitude first, then longitude. The reverse-geocode
	 * result arrives in onGetReverseGeoCodeResult, which places the marker.
	 */
	private void initMap(GoodDetail result) {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		LatLng ptCenter = new LatLng(result.GetLat, result.GetLon);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
		// The text toggles the map between VISIBLE and GONE; an INVISIBLE map would be made GONE
		// on the first tap.
		mapTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMapView.getVisibility() == View.GONE) {
					mMapView.setVisibility(View.VISIBLE);
				} else {
					mMapView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void showBottomDialog() {
		// The edit and report dialogs share the same fragment tag.
		updateGoodDialog.show(getFragmentManager(), "bottomdialog");
	}
	private void showReportDialog() {
		reportDialog.show(getFragmentManager(), "bottomdialog");
	}
	/**
	 * Builds one pager page per comma-separated URL in ImageList; for example "a.jpg,b.jpg" gives
	 * two pages and two dots. Each URL gets a suffix and is loaded into a plain ImageView for the
	 * pager; when loading completes, the same bitmap goes into a ZoomImageView. When ImageList is
	 * empty nothing changes, so the pages from an earlier load stay.
	 */
	private void showGoodImages() {
		List<ImageView> list = new ArrayList<ImageView>();
		if (!StringUtils.isEmpty(good.ImageList)) {
			String[] strings = good.ImageList.split(",");
			// The zoom views are collected in a static list that is replaced on each call; each
			// one's view ID is its page index.
			Constant.zoomlist = new ArrayList<>();
			int i;
			for (i = 0; i < strings.length; i++) {
				final ImageView iv = new ImageView(this);
				final ZoomImageView zoomIv = new ZoomImageView(this);
				zoomIv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				AppContex.getContext().imageLoader.displayImage(
						strings[i] + "@1600", iv, options,new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								zoomIv.setImageBitmap(loadedImage);
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
				zoomIv.setId(i);
				Constant.zoomlist.add(zoomIv);
				list.add(iv);
			}
			// Dots are rebuilt from scratch: old ones are removed, then each new one is 10 by 10
			// with a left margin of 10, and only the first starts as focused to match the pager's
			// first page.
			imageViews = new ImageView[list.size()];
			indicatorGroup.removeAllViews();
			for (i = 0; i < list.size(); i++) {
				LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				margin.setMargins(10, 0, 0, 0);
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
				imageViews[i] = imageView;
				if (i == 0) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
				indicatorGroup.addView(imageViews[i], margin);
			}
			pageAdapter = new MyPageAdapter(this, list);
			goodLogoVP.setAdapter(pageAdapter);
			goodLogoVP.setOnPageChangeListener(new ImagePageChangeListener());
			
			// Returning false leaves long presses unconsumed, so they pass on to other handlers.
			goodLogoVP.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
		}
	}

	private void setUserSex(GoodDetail good) {
		// Only the value 1 shows the boy icon; every other value, including 0, shows the girl
		// icon.
		if (good.Sex == 1) {
			userSexIV.setImageResource(R.drawable.boy);
		} else {
			userSexIV.setImageResource(R.drawable.girl);
		}
	}

	private void setUserLink(GoodDetail good) {
		// The contact row with the poster's mobile is shown only in the SENDED, SENDED_COMMENT and
		// SEND_OK statuses and hidden in all others.
		switch (good.DetailStatus) {
		case Constant.SENDED:
		case Constant.SENDED_COMMENT:
		case Constant.SEND_OK:
			userLinkLL.setVisibility(View.VISIBLE);
			userMobileTV.setText(good.Mobile);
			break;
		default:
			userLinkLL.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Sets the status label, the action button's text and which controls show for the current
	 * DetailStatus. Only SENDING shows the message box, since only claiming sends its text.
	 * Statuses not listed, and the default case, leave the button and label as they were.
	 */
	private void setGetOrSend(GoodDetail good) {
		msgET.setVisibility(View.INVISIBLE);
		switch (good.DetailStatus) {
		case Constant.LOSE_EFFICACY:
			getOrSendLL.setVisibility(View.GONE);
			editIV.setVisibility(View.GONE);
			goodStatusTV.setText("已失效");
			goodStatusTV.setBackgroundResource(R.drawable.lose_efficacy);
			break;
		case Constant.SENDING:
			msgET.setVisibility(View.VISIBLE);
			getOrSendBtn.setText("领取");
			goodStatusTV.setText("赠送中");
			break;
		case Constant.OWNER_SENDING:
			getOrSendBtn.setText("赠送");
			goodStatusTV.setText("赠送中");
			break;
		case Constant.SENDED:
			getOrSendBtn.setText("取消赠送");
			goodStatusTV.setText("赠送成功");
			break;
		case Constant.SENDED_COMMENT:
			editIV.setVisibility(View.INVISIBLE);
			getOrSendBtn.setText("确认并评价");
			editIV.setVisibility(View.GONE);
			goodStatusTV.setText("赠送成功");
			break;
		case Constant.SEND_OK:
			editIV.setVisibility(View.GONE);
			editIV.setVisibility(View.INVISIBLE);
			getOrSendLL.setVisibility(View.GONE);
			goodStatusTV.setText("赠送成功");
			break;
		case Constant.GOT_NOCOMMENT:
			canncelGetBtn.setVisibility(View.VISIBLE);
			getOrSendBtn.setText("确认并评价");
			goodStatusTV.setText("领取成功");
			break;
		case Constant.GOT:
			getOrSendLL.setVisibility(View.GONE);
			goodStatusTV.setText("领取成功");
			break;
		case Constant.GETTING:
			getOrSendBtn.setText("取消领取");
			goodStatusTV.setText("领取中");
			break;
		case Constant.SENDED_NOCANCEL:
			getOrSendLL.setVisibility(View.GONE);
			editIV.setVisibility(View.GONE);
			goodStatusTV.setText("赠送成功");
			break;
		case Constant.GOT_NOCOMMENT_NOCANCEL:
			getOrSendBtn.setText("确认并评价");
			goodStatusTV.setText("领取成功");
			break;
		default:
			break;
		}
	}

	private boolean isMsgSended(List<Msg> ls) {
		if (null == ls || null == UCUtils.getInstance().getCurLoginUser())
			return false;
		for (int i = 0; i < ls.size(); i++) {
			if (ls.get(i).SenderMobile.equals(UCUtils.getInstance()
					.getCurLoginUser().Mobile)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the dots in step with the pager: on each page selection, the selected dot is focused
	 * and every other dot unfocused; for example, with three pages selecting page 1 unfocuses dots
	 * 0 and 2.
	 */
	class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				if (arg0 != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}
	};

	/**
	 * Claims the good by posting the typed message with the good ID. An empty or all-space message
	 * is replaced by a default text. On success it reloads the detail so the new status and
	 * message appear.
	 */
	private void freeGetGood() {
		RequestParams params = new RequestParams();
		String url = RequestURL.FREEGETGOOD_URL;
		String content = msgET.getText().toString().trim();
		if (StringUtils.isEmpty(content))
			content = "想要";
		params.addQueryStringParameter("content", content);
		params.addQueryStringParameter("goodID", String.valueOf(goodID));
		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, url, params,
				new HttpCallBackModel<String>() {
					@Override
					public void onSuccess(BaseModelResult<String> result) {
						switch (result.status.code) {
						case RequestUtils.SUCESS_CODE:
							showCenterToast("领取成功");
							setDetailData();
							break;
						case RequestUtils.ERROR_CODE:
							showCenterToast(result.status.message);
							break;
						}
					}

					@Override
					public void onFailure(String msg) {
						showToast(msg);
						System.out.println("5--" + msg);
					}
				}, String.class);
	}
	
	/**
	 * 赠送宝贝
	 */
	private void sendGood() {
		// Builds a list of messages whose SenderID differs from the owner's user ID, so the
		// owner's own replies are left out. That list is then passed as a serializable "data"
		// extra to the screen where the owner picks a recipient.
		if (null != msgList) {
			List<Msg> msgs = new ArrayList<Msg>();
			MsgDataList dMsgDataList = new MsgDataList();
			dMsgDataList.data = msgs;
			for (int i = 0; i < msgList.data.size(); i++) {
				QLog.e(TAG, msgList.data.get(i).SenderID+"    " +good.UserID+"    ");
				if (msgList.data.get(i).SenderID != good.UserID) {
					Msg msg = msgList.data.get(i);
					dMsgDataList.data.add(msg);
				}
				
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", dMsgDataList);
			qStartActivity(SendGoodActivity.class, bundle);
		}

	}
	
	/**
	 * Looks for the first message whose SenderMobile matches the logged-in user's mobile; nothing
	 * happens if there is none. In GOT_NOCOMMENT it opens the cancel-claim screen with that
	 * message's ID; in any other status it cancels directly through httpCancelGet.
	 */
	private void delectMessage() {
		if (null != msgList) {
			for (int i = 0; i < msgList.data.size(); i++) {
				if (msgList.data.get(i).SenderMobile
						.equals(UCUtils.getInstance().getCurLoginUser().Mobile)) {
					Msg msg = msgList.data.get(i);
					if (good.DetailStatus == Constant.GOT_NOCOMMENT) {
						Bundle b = new Bundle();
						b.putString("MsgId", msg.ID+"");
						b.putString("GoodLogo", good.Logo);
						b.putString("UserName", good.NickName);
						qStartActivity(CanncelGetActivity.class, b);
						return;
					} else {
						 httpCancelGet(msg.ID);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Posts the cancel request for one message ID and reloads the detail on a success code so the
	 * status updates.
	 */
	private void httpCancelGet(int mMsgId) {
		RequestParams params = new RequestParams();
		String url = RequestURL.CANCELGETGOOD_URL;
		params.addQueryStringParameter("msgID", String.valueOf(mMsgId));
		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, url, params,
				new HttpCallBackModel<String>() {
					@Override
					public void onSuccess(BaseModelResult<String> result) {
						switch (result.status.code) {
						case RequestUtils.SUCESS_CODE:
							 showCenterToast("取消领取成功");
							 setDetailData();
							break;
						case RequestUtils.ERROR_CODE:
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
	 * 取消赠送
	 */
	private void cancelGive() {
		System.out.println("msgList--"+msgList);
		// Opens the cancel-giving screen with the good's ID, logo and name when the logged-in
		// user's mobile equals the good's; nothing opens when the message list is empty.
		if (null != msgList) {
			for (int i = 0; i < msgList.data.size(); i++) {
				if (good.getMobile().equals(
						UCUtils.getInstance().getCurLoginUser().Mobile)) {
					Msg msg = msgList.data.get(i);
					Bundle b = new Bundle();
					b.putString("GoodId", good.ID+"");
					b.putString("GoodLogo", good.Logo);
					b.putString("GoodName", good.Name);
					qStartActivity(CanncelGiveActivity.class, b);
					return;
				}
			}
		}
	}
	
	private void httpCancelGive(int mGoodId) {
		RequestParams params = new RequestParams();
		String url = RequestURL.CANCELGIVEGOOD_URL;
		params.addQueryStringParameter("goodID", String.valueOf(mGoodId));
		RequestUtils.httpRequestModel(HttpRequest.HttpMethod.POST, url, params,
				new HttpCallBackModel<String>() {
					@Override
					public void onSuccess(BaseModelResult<String> result) {
						System.out.println("cancel give onSuccess");
						switch (result.status.code) {
						case RequestUtils.SUCESS_CODE:
							 showCenterToast("取消赠送成功");
							break;
						case RequestUtils.ERROR_CODE:
							 showCenterToast(result.status.message);
						}
					}

					@Override
					public void onFailure(String msg) {
						System.out.println("cancel give onFailure"+msg);
						showToast(msg);
					}
				}, String.class);
	}
	/**
	 * The back icon and the cancel text both close the screen. The action button needs a logged-in
	 * user and otherwise goes to login. canncel_get_btn always goes through delectMessage.
	 */
	@Override
	@OnClick({ R.id.good_describe_back_iv, R.id.good_detail_cancel_tv,
			R.id.get_or_send_btn, R.id.canncel_get_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.good_describe_back_iv:
		case R.id.good_detail_cancel_tv:
			this.finish();
			break;
		case R.id.get_or_send_btn:
			if (UCUtils.getInstance().getCurLoginUser()==null) {
				showToast("亲~ 登录后才能领取哦");
				qStartActivity(LoginActivity.class);
			}else {
				// Dispatch is on the status from the last load; each case matches a button text
				// set by setGetOrSend.
				switch (good.DetailStatus) {
				case Constant.SENDING:
					freeGetGood();
					break;
				case Constant.OWNER_SENDING:
					// Giving needs at least one message, because the recipient is picked from the
					// message senders.
					if (msgList.data.size()>0) {
					sendGood();
					}else {
						showToast("还没有领取者，找一个领取者吧");
					}
					break;
				case Constant.SENDED:
					cancelGive();
					break;
				case Constant.SENDED_COMMENT:
					Bundle b = new Bundle();
					b.putString("GoodLogo", good.Logo);
					b.putString("GoodName", good.Name);
					b.putString("GoodId", String.valueOf(good.ID));
					// The evaluation screen gets "SEND" from the giver's side and "Get" from the
					// receiver's side.
					b.putString("Type", "SEND");
					qStartActivity(EvaluateActivity.class, b);
					break;
				case Constant.GOT_NOCOMMENT:
					Bundle bundle = new Bundle();
					bundle.putString("GoodLogo", good.Logo);
					bundle.putString("GoodName", good.Name);
					bundle.putString("GoodId", String.valueOf(good.ID));
					bundle.putString("Type", "Get");
					qStartActivity(EvaluateActivity.class, bundle);
					break;
				case Constant.GETTING:
					delectMessage();
					break;
				case Constant.SENDED_NOCANCEL:
					cancelGive();
					break;
				case Constant.GOT_NOCOMMENT_NOCANCEL:
					Bundle evaluateBundle = new Bundle();
					evaluateBundle.putString("GoodLogo", good.Logo);
					evaluateBundle.putString("GoodName", good.Name);
					evaluateBundle.putString("GoodId", String.valueOf(good.ID));
					evaluateBundle.putString("Type", "Get");
					qStartActivity(EvaluateActivity.class, evaluateBundle);
					break;
				default:
					break;
				}
			}
			break;
		case R.id.canncel_get_btn:
			delectMessage();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Switches on resultCode, not requestCode, so any started activity that returns
		// RESULT_FRESH makes this screen reload.
		switch (resultCode) {
		case Constant.RESULT_FRESH:
			setDetailData();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 百度
	 */
	private BaiduMap mBaiduMap = null;
	private MapView mMapView = null;
	GeoCoder mSearch = null;
	
	@Override
	public void onGetSuggestionResult(SuggestionResult arg0) {
		
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}

	/**
	 * 反向地理编码结果：在地图上标记位置
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(GoodDetailActivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}else{
			// Clears earlier overlays before adding the marker, so repeated loads leave a single
			// marker, then centers the map on it.
			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_marka)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
		}
	}
	
	/**
	 * 得到需要修改的内容
	 */
	public Map<String, String> getUpdateData() {
		// Returns null before the first successful load, so callers must check for it. Numeric
		// fields are turned into strings, and each value is taken from the field good when called.
		Map<String, String> map = null;
		if (good!=null) {
			map = new HashMap<String, String>();
			map.put("goodID", String.valueOf(good.ID));
			map.put("goodLogo", good.Logo);
			map.put("goodName", good.Name);
			map.put("goodCategory", String.valueOf(good.CategoryID));
			map.put("goodAddress", good.GetAddress);
			map.put("goodLat", String.valueOf(good.GetLat));
			map.put("goodLon", String.valueOf(good.GetLon));
			map.put("goodDescription", good.Description);
			map.put("goodImageList", good.ImageList);
			map.put("goodGetTypeID", String.valueOf(good.getGetTypeID()));
			map.put("goodGetTypeName", good.getGetTypeName());
		}
		return map;
	}

	@Override
	public void showReplyMsg(int msgid) {
		// A new reply dialog is made for each message, and this activity is registered as its
		// reply listener, so a sent reply comes back through notifyChangeMsg.
		msgDialogFragment = new ReplyMsgDialogFragment(msgid);
		msgDialogFragment.show(getFragmentManager(), "bottomdialog");
		msgDialogFragment.setOnMsgReply(this);	
	}

	@Override
	public void notifyChangeMsg() {
		// Reloads the whole detail, which brings in the new message list.
		setDetailData();
	}
	
}
