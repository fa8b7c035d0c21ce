package appfront.ui;

import appfront.event.PointerEvent;
import appfront.layer.Layer;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.property.PropertyChange;

import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.layer.LayerContainer;
import com.lanrotro.appfront.layer.TextProperties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A scroll view that shows multi-line editable text.
 * <p>
 * The text lies on a scrolling text-input layer inside the scroll layer. The layer's peer lays the
 * text out and sets the scroll layer's content size to the text's size; a tap starts editing.
 *
 * @see TextViewDelegate
 */
public class TextView extends ScrollView {

  /**
   * No initializer: createLayer assigns it inside super(frame), and an initializer would run
   * after that and clear it.
   */
  private Layer textLayer;

  @Nonnull
  private final TextProperties peer;

  /**
   * Set and cleared by the editing listener.
   */
  boolean editing;

  @Nullable
  TextViewDelegate delegate;

  public TextView(@Nonnull Rect frame, @Nullable String text) {
    super(frame);
    peer = Preconditions.checkNotNull(textLayer.getAdapter(TextProperties.class));
    peer.setListener(new TextViewEditingListener(this));
    getLayer().setLayoutManager(new TextViewLayoutManager(this));
    setText(text);
  }

  @Nonnull
  @Override
  protected Layer createLayer() {
    Layer layer = super.createLayer();
    textLayer = Preconditions.checkNotNull(layer.getAdapter(LayerContainer.class)).getLayer(true);
    layer.addSublayer(textLayer);
    return layer;
  }

  /**
   * The delegate told of editing and scrolling, or null.
   */
  public void setDelegate(@Nullable TextViewDelegate delegate) {
    super.setDelegate(delegate);
    this.delegate = delegate;
  }

  @Nonnull
  public String getText() {
    return peer.getText();
  }

  @Nonnull
  public PropertyChange setText(@Nullable String text) {
    return peer.setText(text);
  }

  /**
   * Starts editing the text.
   */
  public void beginEditing() {
    peer.setEditing(true);
  }

  /**
   * Stops editing the text.
   */
  public void endEditing() {
    peer.setEditing(false);
  }

  /**
   * Whether the text is being edited.
   */
  public boolean isEditing() {
    return editing;
  }

  @Override
  public void pointerEnd(@Nonnull PointerEvent event) {
    // A release that ends a drag only scrolls; a tap inside the view starts editing.
    boolean tap = !isDragging();
    super.pointerEnd(event);
    if (tap && !editing && eventInside(event)) {
      beginEditing();
    }
  }

  /**
   * Gives the text layer the view's width and the height of the text, at least the view's height.
   */
  @Nonnull
  PropertyChange layoutTextContent() {
    Size size = getSize();
    return textLayer.setFrame(0, 0, size.width(), Math.max(size.height(), getContentSize().height()));
  }
}
