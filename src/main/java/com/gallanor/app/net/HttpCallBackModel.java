package com.gallanor.app.net;

import com.gallanor.app.demain.BaseModelResult;

/**
 * 请求回调
 */
public interface HttpCallBackModel<T> {

	abstract void onSuccess(BaseModelResult<T> httpEntity);

	abstract void onFailure(String msg);
}
