// Replacement of xUtils' RequestParams for this project: the form fields of a request, sent as a
// UTF-8 url-encoded body (a null value is sent empty).
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value == null ? "" : value));
	}

	public HttpEntity getEntity() {
		return new UrlEncodedFormEntity(bodyParams, StandardCharsets.UTF_8);
	}
}
