/*
 * Uploads Android bitmaps into OpenGL ES 2.0 textures, using a native helper created in the
 * constructor. The constructor reads driver capabilities, creates the native state, optionally
 * builds a shader program whose handles go to every native upload, and fills a pool of texture
 * names. upload picks a GL format and type from the bitmap config, sets filtering, allocates
 * storage, lets native code fill the pixels and optionally builds mipmaps. When there is no bitmap
 * it falls back to an 8x8 checker placeholder. The listener's onBegin and onEnd bracket each
 * upload, and release frees the native state, the program and the names still pooled.
 */
package com.lanrotro.appfront.graphics;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.opengl.GLES20;

import com.lanrotro.appfront.Lifecycle;
import com.lanrotro.appfront.layer.displaylist.EntryManager;

import java.nio.ByteBuffer;

public class AndroidTextureUploader extends EntryManager {

    /**
     * Chooses trilinear rather than nearest-mipmap minification, and only matters when mipmaps are
     * built.
     */
    private boolean highQuality;
    /**
     * When true, each upload ends with glFlush; UploaderCallback passes true, ContextInitTask
     * passes false.
     */
    private boolean needsFlush;
    private boolean disableMipmap;
    /**
     * Read from the extension string; mipmaps are built only when this is true.
     */
    private boolean npotSupported;
    /**
     * Set when the renderer string starts with ANGLE or VideoCore; it switches the ARGB_8888
     * internal format to the constant noted in upload.
     */
    private boolean workaroundDriver;

    /**
     * Never null, because setListener maps null back to NO_OP, so calls to onBegin and onEnd need
     * no null check.
     */
    private Lifecycle listener = Lifecycle.NO_OP;

    /**
     * Opaque native state from initialize; zero after release.
     */
    private long nativeHandle;
    /**
     * Zero unless gralloc was requested; otherwise the linked program, passed to every native
     * upload together with the four locations below.
     */
    private int programId;

    private int sourceUniform;
    private int destinationUniform;
    private int textureUniform;
    private int positionAttrib;

    /**
     * Stack of pre-generated texture names: entries 0 to textureCount - 1 are available, and
     * takePooledTexture pops from the top.
     */
    private int[] texturePool = new int[64];
    private int textureCount;

    static {
        // Runs when the class loads, so the natives are registered before any constructor calls
        // initialize.
        initNatives();
    }

    /**
     * Must run on a thread with a current GL context, because it queries GL strings and generates
     * names. Throws IllegalStateException if the native side returns a zero handle or a GL error
     * is pending at the end.
     */
    public AndroidTextureUploader(boolean quality, boolean needsFlush, boolean disableMipmap,
                                  boolean gralloc) {

        this.highQuality = quality;
        this.needsFlush = needsFlush;
        this.disableMipmap = disableMipmap;
        this.npotSupported = GLES20.glGetString(GLES20.GL_EXTENSIONS).contains(
                "GL_OES_texture_npot");

        String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
        workaroundDriver = renderer.startsWith("ANGLE") || renderer.startsWith("VideoCore");

        nativeHandle = initialize(gralloc);
        if (nativeHandle == 0) {
            throw new IllegalStateException();
        }

        // The program maps aPosition from the unit square to clip space as 2x - 1, so (0,0) lands
        // at (-1,-1) and (1,1) at (1,1). It scales the texture coordinate by uSource.
        if (gralloc) {
            programId = linkProgram(compileShader(GLES20.GL_VERTEX_SHADER,
                    "uniform mediump vec2 uSource; \n" +
                            "uniform mediump vec2 uDestination; \n" +
                            "attribute lowp vec2 aPosition; \n" +
                            "varying mediump vec2 vTextureCoord; \n" +
                            "void main() { \n" +
                            "  gl_Position = vec4(aPosition * 2.0 - 1.0, 0.0, 1.0); \n" +
                            "  vTextureCoord = uSource * aPosition; \n" +
                            "}"
            ), compileShader(GLES20.GL_FRAGMENT_SHADER,
                    "uniform sampler2D sTexture; \n" +
                            "varying mediump vec2 vTextureCoord; \n" +
                            "void main() { \n" +
                            "  gl_FragColor = texture2D(sTexture, vTextureCoord);" +
                            "}"
            ));
            // Fails fast if compiling or linking left a GL error, before the locations are
            // queried.
            checkGlError();
            sourceUniform = GLES20.glGetUniformLocation(programId, "uSource");
            destinationUniform = GLES20.glGetUniformLocation(programId, "uDestination");
            textureUniform = GLES20.glGetUniformLocation(programId, "sTexture");
            positionAttrib = GLES20.glGetAttribLocation(programId, "aPosition");
            checkGlError();
        }

        // Starts with a full pool of 64 names, so early uploads do not call glGenTextures.
        refillPool();

        checkGlError();
    }

    /**
     * Returns a compiled shader handle, or throws with the GL error, the info log and the source
     * text, so a driver-specific compile failure can be read directly from the exception.
     */
    private static int compileShader(int type, String source) {
        int handle = GLES20.glCreateShader(type);
        if (handle == 0) {
            throw new IllegalStateException("glCreateShader failed (" + GLES20.glGetError() + ")\n" + source);
        }
        GLES20.glShaderSource(handle, source);
        GLES20.glCompileShader(handle);
        int[] status = new int[1];
        GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            int error = GLES20.glGetError();
            String info = GLES20.glGetShaderInfoLog(handle);
            throw new IllegalStateException("glCompileShader failed (" + error + ") / " + info + "\n" + source);
        }
        return handle;
    }

    /**
     * Links the two shaders and marks them for deletion right away. GL keeps attached shaders
     * alive until their program is deleted, so the program stays usable. Throws with the info log
     * if linking fails.
     */
    private static int linkProgram(int vertexShader, int fragmentShader) {
        int handle = GLES20.glCreateProgram();
        GLES20.glAttachShader(handle, vertexShader);
        GLES20.glAttachShader(handle, fragmentShader);
        GLES20.glLinkProgram(handle);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(handle, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            int error = GLES20.glGetError();
            String info = GLES20.glGetProgramInfoLog(handle);
            throw new IllegalStateException("glLinkProgram failed (" + error + ") / " + info);
        }
        return handle;
    }

    /**
     * Frees the native state first, then the program and the pooled names. Textures already handed
     * out are no longer in the pool; they are freed through deleteTexture.
     */
    public void release() {
        assert checkAccess();
        uninitialize(nativeHandle);
        nativeHandle = 0;

        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
        }
        // Only the first textureCount entries are live names; the slots above them were handed
        // out.
        GLES20.glDeleteTextures(textureCount, texturePool, 0);
        textureCount = 0;
    }

    /**
     * Pops a name, refilling the whole pool first when it is empty. With textureCount 0, the
     * refill raises it to 64, this call returns slot 63 and leaves 63.
     */
    private int takePooledTexture() {
        if (textureCount == 0) {
            refillPool();
        }
        return texturePool[--textureCount];
    }

    public void setListener(Lifecycle listener) {
        assert checkAccess();
        this.listener = (listener != null ? listener : Lifecycle.NO_OP);
    }

    /**
     * Only wraps the source in a GlTexture tied to this uploader; no GL work happens here.
     */
    public GlTexture createUploadTask(TextureSource source) {
        return new GlTexture(this, source);
    }

    /**
     * Deletes a name that upload returned; the name does not go back to the pool.
     */
    public void deleteTexture(int handle) {
        GLES20.glDeleteTextures(1, new int[]{handle}, 0);
    }

    /**
     * Returns a GL texture name: a real upload when the request has a bitmap, otherwise the
     * checker placeholder. It expects no pending GL error on entry. When a bitmap exists,
     * request.release2 runs before the method returns or throws.
     */
    public int upload(TextureSource request) {
        assert checkAccess();
        assert GLES20.glGetError() == GLES20.GL_NO_ERROR;

        int texture;
        Bitmap bitmap = request.getBitmap();
        if (bitmap != null) {
            Bitmap copy = null;
            try {
                int internalFormat;
                int dataType;

                // The switch below needs a config, so a config-less bitmap's pixels are copied
                // into a new ARGB_8888 bitmap. That copy is recycled in the outer finally.
                if (bitmap.getConfig() == null) {
                    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                    bitmap.getPixels(pixels, 0,
                            bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    copy = bitmap = Bitmap.createBitmap(pixels,
                            bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                }

                // Maps each of the four handled configs to a matching GL format and type; any
                // other config throws.
                switch (bitmap.getConfig()) {
                    case ARGB_8888:
                        // 0x80E1 is GL_BGRA_EXT
                        internalFormat = (workaroundDriver ? 0x80E1 : GLES20.GL_RGBA);
                        dataType = GLES20.GL_UNSIGNED_BYTE;
                        break;
                    case ARGB_4444:
                        internalFormat = GLES20.GL_RGBA;
                        dataType = GLES20.GL_UNSIGNED_SHORT_4_4_4_4;
                        break;
                    case ALPHA_8:
                        internalFormat = GLES20.GL_ALPHA;
                        dataType = GLES20.GL_UNSIGNED_BYTE;
                        break;
                    case RGB_565:
                        internalFormat = GLES20.GL_RGB;
                        dataType = GLES20.GL_UNSIGNED_SHORT_5_6_5;
                        break;
                    default:
                        throw new IllegalStateException();
                }

                // A size of zero means the config and type disagree, and such a request gets the
                // placeholder instead.
                if (bytesPerPixel(bitmap.getConfig(), internalFormat, dataType) == 0) {
                    return createPlaceholderTexture();
                }

                listener.onBegin();
                try {
                    texture = takePooledTexture();
                    int rgbaWidth = bitmap.getWidth();
                    int rgbaHeight = bitmap.getHeight();
                    // An empty bitmap gets a fresh name with no storage and no parameters set;
                    // onEnd still runs through the finally.
                    if (rgbaWidth == 0 || rgbaHeight == 0) {
                        return texture;
                    }

                    try {
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                        assert GLES20.glGetError() == GLES20.GL_NO_ERROR;
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                        // Mipmaps need all three conditions. With mipmaps on, highQuality true
                        // gives LINEAR_MIPMAP_LINEAR and false gives LINEAR_MIPMAP_NEAREST;
                        // without mipmaps the filter is plain LINEAR.
                        boolean mipmap = (!disableMipmap && npotSupported && request.isMipmapAllowed());
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, (mipmap ? (highQuality ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR_MIPMAP_NEAREST) : GLES20.GL_LINEAR));
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                        assert GLES20.glGetError() == GLES20.GL_NO_ERROR;
                        // Allocates level 0 with no data; the native call below fills in the
                        // pixels. Mipmap generation has to come after that call so it works from
                        // the real content.
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, rgbaWidth, rgbaHeight, 0, internalFormat, dataType, null);
                        assert GLES20.glGetError() == GLES20.GL_NO_ERROR;

                        nativeUpload(bitmap, texture, internalFormat, dataType);

                        assert GLES20.glGetError() == GLES20.GL_NO_ERROR;
                        if (mipmap) {
                            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                            assert GLES20.glGetError() == GLES20.GL_NO_ERROR;
                        }
                        if (needsFlush) {
                            GLES20.glFlush();
                            assert GLES20.glGetError() == GLES20.GL_NO_ERROR;
                        }
                    } catch (Throwable error) {
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                        if (texture != 0) {
                            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                        }
                        assert GLES20.glGetError() == GLES20.GL_NO_ERROR;
                        throw error;
                    }
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                    assert GLES20.glGetError() == GLES20.GL_NO_ERROR;
                } finally {
                    listener.onEnd();
                }
                return texture;
            } finally {
                // The nested finally makes release2 run even if recycling the copy throws.
                try {
                    if (copy != null) {
                        copy.recycle();
                    }
                } finally {
                    request.release2();
                }
            }
        } else {
            return createPlaceholderTexture();
        }
    }

    /**
     * Builds an 8x8 single-channel texture of two alternating values with nearest filtering, so
     * each texel stays sharp. delaySwap stays true until the upload succeeds; if anything throws
     * before that, the finally deletes the name.
     */
    private int createPlaceholderTexture() {
        listener.onBegin();
        try {
            int texture = takePooledTexture();
            boolean delaySwap = true;
            try {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                assert GLES20.glGetError() == GLES20.GL_NO_ERROR;
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                assert GLES20.glGetError() == GLES20.GL_NO_ERROR;
                int width = 8;
                int height = 8;
                int internalFormat = GLES20.GL_LUMINANCE;
                byte[] pixels = new byte[width * height];
                // Each pass fills a 2x2 block, giving (x, y) and (x+1, y+1) one value and the
                // other diagonal the other. For x = 2 and y = 0 it writes indices 2, 3, 10 and 11.
                for (int y = 0; y < height; y += 2) {
                    for (int x = 0; x < width; x += 2) {
                        pixels[(y + 0) * width + x + 0] = (byte) 0xCF;
                        pixels[(y + 0) * width + x + 1] = (byte) 0x9F;
                        pixels[(y + 1) * width + x + 0] = (byte) 0x9F;
                        pixels[(y + 1) * width + x + 1] = (byte) 0xCF;
                    }
                }
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, internalFormat, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(pixels));
                assert GLES20.glGetError() == GLES20.GL_NO_ERROR;
                delaySwap = false;
                return texture;
            } finally {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                if (delaySwap && texture != 0) {
                    GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                }
                assert GLES20.glGetError() == GLES20.GL_NO_ERROR;
            }
        } finally {
            listener.onEnd();
        }
    }

    /**
     * Returns bytes per texel for a config and GL type pair, or 0 when they do not match; the
     * format argument is not consulted. For example, ARGB_8888 with UNSIGNED_BYTE gives 4, RGB_565
     * with UNSIGNED_SHORT_5_6_5 gives 2, and ALPHA_8 with a short type gives 0.
     */
    static int bytesPerPixel(Bitmap.Config config, int format, int type) {
        if (config == Bitmap.Config.ARGB_8888) {
            if (type == GLES20.GL_UNSIGNED_BYTE) {
                return 4;
            }
        } else if (config == Bitmap.Config.ALPHA_8) {
            if (type == GLES20.GL_UNSIGNED_BYTE) {
                return 1;
            }
        } else if (config == Bitmap.Config.ARGB_4444 || config == Bitmap.Config.RGB_565) {
            switch (type) {
                case GLES20.GL_UNSIGNED_SHORT_4_4_4_4:
                case GLES20.GL_UNSIGNED_SHORT_5_6_5:
                    return 2;
            }
        }
        return 0;
    }

    /**
     * Generates names only for the empty slots from textureCount to the end, so names still pooled
     * are kept. With 10 names left, it asks glGenTextures for 54 names starting at index 10.
     */
    private void refillPool() {
        int count = (texturePool.length - textureCount);
        if (count > 0) {
            GLES20.glGenTextures(count, texturePool, textureCount);
            assert GLES20.glGetError() == GLES20.GL_NO_ERROR;
            textureCount = texturePool.length;
        }
    }

    /**
     * Turns any pending GL error into an IllegalStateException that shows the code in hex.
     */
    private static void checkGlError() {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new IllegalStateException("glGetError: " + Integer.toHexString(error));
        }
    }

    private native static void registerNatives();

    private native static long initialize(boolean gralloc);

    private native static void uninitialize(long nativeHandle);

    /**
     * Passes the native state, the program and its locations; all of these program values stay
     * zero when gralloc was off.
     */
    private int nativeUpload(Bitmap image, int texture,
								   int format, int type) {
        return uploadTexture(nativeHandle, image, texture, format, type, programId,
                sourceUniform, destinationUniform, textureUniform, positionAttrib);
    }

    private native static int uploadTexture(long nativeHandle, Bitmap image,
            int texture, int format, int type, int programId, int sourceUniform,
            int orientationUniform, int textureUniform, int positionAttribute);

    /**
     * A failure to link the natives is ignored silently. Any other failure, such as a missing
     * clinit method, is printed and swallowed, so class loading still continues.
     */
    public static void initNatives() {
        try {
            // Registers the natives, then invokes the public "clinit" methods of Matrix and Typeface.
            registerNatives();

            Matrix.class.getMethod("clinit").invoke(null);
            Typeface.class.getMethod("clinit").invoke(null);

        } catch (UnsatisfiedLinkError ignore) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
