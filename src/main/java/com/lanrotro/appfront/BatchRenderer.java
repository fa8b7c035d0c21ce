/*
 * Turns display-list drawing calls into batched GL draws. The constructor compiles every vertex
 * shader up front, then three untextured programs and a table of textured programs built by
 * buildProgram. The draw methods write quad data into a BufferData in one of two forms: final
 * per-vertex floats computed on the CPU, or compact per-quad parameters with a key from
 * GlCommandEncoder. drawSublayer and drawLayer append that data to a SpriteBatch chosen by
 * findBatch, which keeps the current batch while the draw state is unchanged. flush hands the
 * batches to the encoder; setRenderFlags starts a frame, commit, end and reset flush before
 * changing encoder state, and the entry and node calls forward straight to the encoder.
 */
package com.lanrotro.appfront;

import appfront.layer.Gravity;
import com.lanrotro.appfront.graphics.RefCountedObject;
import com.lanrotro.appfront.layer.displaylist.AnimatedFloat;
import com.lanrotro.appfront.layer.displaylist.BufferData;
import com.lanrotro.appfront.layer.displaylist.DisplayEntry;
import com.lanrotro.appfront.layer.displaylist.DisplayItem;
import com.lanrotro.appfront.layer.displaylist.DisplayListLayer;
import com.lanrotro.appfront.layer.displaylist.DisplayListSink;
import com.lanrotro.appfront.layer.displaylist.NativeDisplayList;
import com.lanrotro.appfront.layer.displaylist.RenderState;

import java.util.HashMap;
import java.util.Map;

public class BatchRenderer implements DisplayListSink {
  private final GlCommandEncoder encoder;
  /**
   * Program table indexed by computeProgramIndex's six bits, so indexes run from 0 to 63. The
   * constructor fills only the combinations its loops visit, and slots for other combinations stay
   * null.
   */
  private final ShaderProgram[] programs = new ShaderProgram[64];
  private final ShaderProgram plainProgram;
  private final ShaderProgram colorTransformProgram;
  private final ShaderProgram brightnessProgram;

  /**
   * Pool of batch slots; batchCount of them hold draws since the last flush. A slot keeps its
   * SpriteBatch object across flushes, so createBatch can re-key it instead of allocating a new
   * one.
   */
  private final SpriteBatch[] batches = new SpriteBatch[1024];
  /**
   * Maps a draw state to a batch. Entries are added only when createBatch allocates a new
   * SpriteBatch, keyed by that batch's own state object. The map is consulted only while active
   * and cacheable are both true.
   */
  private final Map<DrawState, SpriteBatch> batchCache = new HashMap<>();
  /**
   * A single reused key. findBatch updates it on every draw and, on the cached path, also uses it
   * to look up batchCache, so no key object is allocated per draw.
   */
  private final DrawState lookupKey = new DrawState(null, 0, false, null, null, null, null);

  /**
   * Set by commit and cleared by end; while false, findBatch never consults batchCache.
   */
  private boolean active;
  /**
   * Must be true together with active for findBatch to look a state up in batchCache.
   */
  private boolean cacheable;
  /**
   * Count of pool slots, from 0 up, that hold batches created since the last flush.
   */
  private int batchCount;
  /**
   * Canvas size recorded by setRenderFlags and passed on to each addQuad call in fillRect.
   */
  private int viewWidth, viewHeight;
  /**
   * Running totals added to by setHidden and setMasked, zeroed at the start of each frame by
   * setRenderFlags and passed to addQuad.
   */
  private int vertexCount, indexCount;

  /**
   * Builds every shader and program here, so later drawing only selects among compiled programs.
   */
  public BatchRenderer(DisplayListLayer layer) {
    this.encoder = new GlCommandEncoder(layer);

    // Untextured vertex shader shared by plainProgram, colorTransformProgram and
    // brightnessProgram. Every vertex shader here uses the same position math. Clip x is
    // pos.x·uViewport.x − w and clip y is pos.y·uViewport.y + w. After the divide by w, x becomes
    // pos.x/w·uViewport.x − 1 and y becomes pos.y/w·uViewport.y + 1. For example, with uViewport =
    // (2/width, −2/height), x = 0 maps to −1, x = width to +1, y = 0 to +1 and y = height to −1.
    // Depth is written as aDepth·w, so it comes out as aDepth after the divide.
    int vertShader = encoder.createVertexShader(
      "uniform highp vec2 uViewport; \n" +
      "uniform highp mat4 uTransform; \n" +
      "attribute highp vec4 aPosition; \n" +
      "attribute highp float aDepth; \n" +
      "attribute lowp vec4 aColor; \n" +
      "varying lowp vec4 vColor; \n" +
      "void main() { \n" +
      "  highp vec4 pos = uTransform * aPosition;" +
      "  gl_Position = vec4(pos.xy * uViewport + vec2(-pos.w, pos.w), aDepth * pos.w, pos.w); \n" +
      "  vColor = aColor; \n" +
      "}");
    // The two external-texture vertex shaders, and every program with the external flag, are built
    // only when the render context's isPaused() returns true.
    boolean useExternalTextures = layer.getRenderContext().isPaused();
    // Holds five vertex shaders per precision. Slot 0 is texture-only, 1 adds per-vertex alpha, 2
    // adds per-vertex color, and 3 and 4 are the external forms of 0 and 1 with uSampleTransform.
    // The index is 5·i + slot, with i = 0 for mediump and i = 1 for highp. Slots 3 and 4 stay 0
    // when external textures are off.
    int[] vertShaders = new int[5 * 2];
    for (int i = 0; i < 2; i++) {
      // i = 1 selects highp texture coordinates. The program loop indexes by its shortTexcoords
      // counter l the same way, so a program built with shortTexcoords gets the highp vertex
      // shader, and buildShaderSource also declares its vTextureCoord highp.
      boolean highPrecision = i == 1;
      String precision = highPrecision ? "highp" : "mediump";

      vertShaders[5 * i + 0] = encoder.createVertexShader(
        "uniform highp vec2 uViewport; \n" +
        "uniform highp mat4 uTransform; \n" +
        "attribute highp vec4 aPosition; \n" +
        "attribute highp float aDepth; \n" +
        "attribute " + precision + " vec2 aTextureCoord; \n" +
        "varying " + precision + " vec2 vTextureCoord; \n" +
        "void main() { \n" +
        "  highp vec4 pos = uTransform * aPosition;" +
        "  gl_Position = vec4(pos.xy * uViewport + vec2(-pos.w, pos.w), aDepth * pos.w, pos.w); \n" +
        "  vTextureCoord = aTextureCoord; \n" +
        "}");

      vertShaders[5 * i + 1] = encoder.createVertexShader(
        "uniform highp vec2 uViewport; \n" +
        "uniform highp mat4 uTransform; \n" +
        "attribute highp vec4 aPosition; \n" +
        "attribute highp float aDepth; \n" +
        "attribute " + precision + " vec2 aTextureCoord; \n" +
        "attribute lowp float aAlpha; \n" +
        "varying " + precision + " vec2 vTextureCoord; \n" +
        "varying lowp float vAlpha; \n" +
        "void main() { \n" +
        "  highp vec4 pos = uTransform * aPosition;" +
        "  gl_Position = vec4(pos.xy * uViewport + vec2(-pos.w, pos.w), aDepth * pos.w, pos.w); \n" +
        "  vTextureCoord = aTextureCoord; \n" +
        "  vAlpha = aAlpha; \n" +
        "}");

      vertShaders[5 * i + 2] = encoder.createVertexShader(
        "uniform highp vec2 uViewport; \n" +
        "uniform highp mat4 uTransform; \n" +
        "attribute highp vec4 aPosition; \n" +
        "attribute highp float aDepth; \n" +
        "attribute " + precision + " vec2 aTextureCoord; \n" +
        "attribute lowp vec4 aColor; \n" +
        "varying " + precision + " vec2 vTextureCoord; \n" +
        "varying lowp vec4 vColor; \n" +
        "void main() { \n" +
        "  highp vec4 pos = uTransform * aPosition;" +
        "  gl_Position = vec4(pos.xy * uViewport + vec2(-pos.w, pos.w), aDepth * pos.w, pos.w); \n" +
        "  vTextureCoord = aTextureCoord; \n" +
        "  vColor = aColor; \n" +
        "}");

      if (useExternalTextures) {
        // In the external variants the texture coordinate is passed as (u, v, 0, 1) through
        // uSampleTransform before interpolation, so that matrix decides the region sampled.
        vertShaders[5 * i + 3] = encoder.createVertexShader(
          "uniform highp vec2 uViewport; \n" +
          "uniform highp mat4 uTransform; \n" +
          "uniform highp mat4 uSampleTransform; \n" +
          "attribute highp vec4 aPosition; \n" +
          "attribute highp float aDepth; \n" +
          "attribute " + precision + " vec2 aTextureCoord; \n" +
          "varying " + precision + " vec2 vTextureCoord; \n" +
          "void main() { \n" +
          "  highp vec4 pos = uTransform * aPosition;" +
          "  gl_Position = vec4(pos.xy * uViewport + vec2(-pos.w, pos.w), aDepth * pos.w, pos.w); \n" +
          "  vTextureCoord = (uSampleTransform * vec4(aTextureCoord, 0.0, 1.0)).xy; \n" +
          "}");

        vertShaders[5 * i + 4] = encoder.createVertexShader(
          "uniform highp vec2 uViewport; \n" +
          "uniform highp mat4 uTransform; \n" +
          "uniform highp mat4 uSampleTransform; \n" +
          "attribute highp vec4 aPosition; \n" +
          "attribute highp float aDepth; \n" +
          "attribute " + precision + " vec2 aTextureCoord; \n" +
          "attribute lowp float aAlpha; \n" +
          "varying " + precision + " vec2 vTextureCoord; \n" +
          "varying lowp float vAlpha; \n" +
          "void main() { \n" +
          "  highp vec4 pos = uTransform * aPosition;" +
          "  gl_Position = vec4(pos.xy * uViewport + vec2(-pos.w, pos.w), aDepth * pos.w, pos.w); \n" +
          "  vTextureCoord = (uSampleTransform * vec4(aTextureCoord, 0.0, 1.0)).xy; \n" +
          "  vAlpha = aAlpha; \n" +
          "}");
      }
    }

    // Untextured program whose output is the interpolated vertex color. Its attribute flags are
    // the base that the two programs below extend by one bit each.
    this.plainProgram = new ShaderProgram(
      encoder, vertShader,
      "varying lowp vec4 vColor; \n" +
      "void main() { \n" +
      "  gl_FragColor = vColor; \n" +
      "}", 171);

    // Takes the same vertex data as plainProgram and multiplies the color by uColorTransform. It
    // adds bit 0x100, the bit buildProgram also sets for its color-transform programs.
    this.colorTransformProgram = new ShaderProgram(
      encoder, vertShader,
      "varying lowp vec4 vColor; \n" +
      "uniform lowp mat4 uColorTransform; \n" +
      "void main() { \n" +
      "  gl_FragColor = uColorTransform * vColor; \n" +
      "}", plainProgram.attribFlags | 0x100);

    // Scales rgb by uBrightness and leaves alpha untouched; bit 0x200 matches buildProgram's
    // brightness bit.
    this.brightnessProgram = new ShaderProgram(
      encoder, vertShader,
      "varying lowp vec4 vColor; \n" +
      "uniform lowp float uBrightness; \n" +
      "void main() { \n" +
      "  gl_FragColor = vec4(vColor.rgb * uBrightness, vColor.a); \n" +
      "}", plainProgram.attribFlags | 0x200);

    // Enumerates the textured programs. The loops cover external off and, when enabled, on;
    // per-vertex input none, alpha or color; extra stage none, brightness or color transform; and
    // two coordinate precisions. That gives 3·3·2 = 18 programs, plus 2·3·2 = 12 external ones, so
    // 18 or 30 in all.
    for (int i = 0; i < (useExternalTextures ? 2 : 1); i++) {
      boolean useExternalTexture = i == 1;
      // j = 0 means no vertex input, 1 vertex alpha and 2 vertex color. For external textures the
      // bound of 2 keeps j from reaching color, since neither external vertex shader declares
      // aColor.
      for (int j = 0; j < (useExternalTexture ? 2 : 3); j++) {
        boolean useVertexColor = j == 2;
        boolean useVertexAlpha = j == 1;
        // k = 0 means no extra stage, 1 brightness and 2 color transform, so brightness and color
        // transform are never combined in one program.
        for (int k = 0; k < 3; k++) {
          boolean useColorTransform = k == 2;
          boolean useBrightness = k == 1;
          for (int l = 0; l < 2; l++) {
            boolean shortTexcoords = l == 1;
            int vortShaderIndex;
            // The vertex shader must supply the varyings the generated fragment source reads:
            // vAlpha for vertex alpha, vColor for vertex color, and for external textures one of
            // the uSampleTransform shaders in slots 3 and 4.
            if (useExternalTexture) {
              if (useVertexAlpha) {
                vortShaderIndex = vertShaders[5 * l + 4];
              } else {
                // Holds because j stops at 1 for external textures.
                assert !useVertexColor;
                vortShaderIndex = vertShaders[5 * l + 3];
              }
            } else {
              vortShaderIndex =
                useVertexColor ? vertShaders[5 * l + 2] :
                useVertexAlpha ? vertShaders[5 * l + 1] : vertShaders[5 * l + 0];
            }
            // Example: l = 1, external, j = 1 and k = 1 pick vertShaders[5 + 4], the highp
            // external shader with alpha, and the program is stored at index 0x20|0x10|0x04|0x01 =
            // 53.
            buildProgram(
              vortShaderIndex, useExternalTexture, useVertexColor, useVertexAlpha,
              useColorTransform, useBrightness, shortTexcoords);
          }
        }
      }
    }
  }

  /**
   * Builds one textured program from a vertex shader handle, a generated fragment source and
   * attribute flags. It stores the program at the slot computeProgramIndex gives for the same six
   * flags, so a lookup with those flags finds it.
   */
  private void buildProgram(
      int vortShader, boolean useExternalTexture, boolean useVertexColor,
      boolean useVertexAlpha, boolean useColorTransform, boolean useBrightness,
      boolean shortTexcoords) {
    // Base flags depend on the per-vertex color/alpha attribute in use
    int attribFlags;
    if (useVertexColor) {
      attribFlags = 239;
    } else if (useVertexAlpha) {
      attribFlags = 247;
    } else {
      attribFlags = 1255;
    }
    // These feature bits are OR-ed onto the base value; 0x100 and 0x200 are the same bits the
    // constructor adds to the untextured programs' flags.
    if (useColorTransform) {
      attribFlags |= 0x100;
    }
    if (useBrightness) {
      attribFlags |= 0x200;
    }
    if (useExternalTexture) {
      attribFlags |= 0x800;
    }
    int i = computeProgramIndex(
      useExternalTexture, useVertexColor, useVertexAlpha,
      useColorTransform, useBrightness, shortTexcoords);
    programs[i] = new ShaderProgram(
      encoder, vortShader, buildShaderSource(
        useExternalTexture, useVertexColor, useVertexAlpha, useColorTransform,
        useBrightness, shortTexcoords), attribFlags);
  }

  /**
   * Packs the six flags into one bit each, with shortTexcoords as the highest, so every
   * combination gets a distinct value below 64, the length of programs. Example: vertex color with
   * color transform and mediump coordinates gives 0x08|0x02 = 10.
   */
  private static int computeProgramIndex(
      boolean useExternalTexture, boolean useVertexColor, boolean useVertexAlpha,
      boolean useColorTransform, boolean useBrightness, boolean shortTexcoords) {
    return (shortTexcoords ? 0x20 : 0x00) |
      (useExternalTexture ? 0x10 : 0x00) |
      (useVertexColor ? 0x08 : 0x00) |
      (useVertexAlpha ? 0x04 : 0x00) |
      (useColorTransform ? 0x02 : 0x00) |
      (useBrightness ? 0x01 : 0x00);
  }

  /**
   * Generates the fragment shader for one textured program. The extension line comes first because
   * samplerExternalOES can only be declared once the extension is enabled. The vTextureCoord
   * precision follows shortTexcoords (highp when set). Only the varyings and uniforms the chosen
   * output reads are declared.
   */
  private static String buildShaderSource(
      boolean useExternalTexture, boolean useVertexColor, boolean useVertexAlpha,
      boolean useColorTransform, boolean useBrightness, boolean shortTexcoords) {
    // Vertex color and vertex alpha are mutually exclusive, and the constructor's loops never
    // request both.
    assert !useVertexColor || !useVertexAlpha;
    StringBuilder sb = new StringBuilder();
    if (useExternalTexture) {
      sb.append("#extension GL_OES_EGL_image_external : require\n");
    }
    sb.append("uniform ").append(useExternalTexture ? "samplerExternalOES" : "sampler2D")
      .append(" sTexture; \n");
    sb.append("varying ").append(shortTexcoords ? "highp" : "mediump").append(" vec2 vTextureCoord; \n");
    if (useVertexColor) {
      sb.append("varying lowp vec4 vColor; \n");
    }
    if (useVertexAlpha) {
      sb.append("varying lowp float vAlpha; \n");
    }
    if (useColorTransform) {
      sb.append("uniform lowp mat4 uColorTransform; \n");
    }
    if (useBrightness) {
      sb.append("uniform lowp float uBrightness; \n");
    }
    sb.append("void main() { \n");
    // With vertex color and no extra stage, the texture supplies only coverage: the output is
    // vColor scaled by the texel's alpha. A texel with a = 0.5 halves every channel of vColor. The
    // vAlpha term in this branch could appear only if both vertex inputs were on, which the assert
    // rules out.
    if (useVertexColor && !useBrightness && !useColorTransform) {
      sb.append("  gl_FragColor = vColor * (texture2D(sTexture, vTextureCoord).a");
      if (useVertexAlpha) {
        sb.append(" * vAlpha");
      }
      sb.append("); \n");
    } else {
      if (useVertexColor) {
        // Vertex-colored paths use only the texel's alpha here too; the other paths take the full
        // texel.
        sb.append("  lowp vec4 color = vColor * texture2D(sTexture, vTextureCoord).a; \n");
      } else {
        sb.append("  lowp vec4 color = texture2D(sTexture, vTextureCoord); \n");
      }
      // Brightness scales rgb by uBrightness and, with vertex alpha, scales both rgb and a by
      // vAlpha. Example: uBrightness = 2, vAlpha = 0.5 and texel (0.2, 0.2, 0.2, 1) give (0.2,
      // 0.2, 0.2, 0.5).
      if (useBrightness) {
        sb.append("  gl_FragColor = vec4(color.rgb * (uBrightness");
        if (useVertexAlpha) {
          sb.append(" * vAlpha");
        }
        sb.append("), color.a");
        if (useVertexAlpha) {
          sb.append(" * vAlpha");
        }
        sb.append("); \n");
      } else if (useColorTransform) {
        // The color matrix is applied before vAlpha, so vAlpha scales all four transformed
        // channels.
        sb.append("  gl_FragColor = (uColorTransform * color)");
        if (useVertexAlpha) {
          sb.append(" * vAlpha");
        }
        sb.append("; \n");
      } else {
        sb.append("  gl_FragColor = color");
        if (useVertexAlpha) {
          sb.append(" * vAlpha");
        }
        sb.append("; \n");
      }
    }
    sb.append("}");
    return sb.toString();
  }

  /**
   * Starts a frame: records the canvas size for fillRect, zeroes the hidden and masked counters,
   * and tells the encoder which canvas to target. It runs before that frame's draws, so fillRect
   * sees the new size and fresh counters.
   */
  @Override public void setRenderFlags(int width, int height, int canvasId) {
    this.viewWidth = width;
    this.viewHeight = height;
    this.vertexCount = 0;
    this.indexCount = 0;
    encoder.beginFrame(canvasId);
  }

  /**
   * Hands every batch used since the last flush to the encoder in creation order and resets each
   * one so its slot can be reused. It then empties the pool and clears the program remembered in
   * lookupKey, since the batch that state described has just been reset.
   */
  public void flush() {
    int i = 0, count = this.batchCount;
    SpriteBatch[] batches = this.batches;
    GlCommandEncoder encoder = this.encoder;
    while (i < count) {
      SpriteBatch batch = batches[i];
      encoder.flushBatch(batch);
      // Each batch is reset only after flushBatch has been given it.
      batch.reset();
      i += 1;
    }
    this.batchCount = 0;
    this.lookupKey.program = null;
  }

  /**
   * setPosition floors the coordinates, while translateBy rounds them. x = −0.5 becomes −1 here
   * but 0 there (Math.round(−0.5f) is 0), and 2.7 becomes 2 here but 3 there.
   */
  @Override public void setPosition(DisplayEntry entry, float x, float y) {
    encoder.addBufferBinding(entry.getKey(), (int) Math.floor(x), (int) Math.floor(y));
  }

  @Override public void translateBy(DisplayEntry entry, float dx, float dy) {
    encoder.addArrayBinding(entry.getKey(), Math.round(dx), Math.round(dy));
  }

  /**
   * Forwards the new child to the encoder under the parent entry's key.
   */
  @Override public void setContent(DisplayEntry parentEntry, NativeDisplayList newChild) {
    encoder.addClipChain(parentEntry.getKey(), newChild);
  }

  @Override public void setZOrder(DisplayEntry entry, int zOrder) {
    encoder.addSyncPoint(entry.getKey(), zOrder);
  }

  /**
   * The anchor is floored the same way as setPosition.
   */
  @Override public void setAnchor(DisplayEntry entry, float px, float py) {
    encoder.addFramebufferBinding(entry.getKey(), (int) Math.floor(px), (int) Math.floor(py));
  }

  /**
   * applyTransform, applyFilter and applyState each hand their object to the encoder as a node
   * without converting it.
   */
  @Override public void applyTransform(DisplayItem newTransform) {
    encoder.addDrawNode(newTransform);
  }

  @Override public void applyFilter(AnimatedFloat newMask) {
    encoder.addLayerNode(newMask);
  }

  @Override public void applyState(RenderState newState) {
    encoder.addTransformNode(newState);
  }

  /**
   * Fills data for one quad in one of two forms. With no textures, no mask and no clipping by
   * state, it computes the four final vertices into data.colors and returns false. Otherwise it
   * stores the raw parameters in data.positions, writes a state key to data.indices and returns
   * true.
   */
  @Override public boolean drawGlyphs(
      BufferData data,
      float left, float top, float right, float bottom, float depth, float angle,
      RenderState state, DisplayItem item,
      float tlu, float tlv, float bru, float brv, AnimatedFloat mask,
      float alpha, ColorTransform transform, NativeDisplayList tex1, NativeDisplayList tex2) {
    // The per-vertex form needs no textures, no mask, and either no state or a state whose
    // isClippedBy(item) is false.
    boolean packColors = tex1 == null && tex2 == null && mask == null &&
      (state == null || !state.isClippedBy(item));
    if (packColors) {
      // Below full alpha the four texture values are multiplied by alpha; at alpha ≥ 1 they are
      // kept as given.
      if (alpha < 1.0f) {
        tlu *= alpha;
        tlv *= alpha;
        bru *= alpha;
        brv *= alpha;
      }
      // The transform maps x through the red scale and offset, y through green and depth through
      // blue; its alphaScale becomes the vertex alpha, which is 1 without a transform. Example:
      // left = 10, redScale = 2 and redOffset = 5 give 25.
      if (transform != null) {
        left = left * transform.redScale + transform.redOffset;
        right = right * transform.redScale + transform.redOffset;
        top = top * transform.greenScale + transform.greenOffset;
        bottom = bottom * transform.greenScale + transform.greenOffset;
        depth = depth * transform.blueScale + transform.blueOffset;
        alpha = transform.alphaScale;
      } else {
        alpha = 1.0f;
      }
      // Clipping happens in world space. The edges go through item's worldM00/worldM11 scale and
      // translation, are tested and clamped against state's bounds, then are mapped back with the
      // inverse scales.
      if (state != null) {
        if (item != null) {
          left = left * item.worldM00 + item.worldX; right = right * item.worldM00 + item.worldX;
          top = top * item.worldM11 + item.worldY; bottom = bottom * item.worldM11 + item.worldY;
        }
        // A quad wholly outside the bounds, including one that only touches an edge, is collapsed
        // to zero size at its top-left corner, so the vertex count is kept but nothing is drawn.
        // Example: with maxX = 100, a quad with left = 120 collapses.
        if (state.maxX <= left || state.maxY <= top || right <= state.minX || bottom <= state.minY) {
          bottom = top; right = left;
        } else {
          // A partly visible quad has each edge clamped: left = −20 and right = 50 with minX = 0
          // give left = 0 and right = 50.
          left = left < state.minX ? state.minX : left;
          right = state.maxX < right ? state.maxX : right;
          top = top < state.minY ? state.minY : top;
          bottom = state.maxY < bottom ? state.maxY : bottom;
        } if (item != null) {
          left = (left - item.worldX) * item.invWorldM00; right = (right - item.worldX) * item.invWorldM00;
          top = (top - item.worldY) * item.invWorldM11; bottom = (bottom - item.worldY) * item.invWorldM11;
        }
      }
      // The array is reallocated only when it is missing or has another length, so repeated calls
      // reuse it. It holds 36 floats: four vertices of nine each (x, y, depth, alpha, angle, then
      // the four texture values).
      if (data.colors == null || data.colors.length != 9 * 4)
        data.colors = new float[9 * 4];
      data.vertexCount = 4;
      int p = 0;
      // Vertices go in the order top-left, bottom-left, top-right, bottom-right, and each repeats
      // all four texture values.
      data.colors[p++] = left; data.colors[p++] = top; data.colors[p++] = depth;
      data.colors[p++] = alpha; data.colors[p++] = angle;
      data.colors[p++] = tlu; data.colors[p++] = tlv; data.colors[p++] = bru; data.colors[p++] = brv;
      data.colors[p++] = left; data.colors[p++] = bottom; data.colors[p++] = depth;
      data.colors[p++] = alpha; data.colors[p++] = angle;
      data.colors[p++] = tlu; data.colors[p++] = tlv; data.colors[p++] = bru; data.colors[p++] = brv;
      data.colors[p++] = right; data.colors[p++] = top; data.colors[p++] = depth;
      data.colors[p++] = alpha; data.colors[p++] = angle;
      data.colors[p++] = tlu; data.colors[p++] = tlv; data.colors[p++] = bru; data.colors[p++] = brv;
      data.colors[p++] = right; data.colors[p++] = bottom; data.colors[p++] = depth;
      data.colors[p++] = alpha; data.colors[p++] = angle;
      data.colors[p++] = tlu; data.colors[p++] = tlv; data.colors[p++] = bru; data.colors[p++] = brv;
      assert p == data.colors.length;
    } else {
      // The parameter form holds 11 floats (edges, depth, angle, texture rectangle, alpha), plus 7
      // transform values when a transform is given: 11 or 18.
      int size = 4 + 7;
      if (transform != null) {
        size += 7;
      }
      if (data.positions == null || data.positions.length != size)
        data.positions = new float[size];
      data.vertexCount = 4;
      // indexCount is set to 36, the float count of the per-vertex form.
      data.indexCount = 9 * 4;
      int p = 0;
      data.positions[p++] = left; data.positions[p++] = top;
      data.positions[p++] = right; data.positions[p++] = bottom;
      data.positions[p++] = depth; data.positions[p++] = angle;
      data.positions[p++] = tlu; data.positions[p++] = tlv;
      data.positions[p++] = bru; data.positions[p++] = brv;
      data.positions[p++] = alpha;
      if (transform != null) {
        data.positions[p++] = transform.redScale;
        data.positions[p++] = transform.greenScale;
        data.positions[p++] = transform.blueScale;
        data.positions[p++] = transform.redOffset;
        data.positions[p++] = transform.greenOffset;
        data.positions[p++] = transform.blueOffset;
        data.positions[p++] = transform.alphaScale;
      }
      assert p == data.positions.length;
      // buildStateKey encodes textures, mask, whether a transform is present, state and item. The
      // previous data.indices is passed in, and the result is stored back there.
      data.indices = GlCommandEncoder.buildStateKey(
        tex1, tex2, mask, transform != null, state, item, data.indices);
      return true;
    }
    return false;
  }

  /**
   * Uses the same two-form scheme as drawGlyphs for a single text line. It first places a
   * lineWidth × baselineY box in the rectangle according to align, and when clipping it trims the
   * texture coordinates along with the edges. pack selects four color floats per vertex instead of
   * one alpha.
   */
  @Override public boolean drawTextLine(
      BufferData data, float left, float top, float right, float bottom, float depth, float angle,
      float tlu, float tlv, float bru, float brv, Gravity align, float lineWidth, float baselineY,
      RenderState state, DisplayItem item, boolean pack, float r, float g, float b, float a,
      AnimatedFloat mask, float alpha, ColorTransform transform, NativeDisplayList tex1, NativeDisplayList tex2) {
    // The per-vertex form has four vertices of 11 floats (7 common plus r, g, b, a) or of 8 floats
    // (7 plus alpha): 44 or 32.
    int length = pack ? 4 * 11 : 4 * 8;
    boolean packColors = tex1 == null && tex2 == null &&
      mask == null && (state == null || !state.isClippedBy(item));
    if (packColors) {
      // The color channels are premultiplied by alpha only with pack and alpha below 1; without
      // pack, alpha is written separately into each vertex.
      if (pack && alpha < 1.0f) {
        r *= alpha; g *= alpha; b *= alpha; a *= alpha;
      }
      // The first switch sets the horizontal extent: the line is lineWidth wide and placed left,
      // centered or right. Example: CENTER with left = 0, right = 100 and lineWidth = 60 gives pad
      // = 20, left = 20 and right = 80. RESIZE keeps the rectangle.
      switch (align) {
      case LEFT: case TOP_LEFT: case BOTTOM_LEFT: {
        right = left + lineWidth;
      } break;
      case CENTER: case TOP: case BOTTOM: {
        float pad = (right - left - lineWidth) / 2;
        left = left + pad;
        right = left + lineWidth;
      } break;
      case RIGHT: case TOP_RIGHT: case BOTTOM_RIGHT: {
        left = right - lineWidth;
      } break;
      case RESIZE: {
      } break;
      // CONTAIN fits the whole line inside the rectangle, while COVER fills it. wider is true when
      // the line's aspect lineWidth/baselineY exceeds the rectangle's. Example: a 100 × 100
      // rectangle and a 200 × 50 line make wider true. CONTAIN then scales the height to
      // 50·100/200 = 25, with top 37.5 and bottom 62.5. COVER scales the width to 200·100/50 =
      // 400, with left −150 and right 250.
      case CONTAIN: case COVER: {
        boolean wider = (right - left) * baselineY < lineWidth * (bottom - top);
        if (wider == (align == Gravity.CONTAIN)) {
          baselineY = baselineY * (right - left) / lineWidth;
          float pad = (bottom - top - baselineY) / 2;
          top = top + pad;
          bottom = top + baselineY;
        } else {
          lineWidth = lineWidth * (bottom - top) / baselineY;
          float pad = (right - left - lineWidth) / 2;
          left = left + pad;
          right = left + lineWidth;
        }
      } break;
      default: assert false;
      }
      // The second switch sets the vertical extent, baselineY tall: centered for LEFT, RIGHT and
      // CENTER, and top- or bottom-aligned for the TOP and BOTTOM cases. RESIZE, CONTAIN and COVER
      // already have their height. Example: CENTER in a 0–100 rectangle with baselineY = 20 gives
      // top 40 and bottom 60.
      switch (align) {
      case LEFT: case RIGHT: case CENTER: {
        float pad = (bottom - top - baselineY) / 2;
        top = top + pad;
        bottom = top + baselineY;
      } break;
      case TOP_LEFT: case TOP_RIGHT: case TOP: {
        bottom = top + baselineY;
      } break;
      case BOTTOM_LEFT: case BOTTOM_RIGHT: case BOTTOM: {
        top = bottom - baselineY;
      } break;
      case RESIZE: case CONTAIN: case COVER: {
      } break;
      default: assert false;
      }
      float alphaScale;
      if (transform != null) {
        left = left * transform.redScale + transform.redOffset; right = right * transform.redScale + transform.redOffset;
        top = top * transform.greenScale + transform.greenOffset; bottom = bottom * transform.greenScale + transform.greenOffset;
        depth = depth * transform.blueScale + transform.blueOffset;
        alphaScale = transform.alphaScale;
      } else {
        alphaScale = 1.0f;
      }
      if (state != null) {
        if (item != null) {
          left = left * item.worldM00 + item.worldX; right = right * item.worldM00 + item.worldX;
          top = top * item.worldM11 + item.worldY; bottom = bottom * item.worldM11 + item.worldY;
        }
        // Clipping works as in drawGlyphs, but each trimmed edge moves its texture coordinate by
        // the same fraction. Example: left = −20, right = 80, minX = 0, tlu = 0 and bru = 1 give
        // pad = 0.2, so tlu = 0.2 and left = 0. The right side then uses the updated values: with
        // maxX = 60, pad = 20·0.8/80 = 0.2 and bru = 0.8, which is where x = 60 mapped originally.
        if (state.maxX <= left || state.maxY <= top || right <= state.minX || bottom <= state.minY) {
          bottom = top; right = left;
        } else {
          if (left < state.minX) {
            float pad = (state.minX - left) * (bru - tlu) / (right - left);
            tlu = tlu + pad;
            left = state.minX;
          }
          if (state.maxX < right) {
            float pad = (right - state.maxX) * (bru - tlu) / (right - left);
            bru = bru - pad;
            right = state.maxX;
          }
          if (top < state.minY) {
            float pad = (state.minY - top) * (brv - tlv) / (bottom - top);
            tlv = tlv + pad;
            top = state.minY;
          }
          if (state.maxY < bottom) {
            float pad = (bottom - state.maxY) * (brv - tlv) / (bottom - top);
            brv = brv - pad;
            bottom = state.maxY;
          }
        } if (item != null) {
          left = (left - item.worldX) * item.invWorldM00; right = (right - item.worldX) * item.invWorldM00;
          top = (top - item.worldY) * item.invWorldM11; bottom = (bottom - item.worldY) * item.invWorldM11;
        }
      }
      // Each vertex holds x, y, depth, alphaScale, angle, u and v, then r, g, b, a or alpha, in
      // the order top-left, bottom-left, top-right, bottom-right. data.capacity records the 4
      // vertices.
      if (data.extras == null || data.extras.length != length)
        data.extras = new float[length];
      data.capacity = 4;
      int p = 0;
      data.extras[p++] = left; data.extras[p++] = top; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = tlu; data.extras[p++] = tlv;
      if (pack) {
        data.extras[p++] = r; data.extras[p++] = g; data.extras[p++] = b; data.extras[p++] = a;
      } else {
        data.extras[p++] = alpha;
      }
      data.extras[p++] = left; data.extras[p++] = bottom; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = tlu; data.extras[p++] = brv;
      if (pack) {
        data.extras[p++] = r; data.extras[p++] = g; data.extras[p++] = b; data.extras[p++] = a;
      } else {
        data.extras[p++] = alpha;
      }
      data.extras[p++] = right; data.extras[p++] = top; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = bru; data.extras[p++] = tlv;
      if (pack) {
        data.extras[p++] = r; data.extras[p++] = g; data.extras[p++] = b; data.extras[p++] = a;
      } else {
        data.extras[p++] = alpha;
      }
      data.extras[p++] = right; data.extras[p++] = bottom; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = bru; data.extras[p++] = brv;
      if (pack) {
        data.extras[p++] = r; data.extras[p++] = g; data.extras[p++] = b; data.extras[p++] = a;
      } else {
        data.extras[p++] = alpha;
      }
      assert p == length;
    } else {
      // The parameter form stores the raw, unaligned inputs: 12 floats up to baselineY, 4 color
      // floats with pack, then alpha. That makes 13 or 17, plus 7 when a transform is given.
      int size = pack ? 17 : 13;
      if (transform != null) {
        size += 7;
      }
      if (data.weights == null || data.weights.length != size)
        data.weights = new float[size];
      data.capacity = 4;
      // data.offset records the length the per-vertex form would have had, 44 or 32.
      data.offset = length;
      int p = 0;
      data.weights[p++] = left; data.weights[p++] = top;
      data.weights[p++] = right; data.weights[p++] = bottom;
      data.weights[p++] = depth; data.weights[p++] = angle;
      data.weights[p++] = tlu; data.weights[p++] = tlv;
      data.weights[p++] = bru; data.weights[p++] = brv;
      data.weights[p++] = lineWidth; data.weights[p++] = baselineY;
      if (pack) {
        data.weights[p++] = r; data.weights[p++] = g; data.weights[p++] = b; data.weights[p++] = a;
      }
      data.weights[p++] = alpha;
      if (transform != null) {
        data.weights[p++] = transform.redScale;
        data.weights[p++] = transform.greenScale;
        data.weights[p++] = transform.blueScale;
        data.weights[p++] = transform.redOffset;
        data.weights[p++] = transform.greenOffset;
        data.weights[p++] = transform.blueOffset;
        data.weights[p++] = transform.alphaScale;
      }
      assert p == data.weights.length;
      // The key is built with the block flag false; drawTextBlock passes true.
      data.ids = GlCommandEncoder.buildGravityKey(
        tex1, align, tex2, mask, pack, false,
        transform != null, state, item, data.ids);
      return true;
    } return false;
  }

  /**
   * Nine-slice variant. The rectangle is split into a 3 × 3 grid whose borders keep their source
   * size, with fontWidth × fontSize as the source size and boxMin/boxMax as the inner rectangle's
   * fractions of it. The per-vertex form emits 16 vertices, the corners of the four corner cells,
   * which together are every grid point.
   */
  @Override public boolean drawTextBlock(
      BufferData data, float left, float top, float right, float bottom, float depth, float angle,
      float tlu, float tlv, float bru, float brv, Gravity align,
      float fontWidth, float fontSize,
      RenderState state, DisplayItem item, boolean pack, float r, float g, float b, float a,
      float boxMinU, float boxMinV, float boxMaxU, float boxMaxV, AnimatedFloat mask, float alpha,
      ColorTransform transform, NativeDisplayList tex1, NativeDisplayList tex2) {
    boolean packColors = tex1 == null && tex2 == null && mask == null &&
      (state == null || !state.isClippedBy(item));
    // The per-vertex form has 16 vertices of 11 or 8 floats: 176 or 128.
    int length = pack ? 16 * 11 : 16 * 8;
    if (packColors) {
      if (pack && alpha < 1.0f) {
        r *= alpha; g *= alpha; b *= alpha; a *= alpha;
      }
      // Only CONTAIN, COVER and RESIZE are handled; any other gravity fails the assert when
      // assertions are on and otherwise keeps the rectangle. The fitting matches drawTextLine's
      // CONTAIN/COVER case.
      switch (align) {
      case CONTAIN: case COVER: {
        boolean shrinkWider = (right - left) * fontSize < fontWidth * (bottom - top);
        if (shrinkWider == (align == Gravity.CONTAIN)) {
          float fitHeight = fontSize * (right - left) / fontWidth;
          float pad = (bottom - top - fitHeight) / 2;
          top = top + pad;
          bottom = top + fitHeight;
        } else {
          float fitWidth = fontWidth * (bottom - top) / fontSize;
          float pad = (right - left - fitWidth) / 2;
          left = left + pad;
          right = left + fitWidth;
        }
      } break;
      case RESIZE: {
      } break;
      default: assert false;
      }
      // The inner edges keep the source border widths. Example: left = 0, right = 100, fontWidth =
      // 40, boxMinU = 0.25 and boxMaxU = 0.75 give innerLeft = 10 and innerRight = 90.
      float innerLeft = left + boxMinU * fontWidth;
      float innerRight = right - (1 - boxMaxU) * fontWidth;
      float innerTop = top + boxMinV * fontSize;
      float innerBottom = bottom - (1 - boxMaxV) * fontSize;
      // When the rectangle is narrower than both borders together, the inner edges would cross, so
      // one split point is placed at the ratio of the two borders. With right = 15 in the example
      // above, innerLeft 10 exceeds innerRight 5, so both become 15·0.25/0.5 = 7.5 and the center
      // column has zero width.
      if (innerRight < innerLeft) {
        innerLeft = left + (right - left) * boxMinU / (1 - boxMaxU + boxMinU);
        innerRight = innerLeft;
      } if (innerBottom < innerTop) {
        innerTop = top + (bottom - top) * boxMinV / (1 - boxMaxV + boxMinV);
        innerBottom = innerTop;
      }
      // The inner texture coordinates split the texture rectangle at the same fractions: tlu = 0,
      // bru = 1 and boxMinU = 0.25 give innerTlu = 0.25.
      float innerTlu = tlu + boxMinU * (bru - tlu);
      float innerTlv = tlv + boxMinV * (brv - tlv);
      float innerBru = tlu + boxMaxU * (bru - tlu);
      float innerBrv = tlv + boxMaxV * (brv - tlv);
      float alphaScale;
      // The inner edges go through the transform and the item mapping too, so all four lines per
      // axis are in the same space when clipped.
      if (transform != null) {
        left = left * transform.redScale + transform.redOffset; right = right * transform.redScale + transform.redOffset;
        top = top * transform.greenScale + transform.greenOffset; bottom = bottom * transform.greenScale + transform.greenOffset;
        innerLeft = innerLeft * transform.redScale + transform.redOffset; innerRight = innerRight * transform.redScale + transform.redOffset;
        innerTop = innerTop * transform.greenScale + transform.greenOffset; innerBottom = innerBottom * transform.greenScale + transform.greenOffset;
        depth = depth * transform.blueScale + transform.blueOffset;
        alphaScale = transform.alphaScale;
      } else {
        alphaScale = 1.0f;
      }
      if (state != null) {
        if (item != null) {
          left = left * item.worldM00 + item.worldX; right = right * item.worldM00 + item.worldX;
          top = top * item.worldM11 + item.worldY; bottom = bottom * item.worldM11 + item.worldY;
          innerLeft = innerLeft * item.worldM00 + item.worldX; innerRight = innerRight * item.worldM00 + item.worldX;
          innerTop = innerTop * item.worldM11 + item.worldY; innerBottom = innerBottom * item.worldM11 + item.worldY;
        }
        // When the block is wholly outside, all eight edges collapse to the top-left corner.
        if (state.maxX <= left || state.maxY <= top || right <= state.minX || bottom <= state.minY) {
          innerBottom = top; innerTop = top; innerRight = left; innerLeft = left;
          bottom = top; right = left;
        } else {
          // Per axis, the clip line can fall past the center, inside the center, or in the near
          // border, and only the texture coordinate of the column it lands in is moved. Example:
          // innerLeft = 10, innerRight = 90, innerTlu = 0.25, innerBru = 0.75 and minX = 30 hit
          // the second case. Then pad = 20·0.5/80 = 0.125, innerTlu becomes 0.375, and left and
          // innerLeft move to 30.
          if (innerRight < state.minX) {
            float pad = (state.minX - innerRight) * (bru - innerBru) / (right - innerRight);
            innerBru = innerBru + pad;
            left = innerLeft = innerRight = state.minX;
          } else if (innerLeft < state.minX) {
            float pad = (state.minX - innerLeft) * (innerBru - innerTlu) / (innerRight - innerLeft);
            innerTlu = innerTlu + pad;
            left = innerLeft = state.minX;
          } else if (left < state.minX) {
            float pad = (state.minX - left) * (innerTlu - tlu) / (innerLeft - left);
            tlu = tlu + pad;
            left = state.minX;
          } if (state.maxX < innerLeft) {
            float pad = (innerLeft - state.maxX) * (innerTlu - tlu) / (innerLeft - left);
            innerTlu = innerTlu - pad;
            innerLeft = innerRight = right = state.maxX;
          } else if (state.maxX < innerRight) {
            float pad = (innerRight - state.maxX) * (innerBru - innerTlu) / (innerRight - innerLeft);
            innerBru = innerBru - pad;
            innerRight = right = state.maxX;
          } else if (state.maxX < right) {
            float pad = (right- state.maxX) * (bru - innerBru) / (right - innerRight);
            bru = bru - pad;
            right = state.maxX;
          } if (innerBottom < state.minY) {
            float pad = (state.minY - innerBottom) * (brv - innerBrv) / (bottom - innerBottom);
            innerBrv = innerBrv + pad;
            top = innerTop = innerBottom = state.minY;
          } else if (innerTop < state.minY) {
            float pad = (state.minY - innerTop) * (innerBrv - innerTlv) / (innerBottom - innerTop);
            innerTlv = innerTlv + pad;
            top = innerTop = state.minY;
          } else if (top < state.minY) {
            float pad = (state.minY - top) * (innerTlv - tlv) / (innerTop - top);
            tlv = tlv + pad;
            top = state.minY;
          } if (state.maxY < innerTop) {
            float pad = (innerTop - state.maxY) * (innerTlv - tlv) / (innerTop - top);
            innerTlv = innerTlv - pad;
            innerTop = innerBottom = bottom = state.maxY;
          } else if (state.maxY < innerBottom) {
            float pad = (innerBottom - state.maxY) * (innerBrv - innerTlv) / (innerBottom - innerTop);
            innerBrv = innerBrv - pad;
            innerBottom = bottom = state.maxY;
          } else if (state.maxY < bottom) {
            float pad = (bottom - state.maxY) * (brv - innerBrv) / (bottom - innerBottom);
            brv = brv - pad;
            bottom = state.maxY;
          }
        } if (item != null) {
          left = (left - item.worldX) * item.invWorldM00; right = (right - item.worldX) * item.invWorldM00;
          top = (top - item.worldY) * item.invWorldM11; bottom = (bottom - item.worldY) * item.invWorldM11;
          innerLeft = (innerLeft - item.worldX) * item.invWorldM00; innerRight = (innerRight - item.worldX) * item.invWorldM00;
          innerTop = (innerTop - item.worldY) * item.invWorldM11; innerBottom = (innerBottom - item.worldY) * item.invWorldM11;
        }
      }
      // The 16 vertices are written in four groups, one per corner cell (top-left, bottom-left,
      // top-right, bottom-right), each group in that same corner order. Color slots are skipped
      // with p += q and filled in afterwards.
      if (data.extras == null || data.extras.length != length)
        data.extras = new float[length];
      data.capacity = 4 * 4;
      // q is the number of color floats per vertex, 4 with pack and 1 without, giving a stride of
      // 7 + q.
      int q = pack ? 4 : 1, p = 0;
      data.extras[p++] = left; data.extras[p++] = top; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = tlu; data.extras[p++] = tlv; p += q;
      data.extras[p++] = left; data.extras[p++] = innerTop; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = tlu; data.extras[p++] = innerTlv; p += q;
      data.extras[p++] = innerLeft; data.extras[p++] = top; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = innerTlu; data.extras[p++] = tlv; p += q;
      data.extras[p++] = innerLeft; data.extras[p++] = innerTop; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = innerTlu; data.extras[p++] = innerTlv; p += q;

      data.extras[p++] = left; data.extras[p++] = innerBottom; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = tlu; data.extras[p++] = innerBrv; p += q;
      data.extras[p++] = left; data.extras[p++] = bottom; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = tlu; data.extras[p++] = brv; p += q;
      data.extras[p++] = innerLeft; data.extras[p++] = innerBottom; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = innerTlu; data.extras[p++] = innerBrv; p += q;
      data.extras[p++] = innerLeft; data.extras[p++] = bottom; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = innerTlu; data.extras[p++] = brv; p += q;

      data.extras[p++] = innerRight; data.extras[p++] = top; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = innerBru; data.extras[p++] = tlv; p += q;
      data.extras[p++] = innerRight; data.extras[p++] = innerTop; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = innerBru; data.extras[p++] = innerTlv; p += q;
      data.extras[p++] = right; data.extras[p++] = top; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = bru; data.extras[p++] = tlv; p += q;
      data.extras[p++] = right; data.extras[p++] = innerTop; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = bru; data.extras[p++] = innerTlv; p += q;

      data.extras[p++] = innerRight; data.extras[p++] = innerBottom; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = innerBru; data.extras[p++] = innerBrv; p += q;
      data.extras[p++] = innerRight; data.extras[p++] = bottom; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = innerBru; data.extras[p++] = brv; p += q;
      data.extras[p++] = right; data.extras[p++] = innerBottom; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = bru; data.extras[p++] = innerBrv; p += q;
      data.extras[p++] = right; data.extras[p++] = bottom; data.extras[p++] = depth;
      data.extras[p++] = alphaScale; data.extras[p++] = angle;
      data.extras[p++] = bru; data.extras[p++] = brv; p += q;
      assert p == length;
      // Fills the skipped slots: start at offset 7, write q values, then jump 7 more. With pack, p
      // goes 7 → 11 → 18, which is the next vertex's offset 7 under an 11-float stride.
      if (pack) {
        p = 7;
        for (int i = 0; i < 16; i++) {
          data.extras[p++] = r; data.extras[p++] = g; data.extras[p++] = b; data.extras[p++] = a;
          p += 7;
        }
      } else {
        p = 7;
        for (int i = 0; i < 16; i++) {
          data.extras[p++] = alpha;
          p += 7;
        }
      }
    } else {
      // The parameter form holds the 12 line floats, 4 color floats with pack, the four box
      // fractions and alpha: 17 or 21, plus 7 transform floats.
      int size = pack ? 21 : 17;
      if (transform != null) {
        size += 7;
      }
      if (data.weights == null || data.weights.length != size)
        data.weights = new float[size];
      data.capacity = 4 * 4;
      data.offset = length;
      int p = 0;
      data.weights[p++] = left; data.weights[p++] = top;
      data.weights[p++] = right; data.weights[p++] = bottom;
      data.weights[p++] = depth; data.weights[p++] = angle;
      data.weights[p++] = tlu; data.weights[p++] = tlv;
      data.weights[p++] = bru; data.weights[p++] = brv;
      data.weights[p++] = fontWidth; data.weights[p++] = fontSize;
      if (pack) {
        data.weights[p++] = r; data.weights[p++] = g; data.weights[p++] = b; data.weights[p++] = a;
      }
      data.weights[p++] = boxMinU; data.weights[p++] = boxMinV;
      data.weights[p++] = boxMaxU; data.weights[p++] = boxMaxV;
      data.weights[p++] = alpha;
      if (transform != null) {
        data.weights[p++] = transform.redScale;
        data.weights[p++] = transform.greenScale;
        data.weights[p++] = transform.blueScale;
        data.weights[p++] = transform.redOffset;
        data.weights[p++] = transform.greenOffset;
        data.weights[p++] = transform.blueOffset;
        data.weights[p++] = transform.alphaScale;
      }
      assert p == data.weights.length;
      data.ids = GlCommandEncoder.buildGravityKey(
        tex1, align, tex2, mask, pack, true,
        transform != null, state, item, data.ids);
      return true;
    } return false;
  }

  /**
   * When hide is true, adds the lengths of data.indices and data.positions, the parameter-form
   * arrays drawGlyphs writes, to the counters that fillRect passes on.
   */
  @Override public void setHidden(BufferData data, boolean hide) {
    if (hide) {
      vertexCount += data.indices.length;
      indexCount += data.positions.length;
    }
  }

  /**
   * When setFirst is true, does the same with ids and weights from the text draws' parameter form.
   */
  @Override public void setMasked(BufferData data, boolean setFirst) {
    if (setFirst) {
      vertexCount += data.ids.length;
      indexCount += data.weights.length;
    }
  }

  /**
   * Adds a rectangle using the current canvas size and both running counters, so the result
   * depends on the setHidden and setMasked calls made since setRenderFlags.
   */
  @Override public void fillRect(float minX, float minY, float maxX, float maxY, NativeDisplayList tex1) {
    encoder.addQuad(viewWidth, viewHeight, vertexCount, indexCount, minX, minY, maxX, maxY, tex1);
  }

  /**
   * Appends untextured data to a batch. A parentItem selects the color-transform program;
   * otherwise a mask selects brightness; otherwise plain is used. The batch has texture 0, is not
   * external and has no sample transform. packColors true appends positions and indices as a mesh;
   * false appends the colors array as vertices.
   */
  @Override public void drawSublayer(
      BufferData data, DisplayItem item, DisplayItem parentItem,
      AnimatedFloat mask, boolean packColors) {
    ShaderProgram program = parentItem != null ? colorTransformProgram :
      mask != null ? brightnessProgram : plainProgram;
    SpriteBatch batch = findBatch(program, 0, false, null, item, parentItem, mask);
    if (packColors) {
      batch.appendMesh(data.positions, data.vertexCount, data.indexCount, data.indices);
    } else {
      batch.appendVertices(data.colors, data.vertexCount);
    }
  }

  /**
   * Appends textured data. The layer's clip region supplies the texture id, the external flag and
   * the sample transform; without one, nothing is drawn.
   */
  @Override public void drawLayer(
      BufferData data, RefCountedObject layer,
      DisplayItem item, DisplayItem parentItem, AnimatedFloat mask,
      boolean pack, boolean useExternalTexture, boolean packTexcoord, boolean shortTexcoords) {
    Drawable2 parent = (Drawable2) layer.getClipRegion();
    if (parent != null) {
      // The flags go to computeProgramIndex in its parameter order. parent.isExternal() gives
      // 0x10, pack 0x08, useExternalTexture 0x04, a parentItem 0x02, a mask without a parentItem
      // 0x01, and shortTexcoords 0x20, so parentItem takes precedence over mask as in
      // drawSublayer.
      ShaderProgram program = programs[computeProgramIndex(
        parent.isExternal(), pack, useExternalTexture,
        parentItem != null, parentItem == null && mask != null, shortTexcoords)];
      SpriteBatch batch = findBatch(
        program, parent.getTextureId(), parent.isExternal(), parent.getTransform(), item, parentItem, mask);
      // packTexcoord selects the parameter arrays the text draws write (weights, capacity, offset,
      // ids); otherwise the per-vertex extras array is appended with capacity vertices.
      if (packTexcoord) {
        batch.appendMesh(data.weights, data.capacity, data.offset, data.ids);
      } else {
        batch.appendVertices(data.extras, data.capacity);
      }
    }
  }

  /**
   * Returns the batch for a draw state. When update reports no change, the most recent batch
   * continues, so consecutive draws with equal state share one batch. Otherwise, outside the
   * cached path a new slot is always taken. On the cached path, an earlier batch with an equal
   * state is reused even if others came after it, and only a miss takes a new slot.
   */
  private SpriteBatch findBatch(
      ShaderProgram program, int textureId, boolean external, float[] transform,
      DisplayItem item, DisplayItem parentItem, AnimatedFloat mask) {
    SpriteBatch batch;
    if (!lookupKey.update(program, textureId, external, transform, item, parentItem, mask)) {
      batch = batches[batchCount-1];
    } else if (!active || !cacheable) {
      batch = createBatch(program, textureId, external, transform, item, parentItem, mask);
    } else {
      batch = batchCache.get(lookupKey);
      if (batch == null) {
        batch = createBatch(program, textureId, external, transform, item, parentItem, mask);
      }
    } return batch;
  }

  /**
   * Takes the next pool slot. When all 1024 are in use, it first flushes, which sends them to the
   * encoder and sets batchCount to 0, so slot 0 is reused. A slot's SpriteBatch is created once
   * and registered in batchCache, then only re-keyed in place through its state.
   */
  private SpriteBatch createBatch(
      ShaderProgram program, int textureId, boolean external, float[] transform,
      DisplayItem item, DisplayItem parentItem, AnimatedFloat mask) {
    if (batches.length == batchCount) {
      flush();
    }
    SpriteBatch batch = batches[batchCount];
    if (batch == null) {
      batch = batches[batchCount] = new SpriteBatch(
        program, textureId, external, transform, item, parentItem, mask);
      batchCache.put(batch.state, batch);
    } else {
      batch.state.update(
        program, textureId, external, transform, item, parentItem, mask);
    } batchCount += 1;
    return batch;
  }

  /**
   * Starts the opaque pass: pending batches are flushed before blending is switched off and depth
   * writes on, so earlier draws are not affected. active then enables the cached-batch path.
   */
  @Override public void commit() {
    flush();
    this.encoder.flush();
    this.active = true;
  }

  /**
   * Ends the pass opened by commit: batches are flushed under the current encoder state before
   * setBlendFunc runs, and the cached path is turned off.
   */
  @Override public void end() {
    flush();
    this.encoder.setBlendFunc();
    this.active = false;
  }

  /**
   * Ends the frame: queued batches are handed to the encoder before it submits the frame.
   */
  @Override public void reset() {
    flush();
    this.encoder.flushFrame();
  }
}
