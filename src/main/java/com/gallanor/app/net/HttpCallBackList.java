package com.gallanor.app.net;

import com.gallanor.app.demain.BaseListResult;

public interface HttpCallBackList<T> {

	abstract void onSuccess(BaseListResult<T> httpEntity);

	abstract void onFailure(String msg);
}
