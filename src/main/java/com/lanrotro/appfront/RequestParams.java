/*
 * Holds the arguments for one HTTP request with final fields, mirroring
 * RequestFactory.createRequest's parameters, and gives them value equality so that two requests
 * built from the same values compare equal and hash alike. equals and hashCode cover all nine
 * fields.
 */
package com.lanrotro.appfront;

import java.net.URI;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RequestParams {
    @Nonnull public final String method;
    @Nonnull public final URI uri;
    @Nullable public final String user;
    @Nullable public final String password;
    /**
     * Compared with List.equals, which compares String[] elements by array identity, so identical
     * header text in different array objects makes two params unequal.
     */
    @Nonnull public final List<String[]> headers;
    /**
     * The payload is compared with its own equals, so equality depends on the payload's type.
     */
    @Nullable public final Object payload;
    public final double timeoutSeconds;
    public final boolean withCredentials;
    @Nonnull public final BodyType bodyType;

    public RequestParams(@Nonnull String method, @Nonnull URI uri, @Nullable String user,
                         @Nullable String password, @Nonnull List<String[]> headers,
                         @Nullable Object payload, double timeoutSeconds, boolean withCredentials,
                         @Nonnull BodyType bodyType) {
        this.method = method;
        this.uri = uri;
        this.user = user;
        this.password = password;
        this.headers = headers;
        this.payload = payload;
        this.timeoutSeconds = timeoutSeconds;
        this.withCredentials = withCredentials;
        this.bodyType = bodyType;
    }

    /**
     * The method match ignores case, so "get" and "Get" also count as GET.
     */
    public boolean isGet() { return "GET".equalsIgnoreCase(method); }
    public boolean isHead() { return "HEAD".equalsIgnoreCase(method); }

    @Override public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null is checked even on fields marked Nonnull, so a null slipped past the annotations
        // hashes as 0 instead of throwing.
        result = prime * result + ((headers == null) ? 0 : headers.hashCode());
        result = prime * result + ((method == null) ? 0 : method.hashCode());
        result = prime * result + ((password == null) ? 0 : password.hashCode());
        result = prime * result + ((bodyType == null) ? 0 : bodyType.hashCode());
        long temp;
        temp = Double.doubleToLongBits(timeoutSeconds);
        // The double is hashed by folding the two 32-bit halves of its bit pattern together, as
        // Double.hashCode does.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((payload == null) ? 0 : payload.hashCode());
        result = prime * result + ((uri == null) ? 0 : uri.hashCode());
        result = prime * result + ((user == null) ? 0 : user.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (withCredentials ? 1231 : 1237);
        return result;
    }

    @Override public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RequestParams other = (RequestParams) obj;
        if (headers == null) {
            if (other.headers != null)
                return false;
        } else if (!headers.equals(other.headers))
            return false;
        if (method == null) {
            if (other.method != null)
                return false;
        } else if (!method.equals(other.method))
            return false;
        if (password == null) {
            if (other.password != null)
                return false;
        } else if (!password.equals(other.password))
            return false;
        // Enum constants are singletons, so an identity comparison is enough here.
        if (bodyType != other.bodyType)
            return false;
        // Comparing bit patterns makes NaN equal NaN, while 0.0 and -0.0 count as different, which
        // stays consistent with hashCode.
        if (Double.doubleToLongBits(timeoutSeconds) != Double
                .doubleToLongBits(other.timeoutSeconds))
            return false;
        if (payload == null) {
            if (other.payload != null)
                return false;
        } else if (!payload.equals(other.payload))
            return false;
        if (uri == null) {
            if (other.uri != null)
                return false;
        } else if (!uri.equals(other.uri))
            return false;
        if (user == null) {
            if (other.user != null)
                return false;
        } else if (!user.equals(other.user))
            return false;
        if (withCredentials != other.withCredentials)
            return false;
        return true;
    }
}
