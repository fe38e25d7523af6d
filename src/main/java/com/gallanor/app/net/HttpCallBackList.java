/*
 * Callback for requests whose data is parsed into a list of T.
 */
package com.gallanor.app.net;

import com.gallanor.app.demain.BaseListResult;

public interface HttpCallBackList<T> {

	void onSuccess(BaseListResult<T> result);

	void onFailure(String msg);
}
