/*
 * Extends the xUtils HttpUtils client so that requests sent with its params carry a fixed set of
 * client headers. Both constructors store the given RequestParams in the public params field,
 * creating an empty one when null. They then set the socket timeout and call initHeader. That
 * method copies values from AppContex.HeaderArg and UCUtils into headers. Callers must pass this
 * same params object to send, or the headers never reach the request.
 */
package com.gallanor.app.net;

import com.gallanor.app.AppContex;
import com.gallanor.app.utils.UCUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import java.net.URLEncoder;

public class CommonHttpUtils extends HttpUtils {

    public RequestParams params;

    private void initHeader() {
        params.addHeader("hv", AppContex.HeaderArg.Version);
        params.addHeader("hu", AppContex.HeaderArg.UserID);
        params.addHeader("hsz", AppContex.HeaderArg.ScreenSize);
        params.addHeader("hsv", AppContex.HeaderArg.SystemVersion);
        params.addHeader("hmd", AppContex.HeaderArg.Model);
        params.addHeader("hc", String.valueOf(AppContex.HeaderArg.CustomerId));
        params.addHeader("ham", AppContex.HeaderArg.AccessMode);
        params.addHeader("ha", AppContex.HeaderArg.Agency);
        params.addHeader("hla", String.valueOf(AppContex.HeaderArg.Lat));
        params.addHeader("hlo", String.valueOf(AppContex.HeaderArg.Lon));
        // The address is URL-encoded before it becomes a header value. String.valueOf turns a null
        // address into the text "null" rather than failing.
        params.addHeader("hadd", URLEncoder.encode(String.valueOf(AppContex.HeaderArg.Address)));
        params.addHeader("hdt", UCUtils.getInstance().getRegistrationID());
        // The token header is added only for a logged-in user, so anonymous requests go out
        // without it.
        if (UCUtils.getInstance().isUserLogin())
            params.addHeader("token", UCUtils.getInstance().getToken());
        configCurrentHttpCacheExpiry(10000);
    }

    public CommonHttpUtils(RequestParams iParams) {
        this.params = iParams;
        if (this.params == null) {
            this.params = new RequestParams();
        }
        // The default timeout is 10000 ms.
        configTimeout(10000);
        initHeader();
    }

    public CommonHttpUtils(RequestParams iParams, int timeOut) {
        this.params = iParams;
        if (this.params == null) {
            this.params = new RequestParams();
        }
        // timeOut is in seconds and is converted to milliseconds, e.g. 15 becomes 15000.
        configTimeout(timeOut * 1000);
        initHeader();
    }

}
