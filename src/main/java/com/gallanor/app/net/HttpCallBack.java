package com.gallanor.app.net;

import com.gallanor.app.demain.BaseResult;

public interface HttpCallBack {

	abstract void onSuccess(BaseResult httpEntity);

	abstract void onFailure(String msg);
}
