/*
 * Turns a successful HttpResponse into a completed ResourceResponseHeader future, as the
 * continuation ResourceResponse.getHeader uses.
 */
package appfront.io;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.HttpResponse;
import com.lanrotro.appfront.Preconditions;

class ResponseHeaderHandler extends Then {
	final ResourceResponse response;

	ResponseHeaderHandler(ResourceResponse response) {
		this.response = response;
	}

	@Override
	public Future didSuccess(Object value) {
		return this.toHeader((HttpResponse) value);
	}

	public Future<ResourceResponseHeader> toHeader(HttpResponse response) {
		// A null response is rejected before wrapping.
		return Future.<ResourceResponseHeader>valueOf(new ResourceResponseHeader(Preconditions.checkNotNull(response)));
	}
}
