// Stand-in for xUtils 2 RequestParams: headers, query string and body (form fields and files) of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
	private final List<String[]> headers = new ArrayList<String[]>();
	private final List<String[]> queryStringParams = new ArrayList<String[]>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addHeader(String name, String value) {
		if (value != null) {
			headers.add(new String[] { name, value });
		}
	}

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new String[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public List<String[]> getHeaders() {
		return headers;
	}

	public List<String[]> getQueryStringParams() {
		return queryStringParams;
	}

	public List<String[]> getBodyParams() {
		return bodyParams;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
