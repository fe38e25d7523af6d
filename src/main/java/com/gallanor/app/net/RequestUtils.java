/*
 * Sends requests through a new CommonHttpUtils per call and turns the JSON response body into one
 * of three result wrappers. getResult reads only the status object. getResultModel also maps data
 * to one object of class t, and getResultList maps data to a list of t. Each parser replaces a
 * missing or unparseable status with ERROR_CODE and a server-busy message. As a result, onSuccess
 * fires for every HTTP response the client delivers, and callers must check status.code. onFailure
 * fires only for transport errors.
 */
package com.gallanor.app.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gallanor.app.demain.BaseListResult;
import com.gallanor.app.demain.BaseModelResult;
import com.gallanor.app.demain.BaseResult;
import com.gallanor.app.demain.ClientStatus;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 基础工具类。
 */
public class RequestUtils {

	/**
	 * Only a status code of 88 makes the parsers read the data field.
	 */
	public static final int SUCESS_CODE = 88;
	public static final int ERROR_CODE = 44;
	public static final int NOLOGIN_CODE = 108;

	/**
	 * 获取到基础实体
	 * 
	 * @param res
	 * @return
	 */
	public static BaseResult getResult(String res) {
		BaseResult baseResult = new BaseResult();
		try {
			// A malformed body throws here, or in the next line, and ends up in the catch block.
			JSONObject jObject = JSON.parseObject(res);
			baseResult.status = jObject.getObject("status", ClientStatus.class);
			// A body that parses but has no status key gets the same ERROR_CODE status as a parse
			// failure.
			if (baseResult.status == null) {
				baseResult.status = new ClientStatus();
				baseResult.status.code = ERROR_CODE;
				baseResult.status.message = "服务器繁忙，请稍后再试！";
			}
		} catch (Exception e) {
			baseResult.status = new ClientStatus();
			baseResult.status.code = ERROR_CODE;
			baseResult.status.message = "服务器繁忙，请稍后再试！";
		}
		return baseResult;
	}

	/**
	 * 返回泛型T的对象
	 * 
	 * @param res
	 * @param t
	 * @return
	 */
	public static <T> BaseModelResult<T> getResultModel(String res, Class<T> t) {
		BaseModelResult<T> baseResult = new BaseModelResult<T>();
		try {
			JSONObject jObject = JSON.parseObject(res);
			baseResult.status = jObject.getObject("status", ClientStatus.class);
			if (baseResult.status == null) {
				baseResult.status = new ClientStatus();
				baseResult.status.code = ERROR_CODE;
				baseResult.status.message = "服务器繁忙，请稍后再试！";
			}

			// Any code other than 88 leaves data as the new wrapper holds it. An error status
			// never comes with parsed data.
			if (baseResult.status.code == SUCESS_CODE) {
				try{
					// This inner catch keeps the server's success status but drops data. A code of
					// 88 can therefore arrive with null data when the data shape doesn't match t.
					baseResult.data = jObject.getObject("data", t);
				}catch (Exception e){
					baseResult.data = null;
				}

			}
		} catch (Exception e) {
			baseResult.status = new ClientStatus();
			baseResult.status.code = ERROR_CODE;
			baseResult.status.message = "服务器繁忙，请稍后再试！";
		}
		return baseResult;
	}

	/**
	 * 返回泛型的对象列表
	 * 
	 * @param res
	 * @param t
	 * @return
	 */
	public static <T> BaseListResult<T> getResultList(String res, Class<T> t) {
		BaseListResult<T> baseResult = new BaseListResult<T>();
		try {
			JSONObject jObject = JSON.parseObject(res);
			baseResult.status = jObject.getObject("status", ClientStatus.class);
			if (baseResult.status == null) {
				baseResult.status = new ClientStatus();
				baseResult.status.code = ERROR_CODE;
				baseResult.status.message = "服务器繁忙，请稍后再试！";
			}

			if (baseResult.status.code == SUCESS_CODE) {
				// '[{"id":"1","title":"\u540d\u6559\u6388"}]'
				try {
					// data is read back as a raw string and parsed as an array of t, in the shape
					// shown in the example above.
					baseResult.data = JSONArray.parseArray(
							jObject.getString("data"), t);
				}catch (Exception e){
					baseResult.data = null;
				}
			}
		} catch (Exception e) {
			baseResult.status = new ClientStatus();
			baseResult.status.code = ERROR_CODE;
			baseResult.status.message = "服务器繁忙，请稍后再试！";
		}
		return baseResult;
	}

	/**
	 * 请求基础BaseResult
	 * 
	 * @param httpMethod
	 * @param uri
	 * @param params
	 * @param httpCallBack
	 */
	public static void httpRequest(HttpRequest.HttpMethod httpMethod, String uri,
			RequestParams params, final HttpCallBack httpCallBack) {
		// params may be null, because the constructor creates a fresh object. http.params is
		// passed on below, not params, since only that object is sure to exist and hold the
		// headers.
		final CommonHttpUtils http = new CommonHttpUtils(params);
		http.send(httpMethod, uri, http.params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Called for any HTTP response, including server errors encoded in status.
						// The result's status decides success.
						httpCallBack.onSuccess(getResult(responseInfo.result));
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						System.out.println("httpRequest HttpException---" + error);
						System.out.println("error.getStackTrace---"+error.getStackTrace());
						System.out.println("msg---"+msg);
						// The library's error and message are only printed. The caller always
						// receives the same fixed network-failure text.
						httpCallBack.onFailure("网络连接失败，请稍后再试");
					}
				});
	}

	/**
	 * 请求BaseModelResult 返回泛型实体
	 * 
	 * @param httpMethod
	 * @param url
	 * @param params
	 * @param httpCallBack
	 */
	public static <T> void httpRequestModel(HttpRequest.HttpMethod httpMethod, String url, RequestParams params, final HttpCallBackModel<T> httpCallBack, final Class<T> t) {
		// Same flow as httpRequest, with the 10-second default timeout. The body is parsed by
		// getResultModel against class t.
		final CommonHttpUtils http = new CommonHttpUtils(params);
		http.send(httpMethod, url, http.params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				httpCallBack.onSuccess(getResultModel(responseInfo.result, t));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				httpCallBack.onFailure("网络连接失败，请稍后再试");
			}
		});
	}

	/**
	 * 请求BaseModelResult 返回泛型实体
	 *
	 * @param httpMethod
	 * @param url
	 * @param params
	 * @param httpCallBack
	 */
	public static <T> void httpRequestModel(HttpRequest.HttpMethod httpMethod, String url, RequestParams params,int timeOut, final HttpCallBackModel<T> httpCallBack, final Class<T> t) {
		// timeOut is given in seconds. CommonHttpUtils multiplies it by 1000, so 30 yields a 30000
		// ms timeout.
		final CommonHttpUtils http = new CommonHttpUtils(params,timeOut);
		http.send(httpMethod, url, http.params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				httpCallBack.onSuccess(getResultModel(responseInfo.result, t));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				httpCallBack.onFailure("网络连接失败，请稍后再试");
			}
		});
	}


	/**
	 * 请求BaseListResult 返回泛型列表
	 * 
	 * @param httpMethod
	 * @param url
	 * @param params
	 * @param httpCallBack
	 */
	public static <T> void httpRequestList(HttpRequest.HttpMethod httpMethod, String url, RequestParams params, final HttpCallBackList<T> httpCallBack, final Class<T> t) {
		// Same flow as httpRequestModel, but data is parsed as a list through getResultList.
		final CommonHttpUtils http = new CommonHttpUtils(params);
		http.send(httpMethod, url, http.params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				httpCallBack.onSuccess(getResultList(responseInfo.result, t));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				httpCallBack.onFailure("网络连接失败，请稍后再试");
			}
		});
	}


}
