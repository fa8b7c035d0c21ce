/*
 * Renders text by laying out an Android EditText in pixels and drawing it onto the renderer's
 * Canvas. layout must run before render, since render uses the EditText that layout creates or
 * reuses and sizes from density-scaled widths and heights.
 */
package com.lanrotro.appfront.layer;

import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import appfront.layer.TextAlignmentMode;

import com.lanrotro.appfront.graphics.FontFace;
import com.lanrotro.appfront.graphics.FontRenderer;
import com.lanrotro.appfront.layer.displaylist.DisplayItem2;
import com.lanrotro.appfront.layer.displaylist.TextLayerBase;

public class EditTextLayer extends TextLayerBase {
  /**
   * The android edit text displaying the text.
   */
  private EditText editText;

  public EditTextLayer(LayerType layerType, boolean debug) {
    super(layerType, debug);
  }

  @Override
  public boolean isReady() {
    return true;
  }

  @Override
  public void render(FontRenderer renderer, int yOrigin) {
    // Shifts the renderer by yOrigin while the view scrolls by the same amount in pixels; for
    // yOrigin 10 at scale 2 the scroll is 20 pixels. The finally block restores the translation
    // even if drawing throws.
    renderer.translate(0, -yOrigin);
    try {
      editText.scrollTo(0, (int) (yOrigin * renderer.getScale()));
      editText.draw(renderer.getAdapter(Canvas.class));
    } finally {
      renderer.translate(0, yOrigin);
    }
  }

  @Override
  public void layout(DisplayItem2 item, float height) {
    super.layout(item, height);
    ScreenLayer layer = (ScreenLayer) item.getContext().getHost();
    // Rounds up to whole pixels: maxWidth 100.3 at density 2 gives 201.
    int width = (int) Math.ceil(maxWidth * layer.getDensity());
    int measureHeight = (int) Math.ceil(height * layer.getDensity());
    // An existing EditText is reused only when its current pixel size matches both new values;
    // otherwise a new one replaces it.
    if (editText == null ||
        editText.getWidth() != width ||
        editText.getHeight() != measureHeight) {
      editText = new EditText(layer.getContext());
    }
    editText.setLayoutParams(new ViewGroup.LayoutParams(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(measureHeight, View.MeasureSpec.EXACTLY)));
    editText.setCompoundDrawables(null, null, null, null);
    editText.setBackgroundResource(0);
    editText.setPadding(0, 0, 0, 0);
    // The line spacing multiplier applies only to multiline text with a positive inputScale.
    if (0 < inputScale && multiline) {
      editText.setLineSpacing(0, inputScale);
    }
    editText.setText(text);
    editText.setTypeface(((FontFace) font).getTypeface());
    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * layer.getDensity());
    switch (alignmentMode) {
      case RIGHT:
        editText.setGravity(Gravity.RIGHT);
        break;
      case CENTER:
        editText.setGravity(Gravity.CENTER_HORIZONTAL);
        break;
      default:
        editText.setGravity(Gravity.LEFT);
        break;
    }
    // Width is capped at the pixel width while height is unspecified, so the measured height
    // follows the text content.
    editText.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    editText.layout(0, 0, width, measureHeight);
    // Converts pixels back to density-independent units: 300 measured pixels at density 2 give
    // 150.
    measuredWidth = editText.getMeasuredWidth() / layer.getDensity();
    measuredHeight = editText.getMeasuredHeight() / layer.getDensity();
  }
}
