/*
 * Plain stand-in for the Facebook SDK 3 class com.facebook.RequestBatch: requests sent together,
 * answered in order. Batch references such as "{result=objCreate:$.id}" are kept as written.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {

	private final List<Request> requests = new ArrayList<Request>();

	public RequestBatch() {
	}

	public final boolean add(Request request) {
		return requests.add(request);
	}

	public final void executeAsync() {
		Request.executeBatchAsync(requests.toArray(new Request[requests.size()]));
	}
}
