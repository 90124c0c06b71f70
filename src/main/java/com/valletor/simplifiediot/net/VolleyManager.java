/*
 * Wraps a Volley request queue that is created from the stored context the first time
 * getRequestQueue runs. Both add methods tag each request before queuing it, and
 * cancelAllSpecialRequests cancels requests by that tag.
 */
package com.valletor.simplifiediot.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.valletor.simplifiediot.util.StringUtil;

public class VolleyManager {
	/**
	 * Default tag for untagged requests; passing this value to cancelAllSpecialRequests cancels
	 * them.
	 */
	private String TAG = VolleyManager.class.getSimpleName();

	private RequestQueue requestQueue;
	private Context context;

	public VolleyManager(Context ctx) {
		this.context = ctx;
	}

	public RequestQueue getRequestQueue() {

		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}

		return requestQueue;
	}

	/**
	 * A tag that StringUtil.isEmpty rejects falls back to TAG, so such requests are cancelled
	 * together with untagged ones.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(StringUtil.isEmpty(tag) ? TAG : tag);
		VolleyLog.d("Add a request to queue %s", req.getUrl());
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		VolleyLog.d("Add a request to queue %s", req.getUrl());
		getRequestQueue().add(req);
	}

	/**
	 * Does nothing before the first request is added, since the queue only exists once
	 * getRequestQueue has run.
	 */
	public void cancelAllSpecialRequests(String tag) {
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

}
