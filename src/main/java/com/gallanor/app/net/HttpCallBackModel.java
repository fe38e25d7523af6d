/*
 * Callback for requests whose data is parsed into a single T.
 */
package com.gallanor.app.net;

import com.gallanor.app.demain.BaseModelResult;

/**
 * 请求回调
 */
public interface HttpCallBackModel<T> {

	void onSuccess(BaseModelResult<T> result);

	void onFailure(String msg);
}
