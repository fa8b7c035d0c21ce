package appfront.io;

import appfront.executor.ExecutorObject;

import com.lanrotro.appfront.BodyType;
import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.ServiceHolder;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.w3c.dom.Document;

/**
 * <p> A Resource Access Request object.
 *
 */
public class ResourceRequest extends ExecutorObject {
	/**
	 * Resolution of relative resource access requests.
	 */
	@Nullable
	private static URI baseUri;

	/**
	 * Access to the resolution of relative resource access requests.
	 */
	@Nonnull
	public static URI getBaseUri() {
		// Read the static once so the null check and the return see the same value even if
		// setBaseUri runs in between.
		URI uri = baseUri;
		if (uri == null) {
			// With no override set, relative requests resolve against the base URI supplied by the
			// ServiceHolder service.
			uri = ServiceHolder.get().getBaseUri();
		}
		return uri;
	}

	/**
	 * Access to the resolution of relative resource access requests.
	 * @param uri the uri
	 */
	public static void setBaseUri(
		@Nullable URI uri
	) {
		// Null clears the override so getBaseUri reverts to the service default. Only requests
		// constructed afterwards are affected, because the constructor resolves at once.
		baseUri = uri;
	}

	/**
	 * HTTP method verbs.
	 */
	@Nonnull
	private static final Set<String> httpMethods =
		new HashSet<String>(Arrays.asList("GET", "HEAD", "POST", "PUT", "OPTIONS", "DELETE"));

	/**
	 * File method verbs.
	 */
	@Nonnull
	private static final Set<String> nonOptionsMethods =
		new HashSet<String>(Arrays.asList("GET", "HEAD", "POST", "PUT", "DELETE"));

	/**
	 * Method verbs for other schemes.
	 */
	@Nonnull
	private static final Set<String> safeMethods =
		new HashSet<String>(Arrays.asList("GET", "HEAD"));

	/**
	 * Forbidden HTTP headers.
	 */
	@Nonnull
	private static final Set<String> forbiddenHeaders =
		new HashSet<String>(Arrays.asList(
			"accept-charset",
			"accept-encoding",
			"access-control-request-headers",
			"access-control-request-method",
			"connection",
			"content-length",
			"cookie",
			"cookie2",
			"date",
			"dnt",
			"expect",
			"host",
			"keep-alive",
			"origin",
			"referer",
			"te",
			"trailer",
			"transfer-encoding",
			"upgrade",
			"via"
		));

	/**
	 * Permitted headers for non HTTP schemes.
	 */
	@Nonnull
	private static final Set<String> permittedFileHeaders =
		new HashSet<String>(Arrays.asList("range"));

	/**
	 * The resolved resource access request uri.
	 * @see #ResourceRequest
	 */
	@Nonnull
	private final URI resolvedUri;

	/**
	 * The accepted request method.
	 * @see #method
	 */
	@Nonnull
	private String method = "GET";

	/**
	 * The optional user.
	 * @see #user
	 */
	@Nullable
	private String user;

	/**
	 * The optional password.
	 * @see #password
	 */
	@Nullable
	private String password;

	/**
	 * The optional ordered list of extra headers.
	 */
	@Nonnull
	private List<String[]> headers = new ArrayList<String[]>();

	/**
	 * The optional upload contents.
	 */
	@Nullable
	private Object uploadBody;

	/**
	 * The optional timeout.
	 */
	private double timeout;

	/**
	 * The optional credentials flag.
	 */
	private boolean withCredentials;

	/**
	 * Creates an object associated with the resource
	 * @param resolvedUri the resource access request uri, resolved against the base uri if relative
	 */
	public ResourceRequest(@Nonnull
		URI resolvedUri
	) {
		if (resolvedUri.isAbsolute()) {
			this.resolvedUri = resolvedUri;
		}
		else {
			this.resolvedUri = Preconditions.checkNotNull(getBaseUri().resolve(resolvedUri));
		}
	}

	/**
	 * Access to the resolved resource access request uri.
	 * @return resolved resource access request uri
	 */
	@Nonnull
	public URI getResolvedRequestUri() {
		return resolvedUri;
	}

	/**
	 * Adds the defined HTTP method to perform.
	 * @param method the method
	 * @return this object
	 */
	@Nonnull
	public ResourceRequest method(@Nonnull
		String method
	) {
		// The access check runs only when assertions are enabled; without them every builder call
		// proceeds unchecked.
		assert checkAccess();
		// The allowed verbs depend on the scheme. http and https accept all six, file accepts all
		// but OPTIONS, and any other scheme accepts only GET and HEAD.
		final Set<String> methods = isHttpScheme() ? httpMethods : isFileScheme() ? nonOptionsMethods : safeMethods;
		// Matching ignores case and the verb is stored upper-cased, so "get" is kept as "GET".
		final String upper = Preconditions.checkNotNull(method.toUpperCase());
		// An unsupported verb throws and leaves the previous method, by default GET, in place.
		if (! methods.contains(upper)) {
			throw new IllegalArgumentException();
		}
		this.method = upper;
		return this;
	}

	/**
	 * Adds the defined user to perform.
	 * @param user the user
	 * @return this object
	 */
	@Nonnull
	public ResourceRequest user(@Nullable
		String user
	) {
		assert checkAccess();
		this.user = user;
		return this;
	}

	/**
	 * Adds the defined password to perform.
	 * @param password the password
	 * @return this object
	 */
	@Nonnull
	public ResourceRequest password(@Nullable
		String password
	) {
		assert checkAccess();
		this.password = password;
		return this;
	}

	/**
	 * Adds the defined extra header to perform.
	 * @param header the header name
	 * @param value the header value or null to remove previous header value
	 * @return this object
	 */
	@Nonnull
	public ResourceRequest header(@Nonnull
		String header,
		@Nullable
		String value
	) {
		assert checkAccess();
		// Names are trimmed and lower-cased, so " Range " and "range" hit the same filter entries
		// and the same removal.
		final String lower = Preconditions.checkNotNull(header.trim().toLowerCase());
		// A null value removes every entry with this name, not only the last one. It is not
		// checked against the filters, so removal never throws.
		if (value == null) {
			for (Iterator<String[]> iterator = headers.iterator(); iterator.hasNext(); ) {
				if (iterator.next()[0].equals(lower)) {
					iterator.remove();
				}
			}
			return this;
		}
		// For http and https, reject the listed names and any name starting with "proxy-" or
		// "sec-". Every other scheme accepts only "range".
		if (isHttpScheme()) {
			if (forbiddenHeaders.contains(lower) || lower.startsWith("proxy-") || lower.startsWith("sec-")) {
				throw new IllegalArgumentException();
			}
		}
		else if (! permittedFileHeaders.contains(lower)) {
			throw new IllegalArgumentException();
		}
		// Appends rather than replaces, so repeated calls with one name keep several entries in
		// call order. The value is stored untrimmed.
		headers.add(new String[] { lower, value });
		return this;
	}

	/**
	 * Sets the defined upload contents to perform.
	 * @param contents the upload contents
	 * @return this object
	 */
	@Nonnull
	public ResourceRequest upload(
		@Nullable
		String contents
	) {
		assert checkAccess();
		// Each upload overload overwrites the body set by any other overload, and null clears it.
		uploadBody = contents;
		return this;
	}

	/**
	 * Sets the defined upload contents to perform.
	 * @param contents the upload contents
	 * @return this object
	 */
	@Nonnull
	public ResourceRequest upload(
		@Nullable
		ByteBuffer contents
	) {
		assert checkAccess();
		uploadBody = contents;
		return this;
	}

	/**
	 * Sets the defined upload contents to perform.
	 * @param document the document
	 * @return this object
	 */
	@Nonnull
	public ResourceRequest upload(
		@Nullable
		Document document
	) {
		assert checkAccess();
		uploadBody = document;
		return this;
	}

	/**
	 * Sets the defined timeout for perform.
	 * @param timeout the timeout
	 * @return this object
	 */
	@Nonnull
	public ResourceRequest timeout(
		double timeout
	) {
		assert checkAccess();
		// Stored as given with no range check; left unset it stays 0.
		this.timeout = timeout;
		return this;
	}

	/**
	 * Sets the defined credentials flag for perform.
	 * @param credentials the credentials flag
	 * @return this object
	 */
	@Nonnull
	public ResourceRequest withCredentials(
		boolean credentials
	) {
		assert checkAccess();
		withCredentials = credentials;
		return this;
	}

	/**
	 * <p> Asynchronously executes this object.
	 * @return the response object
	 */
	@Nonnull
	public ResourceResponse<String> executeAsString() {
		return execute(new ResourceResponse<String>(), BodyType.STRING);
	}

	/**
	 * <p> Asynchronously executes this object.
	 * @return the response object
	 */
	@Nonnull
	public ResourceResponse<ByteBuffer> executeAsBuffer() {
		return execute(new ResourceResponse<ByteBuffer>(), BodyType.BYTE_BUFFER);
	}

	/**
	 * <p> Asynchronously executes this object.
	 * @return the response object
	 */
	@Nonnull
	public ResourceResponse<Document> executeAsDocument() {
		return execute(new ResourceResponse<Document>(), BodyType.DOCUMENT);
	}

	/**
	 * Asynchronously executes this object.
	 * @param container the container object
	 * @param bodyType the body type
	 * @return the container object
	 */
	@Nonnull
	private <T> ResourceResponse<T> execute(
		@Nonnull
		ResourceResponse<T> container,
		@Nonnull
		BodyType bodyType
	) {
		assert checkAccess();
		// Every call starts a new service request from the current field values, so builder
		// changes made afterwards apply only to later executions.
		container.setImplementation(ServiceHolder.get().createRequest(method, resolvedUri, user, password, headers, uploadBody, timeout, withCredentials, bodyType));
		return container;
	}

	/**
	 * Returns whether this object uses the http scheme or not.
	 * @return the value
	 */
	private boolean isHttpScheme() {
		// The scheme comparison ignores case, so "HTTPS" counts as http.
		return resolvedUri.getScheme().equalsIgnoreCase("http") || resolvedUri.getScheme().equalsIgnoreCase("https");
	}

	/**
	 * Returns whether this object uses the file scheme or not.
	 * @return the value
	 */
	private boolean isFileScheme() {
		return resolvedUri.getScheme().equalsIgnoreCase("file");
	}
}
