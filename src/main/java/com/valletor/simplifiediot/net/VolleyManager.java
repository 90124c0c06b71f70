package com.valletor.simplifiediot.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.valletor.simplifiediot.util.StringUtil;

public class VolleyManager {
	/**
	 * Default tag for untagged requests; passing this value to cancelAllSepcialRequests cancels
	 * them.
	 */
	private String TAG = VolleyManager.class.getSimpleName();

	private RequestQueue requestQuene;
	private Context context;

	public VolleyManager(Context ctx) {
		this.context = ctx;
	}

	/**
	 * The queue is created on first use, so none exists until a request is added.
	 */
	public RequestQueue getRequestQuene() {

		if (requestQuene == null) {
			requestQuene = Volley.newRequestQueue(context);
		}

		return requestQuene;
	}

	public <T> void addToRequestQuene(Request<T> req, String tag) {
		req.setTag(StringUtil.isEmpty(tag) ? TAG : tag);
		VolleyLog.d("Add a request to quene %s", req.getUrl());
		getRequestQuene().add(req);
	}

	public <T> void addToRequestQuene(Request<T> req) {
		req.setTag(TAG);
		VolleyLog.d("Add a request to quene %s", req.getUrl());
		getRequestQuene().add(req);
	}

	/**
	 * Does nothing before the first request, since this method never creates the queue.
	 */
	public void cancelAllSepcialRequests(String tag) {
		if (requestQuene != null) {
			requestQuene.cancelAll(tag);
		}
	}

}
