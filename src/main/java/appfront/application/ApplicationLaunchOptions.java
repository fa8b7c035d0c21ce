package appfront.application;

import appfront.util.Dictionary;

import java.net.URI;

import javax.annotation.Nullable;

/**
 * ApplicationLaunchOptions contains the options passed to ApplicationDelegate when
 * <code>Application</code> was opened.
 */
public class ApplicationLaunchOptions {
    /**
     * Every field is optional and starts as null. A launch may carry any subset, and the setters
     * perform no validation.
     */
    @Nullable private String action;
    @Nullable private URI uri;
    @Nullable private Dictionary extra;

    /** Get the action associated with this launch. */
    @Nullable public String getAction() {
        return action;
    }

    public void setAction(@Nullable String action) {
        this.action = action;
    }

    /** Get the uri passed to the app with this launch. */
    @Nullable public URI getUri() {
        return uri;
    }

    public void setUri(@Nullable URI uri) {
        this.uri = uri;
    }

    /** Get the extra passed along with this launch. */
    @Nullable public Dictionary getExtra() {
        return extra;
    }

    public void setExtra(@Nullable Dictionary extra) {
        this.extra = extra;
    }
}
