/*
 * Callback for requests whose response is read only for its status.
 */
package com.gallanor.app.net;

import com.gallanor.app.demain.BaseResult;

public interface HttpCallBack {

	void onSuccess(BaseResult result);

	void onFailure(String msg);
}
