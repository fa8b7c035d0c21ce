/*
 * Wraps a web rendering layer in a View so it can be placed, focused and queried like other views.
 * The constructor creates the layer, attaches it through the view's own layer container and
 * registers a listener for the engine's events. Navigation, loading and state calls are passed
 * straight to that layer. Focus changes show or hide the engine, and getAdapter asks the engine
 * before the superclass.
 */
package appfront.ui;

import appfront.math.Rect;

import com.lanrotro.appfront.layer.DeferredWebLayer;
import com.lanrotro.appfront.layer.LayerContainer;
import com.lanrotro.appfront.layer.WebLayer;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.lanrotro.appfront.Preconditions.checkNotNull;

public class WebView extends View {
    /**
     * Package-visible, and null until setDelegate is called.
     */
    @Nullable
    WebViewDelegate delegate;
    @Nonnull
    private WebLayer engine;
    private boolean scalesPageToFit;

    public WebView(@Nonnull Rect frame) {
        super(frame);
        this.engine = new DeferredWebLayer();

        // The view's layer must offer a LayerContainer adapter; checkNotNull rejects a layer
        // without one before the engine is added.
        checkNotNull(getLayer().getAdapter(LayerContainer.class)).addLayerWithOptions(getLayer(), engine);

        // The field is still false here, so scrolling starts off.
        engine.setScrollEnabled(scalesPageToFit);
        engine.setCallback(new WebViewListener(this));
    }

    public void setDelegate(WebViewDelegate delegate) {
        this.delegate = delegate;
    }

    @Nullable
    @Override
    public <T> T getAdapter(@Nonnull Class<T> adapter) {
        Object result;
        // Widgets found by the engine take priority, and the superclass answers only when the
        // engine finds none. Both results are cast unchecked to T.
        if (engine != null) {
            result = engine.findWidget(this, adapter);
            if (result != null) {
                return (T) result;
            }
        }

        result = super.getAdapter(adapter);

        return (T) result;
    }

    public boolean canGoBack() {
        return engine.canGoBack();
    }

    public boolean canGoForward() {
        return engine.canGoForward();
    }

    public boolean isLoading() {
        return engine.isLoading();
    }

    @Nonnull
    public String getUrl() {
        return engine.getUrl();
    }

    public void goBack() {
        engine.goBack();
    }

    public void goForward() {
        engine.goForward();
    }

    public void loadHTMLString(@Nonnull String string, @Nonnull String baseURL) {
        engine.loadData(checkNotNull(string), checkNotNull(baseURL));
    }

    public void loadRequest(@Nonnull String url) {
        // Same as the two-argument form, with no extra headers.
        engine.loadUrl(checkNotNull(url), checkNotNull(Collections.<String, String>emptyMap()));
    }

    public void loadRequest(@Nonnull String url, @Nonnull Map<String,String> additionalHttpHeaders) {
        engine.loadUrl(checkNotNull(url), checkNotNull(additionalHttpHeaders));
    }

    public void reload() {
        engine.reload();
    }

    public void stopLoading() {
        engine.stopLoading();
    }

    public boolean scalesPageToFit() {
        return scalesPageToFit;
    }

    public void setScalesPageToFit(boolean scalesPageToFit) {
        this.scalesPageToFit = scalesPageToFit;
        // Each change is pushed to the engine's scroll setting, as the constructor does.
        engine.setScrollEnabled(scalesPageToFit);
    }

    @Override
    public boolean canBecomeKeyView() {
        return true;
    }

    @Override
    public boolean canBecomeFirstResponder() {
        return true;
    }

    @Override
    public boolean becomeFirstResponder() {
        boolean success = super.becomeFirstResponder();
        // The engine is shown only after the superclass accepts first-responder status; a refusal
        // leaves it as it was.
        if (success ) {
            engine.setVisible(true);
        }
        return success;

    }

    @Override
    public boolean resignFirstResponder() {
        boolean success = super.resignFirstResponder();
        if (success) {
            engine.setVisible(false);
        }
        return success;
    }

}
