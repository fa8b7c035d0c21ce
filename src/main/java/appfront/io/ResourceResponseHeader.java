package appfront.io;

import com.lanrotro.appfront.HttpResponse;
import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p> A Resource Access Response Header object.
 *
 */
public class ResourceResponseHeader {
	/**
	 * HTTP response object.
	 */
	@Nonnull
	private final HttpResponse response;

	/**
	 * Creates an object associated with the resource
	 * @param response the response object
	 */
	ResourceResponseHeader(
		@Nonnull
		HttpResponse response
	) {
		this.response = response;
	}

	/**
	 * Access to whether the total length is computable.
	 * @return the value
	 */
	public boolean isLengthComputable() {
		return response.isSuccessful();
	}

	/**
	 * Access to the content length.
	 * @return the content length
	 */
	public int getTotalLength() {
		return response.getContentLength();
	}

	/**
	 * Access to the response status code.
	 * @return the value
	 */
	public int getStatus() {
		return response.getStatusCode();
	}

	/**
	 * Access to the response status text.
	 * @return the value
	 */
	public String getStatusText() {
		return response.getText();
	}

	/**
	 * Access to a response header, cookie headers are never returned.
	 * @param header the header name
	 * @return the value
	 */
	@Nullable
	public String get(
		@Nullable
		String header
	) {
		// Set-Cookie and Set-Cookie2 are hidden regardless of case, and a null name returns null.
		// Other names are looked up lower-cased, so "Content-Type" and "content-type" give the
		// same value.
		return (
			header == null || "Set-Cookie".equalsIgnoreCase(header) || "Set-Cookie2".equalsIgnoreCase(header) ?
			null : response.getHeader(Preconditions.checkNotNull(header.toLowerCase()))
		);
	}
}
