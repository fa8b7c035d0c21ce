/*
 * Encodes one rendering frame, plus any pending object-creation work, into flat int and float
 * arrays that a native backend consumes. Object creation (shaders, programs, name lookups and
 * handle bindings) goes into wordBuffer, which survives across frames and is handed over through
 * setIndices only in flushFrame; per-frame commands go into intBuffer and floatBuffer. A frame
 * runs beginFrame, then addQuad to reserve a region at the front for batch index and vertex data,
 * then the add*Node methods and flushBatch in any interleaving, and finally flushFrame, which
 * checks that the reserved region was filled exactly and submits everything. Tree nodes are
 * stamped with the frame id and numbered from per-frame counters, and parents are encoded before
 * children so each record can name its parent's number. flushBatch leaves out program, uniform,
 * texture and buffer commands whose values match what it last wrote; a change of stateGeneration
 * invalidates the per-program part of that cache.
 */
package com.lanrotro.appfront;

import appfront.layer.Gravity;

import com.lanrotro.appfront.layer.displaylist.AnimatedFloat;
import com.lanrotro.appfront.layer.displaylist.AnimationHandle;
import com.lanrotro.appfront.layer.displaylist.DisplayItem;
import com.lanrotro.appfront.layer.displaylist.DisplayListLayer;
import com.lanrotro.appfront.layer.displaylist.DisplayListNode;
import com.lanrotro.appfront.layer.displaylist.NativeDisplayList;
import com.lanrotro.appfront.layer.displaylist.RenderState;

import java.nio.ByteOrder;

/**
 * 渲染命令编码器
 * <p>
 * 描述:遍历显示树,收集当前帧需要渲染的信息,将其编码到整型与浮点缓冲区中,并提交给渲染后端
 * <p>
 * 1.收集命令:在显示树节点遍历时收集当前帧中需要被渲染的信息,同一帧内已编码的节点会被跳过
 * <p>
 * 2.命令编码:编码收集到的渲染状态,并缓存已写入的程序、纹理与缓冲区状态以省去重复命令
 */
public class GlCommandEncoder {

    /**
     * Static, so it is shared by every encoder; when true, each cache comparison in flushBatch is
     * bypassed and every state command is written again. It starts false and is only read in this
     * class.
     */
    private static boolean forceStateRefresh = false;

    /**
     * Together with lastTextureTarget and activeTextureUnit this lets flushBatch skip a texture
     * bind when nothing changed. beginFrame sets all three to 0, and 0 equals neither texture
     * target, so the first textured batch of each frame always binds.
     */
    private int lastTextureId;//上一次绑定的纹理id
    private int lastTextureTarget;//上一次绑定的纹理目标

    /**
     * Collects the vertices and indices of every batch in the frame. flushBatch derives byte
     * offsets from its fill counts before appending, and flushFrame passes its arrays and counts
     * to the backend; beginFrame resets it.
     */
    private final MeshBuffer stateCache;
    /**
     * Starts at -1 and is stamped into each encoded node's marker field (sortIndex, mode or
     * refCount). A node whose marker already equals it is skipped, which keeps a node from being
     * encoded twice in one frame.
     */
    private int currentFrameId;

    /**
     * 整型缓存空间
     */
    private int[] wordBuffer;
    /**
     * Unlike the frame cursors, beginFrame never resets this, so words written between frames
     * accumulate until flushFrame submits them.
     */
    private int wordCursor;

    /**
     * 整型缓存数组
     */
    private int[] intBuffer;
    /**
     * Zeroed by beginFrame, like floatCursor; ensureArrayCapacity copies only the part of the
     * array below the cursor when it grows it.
     */
    private int intCursor;
    /**
     * 浮点缓存数组
     */
    private float[] floatBuffer;
    private int floatCursor;

    /**
     * 当前绑定的对象ID
     */
    private int boundBufferId;
    /**
     * 下一个可用ID
     */
    private int nextObjectId;
    /**
     * Next numbers handed to draw, layer and transform nodes. beginFrame restarts them at 1, 2 and
     * 1, and each is incremented after a node takes its number, so at flushFrame each is one past
     * the last number used.
     */
    private int displayListCounter;
    private int layerCounter;
    private int transformCounter;
    /**
     * Largest entry stride seen on any clip, mask or animation chain this frame; it never drops
     * below 16 because beginFrame starts it there.
     */
    private int maxStride;
    /**
     * vertexIntStart and vertexFloatStart are write positions inside the region that addQuad
     * reserves at batchIntStart and batchFloatStart with sizes quadWidth and quadHeight.
     * flushBatch advances them, and flushFrame requires start plus size to equal the write
     * position in both arrays.
     */
    private int vertexIntStart;
    private int vertexFloatStart;
    private int batchIntStart;
    private int batchFloatStart;
    private int quadWidth;
    private int quadHeight;
    /**
     * Bumped by beginFrame, addQuad, flush and setBlendFunc. flushBatch compares it with a stamp
     * kept in each program and clears that program's cached uniform values when they differ.
     */
    private int stateGeneration;

    private int pendingFlags;

    /**
     * Program whose vertex attributes are currently enabled. A program switch disables them first,
     * and flushFrame disables them at the end of the frame.
     */
    private ShaderProgram currentProgram;
    private int activeTextureUnit;

    private final DisplayListLayer renderContext;

    /**
     * These are starting capacities only; each buffer grows on demand.
     */
    public GlCommandEncoder(DisplayListLayer context) {
        stateCache = new MeshBuffer();
        currentFrameId = -1;
        wordBuffer = new int[4096];
        intBuffer = new int[1024];
        floatBuffer = new float[1024];
        renderContext = context;
    }

    /**
     * 保证在扩展空间时有至少width的空间被预留,避免命令在编码过程中因空间不足导致的扩展失败
     */
    private void reserveWords(int width) {
        // Grows to twice the needed size and copies only the words below the cursor. Example:
        // cursor 4000, width 200 and length 4096 give a new array of 8400. After flushFrame the
        // buffer has length 0, so the next call allocates (0 + width) * 2.
        if (wordBuffer.length < wordCursor + width) {
            int[] grown = new int[(wordCursor + width) * 2];
            System.arraycopy(wordBuffer, 0, grown, 0, wordCursor);
            wordBuffer = grown;
        }
    }

    /**
     * 创建Shader对象,并将其压入缓存进行处理,
     * 在整个过程中会给缓存压入若干条渲染命令
     */
    public int createShader(int shaderType, String source) {
        // getBytes uses the platform default charset, so the byte count and the packed words
        // depend on it. Reserving length/4 + 32 covers the eight command words plus the length/4 +
        // 2 words that packBytes writes.
        byte[] sourceBytes = source.getBytes();
        reserveWords(((sourceBytes.length) / 4) + 32);
        // Shaders, programs and name lookups all draw ids from this one counter, and beginFrame
        // never resets it, so ids are not reused while the encoder lives.
        int objectId = this.nextObjectId;
        this.nextObjectId++;
        int[] wb0 = this.wordBuffer;
        int wc0 = this.wordCursor;
        // Three records are written for the one id: one with the shader type, one with the source
        // as packed bytes, and a last one carrying only the id.
        wb0[wc0++] = 41;
        wb0[wc0++] = objectId;//OBJECT id
        wb0[wc0++] = shaderType;//GL_VERTEX_SHADER/GL_FRAGMENT_SHADER
        wb0[wc0++] = 53;
        wb0[wc0++] = objectId;//OBJECT id
        wc0 = packBytes(wb0, wc0, sourceBytes);
        wb0[wc0++] = 39;
        wb0[wc0++] = objectId;//OBJECT id
        this.wordCursor = wc0;
        return objectId;
    }

    /**
     * 创建Program对象,并将其压入缓存进行处理,
     * 在整个过程中会给缓存压入若干条渲染命令
     */
    public int createProgram(int vertex_shader_id, int fragment_shader_id) {
        // Ten words are written, well inside the 32 reserved.
        reserveWords(32);
        int program_id = this.nextObjectId;
        this.nextObjectId++;
        int[] wb0 = this.wordBuffer;
        int wc0 = this.wordCursor;
        // The program record comes first, then one record per attached shader id, then a closing
        // record with only the program id; the shader ids are those returned by createShader.
        wb0[wc0++] = 40;
        wb0[wc0++] = program_id;//OBJECT id
        wb0[wc0++] = 32;
        wb0[wc0++] = program_id;//OBJECT id
        wb0[wc0++] = vertex_shader_id;//SHADER OBJECT id
        wb0[wc0++] = 32;
        wb0[wc0++] = program_id;//OBJECT id
        wb0[wc0++] = fragment_shader_id;//SHADER OBJECT id
        wb0[wc0++] = 51;
        wb0[wc0++] = program_id;//OBJECT id
        this.wordCursor = wc0;
        return program_id;
    }

    /**
     * 创建顶点着色器,并将其压入缓存进行处理,
     * 在整个过程中会给缓存压入若干条渲染命令
     */
    public int createVertexShader(String shader_content) {
        return this.createShader(35633, shader_content);//GL_VERTEX_SHADER
    }

    /**
     * 为程序中的名称分配对象ID,并压入带名称字节的命令(49)
     */
    public int getAttribLocation(int programId, String name) {
        byte[] nameBytes = name.getBytes();
        this.reserveWords(nameBytes.length / 4 + 32);
        // The returned number is this encoder's next object id, not a value read from a driver.
        int objectId = this.nextObjectId++;

        int[] words = this.wordBuffer;
        int cursor = this.wordCursor;
        // Layout: opcode, new id, program id, then the packed name as a length word, the bytes and
        // a tail word.
        words[cursor++] = 49;
        words[cursor++] = objectId;
        words[cursor++] = programId;
        this.wordCursor = packBytes(words, cursor, nameBytes);
        return objectId;
    }

    /**
     * 为程序中的名称分配对象ID,并压入带名称字节的命令(50)
     */
    public int getUniformLocation(int programId, String name) {
        byte[] nameBytes = name.getBytes();
        this.reserveWords(nameBytes.length / 4 + 32);
        // Same id counter and word layout as getAttribLocation; only the opcode differs.
        int objectId = this.nextObjectId++;

        int[] words = this.wordBuffer;
        int cursor = this.wordCursor;
        words[cursor++] = 50;
        words[cursor++] = objectId;
        words[cursor++] = programId;
        this.wordCursor = packBytes(words, cursor, nameBytes);
        return objectId;
    }

    /**
     * 压入带64位句柄(高低两个整型)的命令(19)
     */
    public void addBufferBinding(long handle, int firstValue, int secondValue) {
        this.reserveWords(32);
        int[] words = this.wordBuffer;
        int cursor = this.wordCursor;
        words[cursor++] = 19;
        // The 64-bit handle is split high word first, so 0x0000000100000002 is written as 1 and
        // then 2.
        words[cursor++] = (int) (handle >>> 32);
        words[cursor++] = (int) handle;
        words[cursor++] = firstValue;
        words[cursor++] = secondValue;
        this.wordCursor = cursor;
    }

    /**
     * 压入带64位句柄(高低两个整型)的命令(20)
     */
    public void addArrayBinding(long handle, int firstValue, int secondValue) {
        this.reserveWords(32);
        int[] words = this.wordBuffer;
        int cursor = this.wordCursor;
        // Same five-word layout as addBufferBinding, with a different opcode.
        words[cursor++] = 20;
        words[cursor++] = (int) (handle >>> 32);
        words[cursor++] = (int) handle;
        words[cursor++] = firstValue;
        words[cursor++] = secondValue;
        this.wordCursor = cursor;
    }

    /**
     * 压入带64位句柄及显示列表链的命令(63)
     */
    public void addClipChain(long handle, NativeDisplayList displayList) {
        // measureChain gives the exact number of chain words, so adding 32 leaves room for the
        // three header words.
        this.reserveWords(measureChain(displayList) + 32);
        int[] words = this.wordBuffer;
        int cursor = this.wordCursor;
        words[cursor++] = 63;
        words[cursor++] = (int) (handle >>> 32);
        words[cursor++] = (int) handle;
        this.wordCursor = writeChainEntries(displayList, words, cursor);
    }

    /**
     * 压入带64位句柄(高低两个整型)的命令(21)
     */
    public void addSyncPoint(long handle, int value) {
        this.reserveWords(32);
        int[] words = this.wordBuffer;
        int cursor = this.wordCursor;
        // Four words: opcode, handle high and low words, and one value.
        words[cursor++] = 21;
        words[cursor++] = (int) (handle >>> 32);
        words[cursor++] = (int) handle;
        words[cursor++] = value;
        this.wordCursor = cursor;
    }

    /**
     * 压入带64位句柄(高低两个整型)的命令(22)
     */
    public void addFramebufferBinding(long handle, int firstValue, int secondValue) {
        this.reserveWords(32);
        int[] words = this.wordBuffer;
        int cursor = this.wordCursor;
        // Same five-word layout as addBufferBinding, with its own opcode.
        words[cursor++] = 22;
        words[cursor++] = (int) (handle >>> 32);
        words[cursor++] = (int) handle;
        words[cursor++] = firstValue;
        words[cursor++] = secondValue;
        this.wordCursor = cursor;
    }

    /**
     * 写入字节长度,再按本机字节序把字节每4个打包为一个整型(不足4个的尾部补零)
     */
    private static int packBytes(int[] target, int offset, byte[] bytes) {
        // Output is one word with the byte count, count/4 full words, and one tail word that is
        // always written, even as zero when the count is a multiple of 4, so count/4 + 2 words in
        // all. Example: 5 bytes give 5, one full word and a tail holding the fifth byte; 8 bytes
        // give 8, two full words and a zero word.
        int cursor = offset + 1;
        target[offset] = bytes.length;
        // Clearing the low two bits rounds down to a multiple of 4: 5 & -4 = 4 and 3 & -4 = 0.
        int alignedLength = bytes.length & -4;
        int index;
        // Shifts follow the native byte order, so when the int array is read as raw memory on this
        // machine the bytes appear in their original sequence.
        if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
            for (index = 0; index < alignedLength; index += 4) {
                target[cursor++] = (bytes[index + 0] & 255) << 24 | (bytes[index + 1] & 255) << 16 | (bytes[index + 2] & 255) << 8 | (bytes[index + 3] & 255) << 0;
            }

            // The remainder is always 0 to 3; leftover bytes fill the high end of the tail word in
            // the same order as full words.
            switch (bytes.length - alignedLength) {
                case 0:
                    target[cursor++] = 0;
                    break;
                case 1:
                    target[cursor++] = (bytes[alignedLength + 0] & 255) << 24;
                    break;
                case 2:
                    target[cursor++] = (bytes[alignedLength + 0] & 255) << 24 | (bytes[alignedLength + 1] & 255) << 16;
                    break;
                case 3:
                    target[cursor++] = (bytes[alignedLength + 0] & 255) << 24 | (bytes[alignedLength + 1] & 255) << 16 | (bytes[alignedLength + 2] & 255) << 8;
                    break;
                default:
                    assert false;
            }
        } else {
            for (index = 0; index < alignedLength; index += 4) {
                target[cursor++] = (bytes[index + 0] & 255) << 0 | (bytes[index + 1] & 255) << 8 | (bytes[index + 2] & 255) << 16 | (bytes[index + 3] & 255) << 24;
            }

            // Little-endian counterpart: leftover bytes fill the low end of the tail word.
            switch (bytes.length - alignedLength) {
                case 0:
                    target[cursor++] = 0;
                    break;
                case 1:
                    target[cursor++] = (bytes[alignedLength + 0] & 255) << 0;
                    break;
                case 2:
                    target[cursor++] = (bytes[alignedLength + 0] & 255) << 0 | (bytes[alignedLength + 1] & 255) << 8;
                    break;
                case 3:
                    target[cursor++] = (bytes[alignedLength + 0] & 255) << 0 | (bytes[alignedLength + 1] & 255) << 8 | (bytes[alignedLength + 2] & 255) << 16;
                    break;
                default:
                    assert false;
            }
        }

        return cursor;
    }

    /**
     * 确保命令数组中的可用空间尺寸
     */
    public void ensureArrayCapacity(int intCount, int floatCount) {
        // Same policy as reserveWords, applied to each array on its own. Contents above the cursor
        // are not carried over, which keeps the batch region because addQuad moves intCursor past
        // it.
        if (this.intBuffer.length < this.intCursor + intCount) {
            int[] grownInts = new int[(this.intCursor + intCount) * 2];
            System.arraycopy(this.intBuffer, 0, grownInts, 0, this.intCursor);
            this.intBuffer = grownInts;
        }
        if (this.floatBuffer.length < this.floatCursor + floatCount) {
            float[] grownFloats = new float[(this.floatCursor + floatCount) * 2];
            System.arraycopy(this.floatBuffer, 0, grownFloats, 0, this.floatCursor);
            this.floatBuffer = grownFloats;
        }
    }

    /**
     * 开始处理一帧信息,初始化所有状态信息
     */
    public void beginFrame(int frameId) {
        // Clearing the mesh and the texture, buffer and program caches means the first batch of
        // the frame writes all its state again.
        this.stateCache.reset();
        this.intCursor = 0;
        this.floatCursor = 0;
        this.displayListCounter = 1;
        this.layerCounter = 2;
        this.transformCounter = 1;
        this.maxStride = 16;
        this.currentProgram = null;
        this.activeTextureUnit = 0;
        this.lastTextureId = 0;
        this.lastTextureTarget = 0;
        this.boundBufferId = 0;
        // A new generation makes each program's uniform cache stale on its next flushBatch.
        ++this.stateGeneration;

        // The id must differ from the previous frame's, because nodes count as already encoded
        // when they carry the current id; reusing it would skip every node stamped in the last
        // frame. The first frame cannot use -1, and the resets above have already run when this
        // throws.
        if (this.currentFrameId == frameId) throw new IllegalStateException();
        this.currentFrameId = frameId;
    }

    /**
     * 在命令数组开头预留批次命令区域,并压入清屏、视口与裁剪等帧初始命令
     */
    public void addQuad(int colorstate0, int colorstate1, int reservedInts, int reservedFloats, float clearRed, float clearGreen, float clearBlue, float clearAlpha, NativeDisplayList displayList) {
        // The 128 extra slots hold the frame-start commands written after the reserved area.
        this.ensureArrayCapacity(reservedInts + 128, reservedFloats + 128);
        int[] ints = this.intBuffer;
        int intPos = this.intCursor;
        // The region starts at the current cursor, normally 0 right after beginFrame, and
        // flushBatch fills it with indexCount ints and vertexFloatCount floats per batch. Example:
        // reservedInts 600 at cursor 0 covers 0 to 599, and the next command goes to 600.
        this.batchIntStart = intPos;
        this.vertexIntStart = intPos;
        float[] floats = this.floatBuffer;
        int floatPos = this.floatCursor;
        this.batchFloatStart = floatPos;
        this.vertexFloatStart = floatPos;
        this.quadWidth = reservedInts;
        this.quadHeight = reservedFloats;
        intPos += reservedInts;
        this.intCursor = intPos;
        floatPos += reservedFloats;
        this.floatCursor = floatPos;
        ints = this.intBuffer;
        intPos = this.intCursor;
        floats = this.floatBuffer;
        floatPos = this.floatCursor;
        // The leading 12 is written only when a region was actually reserved.
        if (reservedInts > 0) {
            ints[intPos++] = 12;
        }

        // The four clear colour components go to the float array in red, green, blue, alpha order,
        // while the int array gets this record and the display-list chain.
        ints[intPos++] = 1;
        floats[floatPos++] = clearRed;
        floats[floatPos++] = clearGreen;
        floats[floatPos++] = clearBlue;
        floats[floatPos++] = clearAlpha;
        intPos = writeChainEntries(displayList, ints, intPos);
        // Everything from here to the end of the method is constant except colorstate0 and
        // colorstate1, which appear twice, each time after two zero words.
        ints[intPos++] = 43;
        ints[intPos++] = 3089;
        ints[intPos++] = 38;
        ints[intPos++] = 15;
        ints[intPos++] = 42;
        ints[intPos++] = 1;
        ints[intPos++] = 54;
        ints[intPos++] = -1;
        ints[intPos++] = 36;
        ints[intPos++] = 17664;
        ints[intPos++] = 61;
        ints[intPos++] = 0;
        ints[intPos++] = 0;
        ints[intPos++] = colorstate0;
        ints[intPos++] = colorstate1;
        ints[intPos++] = 47;
        ints[intPos++] = 2929;
        this.pendingFlags |= 0;
        ints[intPos++] = 47;
        ints[intPos++] = 3089;
        ints[intPos++] = 52;
        ints[intPos++] = 0;
        ints[intPos++] = 0;
        ints[intPos++] = colorstate0;
        ints[intPos++] = colorstate1;
        ints[intPos++] = 33;
        ints[intPos++] = 34963;
        ints[intPos++] = 3;
        this.intCursor = intPos;
        this.floatCursor = floatPos;
        // Bumping the generation makes program uniform caches resend their values after this frame
        // setup.
        ++this.stateGeneration;
    }

    /**
     * 添加默认绘制节点
     */
    public void addDrawNode(DisplayItem node) {
        // A null node, or one whose sortIndex already holds this frame id, is a no-op. Recursing
        // into the parent first makes sure the parent's sortKey belongs to this frame when it is
        // read as parentKey. Example: child C under root R, called with C: R gets key 1 with
        // parent 0, then C gets key 2 with parent 1, leaving the counter at 3.
        if (node != null && node.sortIndex != this.currentFrameId) {
            DisplayItem displayItem = node.parent;
            if (displayItem != null) {
                addDrawNode(displayItem);
            }
            node.sortIndex = this.currentFrameId;
            node.sortKey = this.displayListCounter;
            // 0 stands for no parent and never clashes with a real key, because keys start at 1.
            int parentKey = displayItem == null ? 0 : displayItem.sortKey;
            // Room for one record is ensured up front; the case branches then write without
            // further checks.
            this.ensureArrayCapacity(1024, 1024);
            int[] ints = this.intBuffer;
            int intPos = this.intCursor;
            float[] floats = this.floatBuffer;
            int floatPos = this.floatCursor;
            // Every record starts with opcode, parentKey and the node's own key; some kinds add a
            // zTranslate flag word and then one or two chains. Floats per kind: scroll 2,
            // translate 3, bounds offset 2, filter 16, aligned 7, unaligned 17, perspective 5,
            // frame 4.
            switch (node.kind) {
                case SCROLL: {
                    DisplayListNode scrollNode = (DisplayListNode) node.scrollOwner;
                    assert scrollNode != null;
                    ints[intPos++] = 11;
                    ints[intPos++] = parentKey;
                    ints[intPos++] = node.sortKey;
                    // The scroll owner's 64-bit key follows, high word first.
                    ints[intPos++] = (int) (scrollNode.getKey() >>> 32);
                    ints[intPos++] = (int) scrollNode.getKey();
                    intPos = writeChainEntries(node.clip, ints, intPos);
                    floats[floatPos++] = node.m00;
                    floats[floatPos++] = node.m01;
                    break;
                }
                case TRANSLATE: {
                    ints[intPos++] = 7;
                    ints[intPos++] = parentKey;
                    ints[intPos++] = node.sortKey;
                    ints[intPos++] = !node.hasZTranslate ? 0 : 1;
                    intPos = writeChainEntries(node.clip, ints, intPos);
                    floats[floatPos++] = node.m00;
                    floats[floatPos++] = node.m01;
                    floats[floatPos++] = node.m02;
                    break;
                }
                case BOUNDS_OFFSET: {
                    ints[intPos++] = 9;
                    ints[intPos++] = parentKey;
                    ints[intPos++] = node.sortKey;
                    intPos = writeChainEntries(node.clip, ints, intPos);
                    floats[floatPos++] = node.m00;
                    floats[floatPos++] = node.m01;
                    break;
                }
                case FILTER: {
                    ints[intPos++] = 62;
                    ints[intPos++] = parentKey;
                    ints[intPos++] = node.sortKey;
                    intPos = writeChainEntries(node.clip, ints, intPos);
                    // The full 4x4 matrix goes out row by row, m00 through m33.
                    floats[floatPos++] = node.m00;
                    floats[floatPos++] = node.m01;
                    floats[floatPos++] = node.m02;
                    floats[floatPos++] = node.m03;
                    floats[floatPos++] = node.m10;
                    floats[floatPos++] = node.m11;
                    floats[floatPos++] = node.m12;
                    floats[floatPos++] = node.m13;
                    floats[floatPos++] = node.m20;
                    floats[floatPos++] = node.m21;
                    floats[floatPos++] = node.m22;
                    floats[floatPos++] = node.m23;
                    floats[floatPos++] = node.m30;
                    floats[floatPos++] = node.m31;
                    floats[floatPos++] = node.m32;
                    floats[floatPos++] = node.m33;
                    break;
                }
                case ALIGNED_MATRIX: {
                    ints[intPos++] = 5;
                    ints[intPos++] = parentKey;
                    ints[intPos++] = node.sortKey;
                    intPos = writeChainEntries(node.clip, ints, intPos);
                    // Only the diagonal m00, m11, m22 and the row m30 to m33 are sent, seven
                    // floats.
                    floats[floatPos++] = node.m00;
                    floats[floatPos++] = node.m11;
                    floats[floatPos++] = node.m22;
                    floats[floatPos++] = node.m30;
                    floats[floatPos++] = node.m31;
                    floats[floatPos++] = node.m32;
                    floats[floatPos++] = node.m33;
                    break;
                }
                case UNALIGNED_MATRIX: {
                    ints[intPos++] = 6;
                    ints[intPos++] = parentKey;
                    ints[intPos++] = node.sortKey;
                    ints[intPos++] = node.hasZTranslate ? 1 : 0;
                    intPos = writeChainEntries(node.clip, ints, intPos);
                    intPos = writeChainEntries(node.mask, ints, intPos);
                    floats[floatPos++] = node.m00;
                    floats[floatPos++] = node.m01;
                    floats[floatPos++] = node.m02;
                    floats[floatPos++] = node.m03;
                    floats[floatPos++] = node.m10;
                    floats[floatPos++] = node.m11;
                    floats[floatPos++] = node.m12;
                    floats[floatPos++] = node.m13;
                    floats[floatPos++] = node.m20;
                    floats[floatPos++] = node.m21;
                    floats[floatPos++] = node.m22;
                    floats[floatPos++] = node.m23;
                    floats[floatPos++] = node.m30;
                    floats[floatPos++] = node.m31;
                    floats[floatPos++] = node.m32;
                    floats[floatPos++] = node.m33;
                    // Alpha is appended after the matrix as the seventeenth float.
                    floats[floatPos++] = node.alpha;
                    break;
                }
                case PERSPECTIVE: {
                    ints[intPos++] = 10;
                    ints[intPos++] = parentKey;
                    ints[intPos++] = node.sortKey;
                    ints[intPos++] = !node.hasZTranslate ? 0 : 1;
                    intPos = writeChainEntries(node.clip, ints, intPos);
                    intPos = writeChainEntries(node.mask, ints, intPos);
                    // Only the first row and m23 are sent, five floats.
                    floats[floatPos++] = node.m00;
                    floats[floatPos++] = node.m01;
                    floats[floatPos++] = node.m02;
                    floats[floatPos++] = node.m03;
                    floats[floatPos++] = node.m23;
                    break;
                }
                case FRAME: {
                    ints[intPos++] = 8;
                    ints[intPos++] = parentKey;
                    ints[intPos++] = node.sortKey;
                    intPos = writeChainEntries(node.clip, ints, intPos);
                    intPos = writeChainEntries(node.mask, ints, intPos);
                    floats[floatPos++] = node.m00;
                    floats[floatPos++] = node.m01;
                    floats[floatPos++] = node.m02;
                    floats[floatPos++] = node.m03;
                    break;
                }
                default:
                    throw new IllegalStateException();
            }
            this.intCursor = intPos;
            this.floatCursor = floatPos;
            // The counter moves only after the record is complete, so sortKey holds the value from
            // before the increment.
            ++this.displayListCounter;
            // Null or empty chains contribute 0, so only real entry strides can raise maxStride
            // above its floor.
            this.maxStride = Math.max(this.maxStride, countChainEntries(node.clip));
            this.maxStride = Math.max(this.maxStride, countChainEntries(node.mask));
        }
    }

    /**
     * 添加图层绘制节点
     */
    public void addLayerNode(AnimatedFloat node) {
        // Unlike draw nodes, a node without a parent is never written or numbered; it only serves
        // as the anchor whose existing value children copy as their parent id. Recursing into such
        // a root returns at once.
        if (node != null && node.mode != this.currentFrameId && node.parent != null) {
            AnimatedFloat parent = node.parent;
            this.addLayerNode(parent);
            node.mode = this.currentFrameId;
            // Layer numbers start at 2 each frame and are the values that key builders and
            // flushBatch later read from value.
            node.value = this.layerCounter;
            this.ensureArrayCapacity(1024, 1024);
            int offsetInt = this.intCursor;
            int[] intBuffer = this.intBuffer;
            int offsetFloat = this.floatCursor;
            float[] floatBuffer = this.floatBuffer;
            int parentInt = node.parent.value;
            // One float per record: the node's scale.
            intBuffer[offsetInt++] = 17;
            intBuffer[offsetInt++] = parentInt;
            intBuffer[offsetInt++] = node.value;
            offsetInt = writeChainEntries(node.animation, intBuffer, offsetInt);
            floatBuffer[offsetFloat++] = node.scale;
            this.intCursor = offsetInt;
            this.floatCursor = offsetFloat;
            ++this.layerCounter;
            this.maxStride = Math.max(this.maxStride, countChainEntries(node.animation));
        }
    }

    /**
     * 添加转换节点
     */
    public void addTransformNode(RenderState state) {
        // refCount holds the frame id of the last encoding, so null or already-encoded states are
        // no-ops.
        if (state != null && state.refCount != this.currentFrameId) {
            // Order matters: the parent goes first so parentGeneration is current, then the
            // transform draw node so its sortKey is current before matrixSortKey reads it.
            if (state.parent != null) {
                this.addTransformNode(state.parent);
            }
            if (state.transform != null) {
                this.addDrawNode(state.transform);
            }
            state.refCount = this.currentFrameId;
            // generation is this frame's transform number, starting at 1; buildStateKey and
            // buildGravityKey copy it into their keys.
            state.generation = this.transformCounter;
            this.ensureArrayCapacity(1024, 1024);
            int offsetInt = this.intCursor;
            int[] intBuffer = this.intBuffer;
            int offsetFloat = this.floatCursor;
            float[] floatBuffer = this.floatBuffer;
            // 0 stands for no parent, since numbers start at 1.
            int parentGeneration = state.parent == null ? 0 : state.parent.generation;
            int matrixSortKey = state.transform != null ? state.transform.sortKey : 0;
            intBuffer[offsetInt++] = 18;
            intBuffer[offsetInt++] = parentGeneration;
            intBuffer[offsetInt++] = state.generation;
            intBuffer[offsetInt++] = matrixSortKey;

            offsetInt = writeChainEntries(state.clip, intBuffer, offsetInt);
            // Four bound values come first, then seven transform values; without a transform the
            // fixed values below replace the state fields, so every record carries exactly 11
            // floats.
            floatBuffer[offsetFloat++] = state.left;
            floatBuffer[offsetFloat++] = state.top;
            floatBuffer[offsetFloat++] = state.right;
            floatBuffer[offsetFloat++] = state.bottom;
            if (state.transform == null) {
                floatBuffer[offsetFloat++] = 1f;//scaleX
                floatBuffer[offsetFloat++] = 1f;//scaleY
                floatBuffer[offsetFloat++] = 1f;//translateX
                floatBuffer[offsetFloat++] = 0f;//translateY
                floatBuffer[offsetFloat++] = 0f;//translateZ
                floatBuffer[offsetFloat++] = 0f;//translateW
                floatBuffer[offsetFloat++] = 1f;//inverseScaleX
            } else {
                floatBuffer[offsetFloat++] = state.scaleX;
                floatBuffer[offsetFloat++] = state.scaleY;
                floatBuffer[offsetFloat++] = state.translateX;
                floatBuffer[offsetFloat++] = state.translateY;
                floatBuffer[offsetFloat++] = state.translateZ;
                floatBuffer[offsetFloat++] = state.translateW;
                floatBuffer[offsetFloat++] = state.inverseScaleX;
            }
            this.intCursor = offsetInt;
            this.floatCursor = offsetFloat;
            ++this.transformCounter;
            this.maxStride = Math.max(this.maxStride, countChainEntries(state.clip));
        }
    }

    /**
     * 返回链上各条目length的最大值
     */
    private static int countChainEntries(NativeDisplayList displayList) {
        // Returns the largest stride of any entry rather than a count. Example: entries with
        // strides 8 and 24 give 24; a null or empty list gives 0.
        int maxLength = 0;
        if (displayList != null) {
            for (KeyframeAnimation entry = displayList.getTarget(); entry != null; entry = entry.next) {
                maxLength = Math.max(maxLength, entry.stride);
            }
        }

        return maxLength;
    }

    /**
     * 写入链:长度字、显示列表句柄(高低两字),其后每个条目的句柄各占两字;为空时只写入0
     */
    private static int writeChainEntries(NativeDisplayList displayList, int[] target, int offset) {
        // Layout: a length word counting the words after it, the list key high and low, then two
        // words per entry. Example with two entries: length 6, seven words in total, returning
        // offset + 7. Entries are written first because their positions depend only on the running
        // length; the header is filled once the length is final.
        int end;
        if (displayList != null) {
            int length = 2;
            for (KeyframeAnimation entry = displayList.getTarget(); entry != null; entry = entry.next) {
                // Each entry's userData must be an AnimationHandle, otherwise the cast throws
                // ClassCastException.
                long entryKey = ((AnimationHandle) entry.userData).getKey();
                assert entryKey != 0L;
                target[offset + length + 1] = (int) (entryKey >>> 32);
                target[offset + length + 2] = (int) entryKey;
                length += 2;
            }
            long listKey = displayList.getKey();
            target[offset + 0] = length;
            target[offset + 1] = (int) (listKey >>> 32);
            target[offset + 2] = (int) listKey;
            end = offset + 1 + length;
        } else {
            // A null list is a single 0 word, while an empty non-null list still takes three words
            // with length 2.
            target[offset] = 0;
            end = offset + 1;
        }
        return end;
    }

    /**
     * 计算writeChainEntries写入的整型个数
     */
    private static int measureChain(NativeDisplayList displayList) {
        // Must stay in step with writeChainEntries: 1 for null, and 3 plus 2 per entry otherwise.
        // Callers size arrays with it, and the key builders assert that the sizes match.
        int size;
        if (displayList == null) {
            size = 1;
        } else {
            size = 3;
            for (KeyframeAnimation entry = displayList.getTarget(); entry != null; entry = entry.next) {
                size += 2;
            }
        }
        return size;
    }

    /**
     * Builds an opcode-13 state key of 5 header words plus both chains, reusing key only when its
     * length already matches. Example: two null chains give [13, flag, generation, sortKey, layer,
     * 0, 0]. The generation and sortKey come from the add methods, so a node not yet encoded this
     * frame gives its previous frame's number.
     */
    public static int[] buildStateKey(NativeDisplayList first, NativeDisplayList second, AnimatedFloat layer, boolean stateFlag, RenderState state, DisplayItem item, int[] key) {
        int size = 5 + measureChain(first) + measureChain(second);
        if (key == null || key.length != size) {
            key = new int[size];
        }
        key[0] = 13;
        key[1] = stateFlag ? 1 : 0;
        key[2] = state == null ? 0 : state.generation;
        // The item's sortKey is used only when a state is present as well.
        key[3] = state != null && item != null ? item.sortKey : 0;
        // A missing layer falls back to UNIT's value.
        key[4] = layer == null ? AnimatedFloat.UNIT.value : layer.value;
        int firstEnd = writeChainEntries(first, key, 5);
        int end = writeChainEntries(second, key, firstEnd);
        assert key.length == end;
        return key;
    }

    /**
     * Builds a gravity key of 6 header words plus the first chain and, when includeSecond is set,
     * the second one. Opcode: includeSecond with alternate gives 64, includeSecond alone 15,
     * alternate alone 16, neither 14. Example: a null first chain without the second gives 7
     * words.
     */
    public static int[] buildGravityKey(NativeDisplayList first, Gravity gravity, NativeDisplayList second, AnimatedFloat layer, boolean includeSecond, boolean alternate, boolean stateFlag, RenderState state, DisplayItem item, int[] key) {
        int size = 6 + measureChain(first) + (includeSecond ? measureChain(second) : 0);
        if (key == null || key.length != size) {
            key = new int[size];
        }
        if (includeSecond) {
            if (alternate) {
                key[0] = 64;
            } else {
                key[0] = 15;
            }
        } else if (alternate) {
            key[0] = 16;
        } else {
            key[0] = 14;
        }
        key[1] = stateFlag ? 1 : 0;
        key[2] = state == null ? 0 : state.generation;
        key[3] = state == null ? 0 : (item == null ? 0 : item.sortKey);
        key[4] = layer == null ? AnimatedFloat.UNIT.value : layer.value;
        byte gravityCode;
        // Switching on a null gravity throws NullPointerException; the listed values map to 0
        // through 11 in the order shown.
        switch (gravity) {
            case CENTER:
                gravityCode = 0;
                break;
            case TOP:
                gravityCode = 1;
                break;
            case BOTTOM:
                gravityCode = 2;
                break;
            case LEFT:
                gravityCode = 3;
                break;
            case RIGHT:
                gravityCode = 4;
                break;
            case TOP_LEFT:
                gravityCode = 5;
                break;
            case TOP_RIGHT:
                gravityCode = 6;
                break;
            case BOTTOM_LEFT:
                gravityCode = 7;
                break;
            case BOTTOM_RIGHT:
                gravityCode = 8;
                break;
            case RESIZE:
                gravityCode = 9;
                break;
            case CONTAIN:
                gravityCode = 10;
                break;
            case COVER:
                gravityCode = 11;
                break;
            // With assertions disabled, any other value falls back to 9, the same code as RESIZE.
            default:
                assert false;
                gravityCode = 9;
        }

        key[5] = gravityCode;
        int firstEnd = writeChainEntries(first, key, 6);
        int end = includeSecond ? writeChainEntries(second, key, firstEnd) : firstEnd;
        assert key.length == end;
        return key;
    }

    /**
     * 压入与混合状态(GL_BLEND)相关的命令
     */
    public void flush() {
        // Both this method and setBlendFunc write at most seven words, inside the 16 reserved.
        this.ensureArrayCapacity(16, 0);
        int[] ints = this.intBuffer;
        int intPos = this.intCursor;
        // Writes 42 with 1 and then GL_BLEND under opcode 43; setBlendFunc instead writes 42 with
        // 0, GL_BLEND under 47, and the blend function.
        ints[intPos++] = 42;
        ints[intPos++] = 1;
        ints[intPos++] = 43;
        ints[intPos++] = 3042;//GL_BLEND
        this.intCursor = intPos;
        // Bumping the generation makes each program resend its cached uniforms on its next batch.
        ++this.stateGeneration;
    }

    /**
     * 压入混合状态(GL_BLEND)与混合函数(GL_ONE, GL_ONE_MINUS_SRC_ALPHA)命令
     */
    public void setBlendFunc() {
        this.ensureArrayCapacity(16, 0);
        int[] ints = this.intBuffer;
        int intPos = this.intCursor;
        ints[intPos++] = 42;
        // Mirror of flush: the other value for 42, the other opcode for GL_BLEND, then the
        // blend-function record.
        ints[intPos++] = 0;
        ints[intPos++] = 47;
        ints[intPos++] = 3042;//GL_BLEND
        ints[intPos++] = 35;
        ints[intPos++] = 1;
        ints[intPos++] = 771;
        this.intCursor = intPos;
        ++this.stateGeneration;
    }

    /**
     * 编码一个绘制批次:切换程序与状态,并写入顶点与索引数据
     */
    public void flushBatch(SpriteBatch batch) {
        // A batch with no indices in either path is dropped entirely, including its region copy
        // and any program switch.
        if (batch.indexDataPos != 0 || batch.indexBase != 0) {
            this.ensureArrayCapacity(128, 128);
            this.stateCache.ensureCapacity(batch.vertexDataPos, batch.indexDataPos + batch.indexBase);
            DrawState drawState = batch.state;
            ShaderProgram program = drawState.program;
            int flags = program.attribFlags;
            int[] ints = this.intBuffer;
            int intPos = this.intCursor;
            float[] floats = this.floatBuffer;
            int floatPos = this.floatCursor;
            // Copies into the region reserved by addQuad and advances the write positions;
            // flushFrame requires the totals to equal the reserved sizes exactly.
            if (batch.indexCount > 0) {
                System.arraycopy(batch.indexData, 0, ints, this.vertexIntStart, batch.indexCount);
                this.vertexIntStart += batch.indexCount;
                System.arraycopy(batch.vertexData, 0, floats, this.vertexFloatStart, batch.vertexFloatCount);
                this.vertexFloatStart += batch.vertexFloatCount;
            }

            // When the generation changed since this program last drew, its cached values are
            // reset: -1 for both texture keys and the sampler value, which differs from the 0 used
            // for none and from assigned numbers, so those uniforms are written again.
            if (GlCommandEncoder.forceStateRefresh || program.padding1 != this.stateGeneration) {
                program.padding1 = this.stateGeneration;
                program.padding2 = -1;
                program.padding3 = 0;
                program.padding4 = -1;
                program.padding5 = -1;
            }

            // On a program switch the previous program's attributes are disabled before the new
            // one is selected. The viewport size (flag 128) goes out only here, so a program that
            // stays current keeps the size it had when it was selected.
            if (this.currentProgram != program) {
                if (this.currentProgram != null) {
                    intPos = writeVertexDisables(this.currentProgram, ints, intPos);
                }
                ints[intPos++] = 59;
                ints[intPos++] = program.programId;
                this.currentProgram = program;
                if ((flags & 128) != 0) {
                    ints[intPos++] = 2;
                    ints[intPos++] = program.viewportLocation;
                    floats[floatPos++] = this.renderContext.getBounds().width();
                    floats[floatPos++] = this.renderContext.getBounds().height();
                }
            }

            int current;
            // Flag 32: sends the primary texture's sortKey, or 0 without one, only when it differs
            // from the program's cached value.
            if ((flags & 32) != 0) {
                current = drawState.primaryTexture == null ? 0 : drawState.primaryTexture.sortKey;
                if (GlCommandEncoder.forceStateRefresh || program.padding2 != current) {
                    ints[intPos++] = 3;
                    ints[intPos++] = program.transformLocation;
                    ints[intPos++] = current;
                    program.padding2 = current;
                }
            }

            int next;
            // Flag 64: unit 0, with the target chosen from the external flag; a bind is written
            // when unit, id or target changed. Example: two batches in a row with the same id and
            // target write no bind for the second.
            if ((flags & 64) != 0) {
                current = 33984;//GL_TEXTURE0
                int textureTarget = drawState.external ? 36197 : 3553;//GL_TEXTURE_EXTERNAL_OES : GL_TEXTURE_2D
                if (GlCommandEncoder.forceStateRefresh || this.activeTextureUnit != current || this.lastTextureId != drawState.textureId || this.lastTextureTarget != textureTarget) {
                    ints[intPos++] = 31;
                    ints[intPos++] = current;
                    ints[intPos++] = 34;
                    ints[intPos++] = textureTarget;
                    ints[intPos++] = this.lastTextureId = drawState.textureId;
                    this.lastTextureTarget = textureTarget;
                    this.activeTextureUnit = current;
                }

                // The sampler uniform is written only when the cached value is not 0.
                if (GlCommandEncoder.forceStateRefresh || program.padding3 != 0) {
                    ints[intPos++] = 55;
                    ints[intPos++] = program.textureLocation;
                    ints[intPos++] = 0;
                    program.padding3 = 0;
                }
            }

            // Flag 2048: the 16-float matrix is sent on every batch, with no cache.
            if ((flags & 2048) != 0) {
                ints[intPos++] = 58;
                ints[intPos++] = program.sampleTransformLocation;
                System.arraycopy(drawState.matrix, 0, floats, floatPos, 16);
                floatPos += 16;
            }

            if ((flags & 256) != 0) {
                // Flag 256: same caching as flag 32, but for the secondary texture and its own
                // uniform.
                current = drawState.secondaryTexture == null ? 0 : drawState.secondaryTexture.sortKey;
                if (GlCommandEncoder.forceStateRefresh || program.padding4 != current) {
                    ints[intPos++] = 3;
                    ints[intPos++] = program.colorTransformLocation;
                    ints[intPos++] = current;
                    program.padding4 = current;
                }
            }

            if ((flags & 512) != 0) {
                // Flag 512: sends the sampler's layer number, or 0 without one, only when it
                // changed.
                current = drawState.sampler == null ? 0 : drawState.sampler.value;
                if (GlCommandEncoder.forceStateRefresh || program.padding5 != current) {
                    ints[intPos++] = 4;
                    ints[intPos++] = program.brightnessLocation;
                    ints[intPos++] = current;
                    program.padding5 = current;
                }
            }

            // Buffer 1 is bound only when not already bound. Attribute pointers use the byte
            // offset of the floats already in stateCache (4 bytes each), and the draw record uses
            // the index byte offset (2 bytes each); both are taken before the append, so they
            // point at this batch's start. Example: 240 floats and 60 indices already stored give
            // pointers at byte 960 and indices from byte 120.
            if (batch.vertexDataPos > 0) {
                if (GlCommandEncoder.forceStateRefresh || this.boundBufferId != 1) {
                    ints[intPos++] = 33;
                    ints[intPos++] = 34962;// GL_ARRAY_BUFFER
                    this.boundBufferId = ints[intPos++] = 1;
                }
                // The current/next juggling writes five consecutive words after the pointers: 46,
                // 4, the index count, 5123, and the index byte offset.
                current = writeVertexPointers(program, ints, intPos, this.stateCache.vertexDataPos * 4);//4个字节
                next = current + 1;
                ints[current] = 46;
                current = next + 1;
                ints[next] = 4;
                next = current + 1;
                ints[current] = batch.indexDataPos;
                current = next + 1;
                ints[next] = 5123;
                intPos = current + 1;
                ints[current] = this.stateCache.indexDataPos * 2;//2个字节
                System.arraycopy(batch.vertices, 0, this.stateCache.vertices, this.stateCache.vertexDataPos, batch.vertexDataPos);
                this.stateCache.vertexDataPos += batch.vertexDataPos;
                System.arraycopy(batch.indices, 0, this.stateCache.indices, this.stateCache.indexDataPos, batch.indexDataPos);
                this.stateCache.indexDataPos += batch.indexDataPos;
            }

            // Second path: buffer 2, with offsets taken from stateCache.vertexBase, which only
            // counts vertices here since no vertex data is copied; only quadIndices are appended.
            // Both paths share the index array, so when both run this draw's indices come after
            // the first path's.
            if (batch.vertexBase > 0) {
                if (GlCommandEncoder.forceStateRefresh || this.boundBufferId != 2) {
                    ints[intPos++] = 33;
                    ints[intPos++] = 34962;//GL_ARRAY_BUFFER
                    this.boundBufferId = ints[intPos++] = 2;
                }

                current = writeVertexPointers(program, ints, intPos, this.stateCache.vertexBase * 4);//4个字节
                next = current + 1;
                ints[current] = 46;
                current = next + 1;
                ints[next] = 4;
                next = current + 1;
                ints[current] = batch.indexBase;
                current = next + 1;
                ints[next] = 5123;
                intPos = current + 1;
                ints[current] = this.stateCache.indexDataPos * 2;//2个字节
                this.stateCache.vertexBase += batch.vertexBase;
                System.arraycopy(batch.quadIndices, 0, this.stateCache.indices, this.stateCache.indexDataPos, batch.indexBase);
                this.stateCache.indexDataPos += batch.indexBase;
            }
            this.intCursor = intPos;
            this.floatCursor = floatPos;
        }
    }

    /**
     * 写入启用顶点属性及顶点属性指针的命令
     */
    private static int writeVertexPointers(ShaderProgram program, int[] target, int offset, int byteOffset) {
        // Each enabled attribute gets nine words: 48 with the location, 60 with the location,
        // component count, GL_FLOAT, 0, stride, and its offset plus byteOffset. Bits are checked
        // in the order 1, 2, 8, 16, 4 with 4, 1, 4, 1, 2 components. Example: positionOffset 0 and
        // byteOffset 960 give 960.
        if ((program.attribFlags & 1) != 0) {
            target[offset++] = 48;
            target[offset++] = program.positionLocation;
            target[offset++] = 60;
            target[offset++] = program.positionLocation;
            target[offset++] = 4;
            target[offset++] = 5126;//GL_FLOAT
            target[offset++] = 0;
            target[offset++] = program.stride;
            target[offset++] = program.positionOffset + byteOffset;
        }

        if ((program.attribFlags & 2) != 0) {
            target[offset++] = 48;
            target[offset++] = program.depthLocation;
            target[offset++] = 60;
            target[offset++] = program.depthLocation;
            target[offset++] = 1;
            target[offset++] = 5126;//GL_FLOAT
            target[offset++] = 0;
            target[offset++] = program.stride;
            target[offset++] = program.depthOffset + byteOffset;
        }

        if ((program.attribFlags & 8) != 0) {
            target[offset++] = 48;
            target[offset++] = program.colorLocation;
            target[offset++] = 60;
            target[offset++] = program.colorLocation;
            target[offset++] = 4;
            target[offset++] = 5126;//GL_FLOAT
            target[offset++] = 0;
            target[offset++] = program.stride;
            target[offset++] = program.colorOffset + byteOffset;
        }

        if ((program.attribFlags & 16) != 0) {
            target[offset++] = 48;
            target[offset++] = program.alphaLocation;
            target[offset++] = 60;
            target[offset++] = program.alphaLocation;
            target[offset++] = 1;
            target[offset++] = 5126;//GL_FLOAT
            target[offset++] = 0;
            target[offset++] = program.stride;
            target[offset++] = program.alphaOffset + byteOffset;
        }

        if ((program.attribFlags & 4) != 0) {
            target[offset++] = 48;
            target[offset++] = program.textureCoordLocation;
            target[offset++] = 60;
            target[offset++] = program.textureCoordLocation;
            target[offset++] = 2;
            target[offset++] = 5126;//GL_FLOAT
            target[offset++] = 0;
            target[offset++] = program.stride;
            target[offset++] = program.textureCoordOffset + byteOffset;
        }
        return offset;
    }

    /**
     * 用于禁用顶点参数
     */
    private static int writeVertexDisables(ShaderProgram program, int[] target, int offset) {
        // Checks the same bits in the same order as writeVertexPointers, so exactly the attributes
        // a program enabled are disabled, two words each.
        if ((program.attribFlags & 1) != 0) {
            target[offset++] = 44;
            target[offset++] = program.positionLocation;
        }

        if ((program.attribFlags & 2) != 0) {
            target[offset++] = 44;
            target[offset++] = program.depthLocation;
        }

        if ((program.attribFlags & 8) != 0) {
            target[offset++] = 44;
            target[offset++] = program.colorLocation;
        }

        if ((program.attribFlags & 16) != 0) {
            target[offset++] = 44;
            target[offset++] = program.alphaLocation;
        }

        if ((program.attribFlags & 4) != 0) {
            target[offset++] = 44;
            target[offset++] = program.textureCoordLocation;
        }

        return offset;
    }

    /**
     * 结束一帧:校验预留区域已被填满,并将编码的命令提交给渲染后端
     */
    public void flushFrame() {
        // Throws before anything is submitted when the region was not filled exactly, for example
        // reservedInts 600 but only 580 indices copied by flushBatch.
        if (this.batchIntStart + this.quadWidth != this.vertexIntStart ||
                this.batchFloatStart + this.quadHeight != this.vertexFloatStart) {
            throw new IllegalStateException();
        } else {
            // Pending object-creation words are submitted before the frame, then replaced by an
            // empty array so the next reserveWords allocates fresh.
            if (this.wordCursor > 0) {
                this.renderContext.getBackend().setIndices(this.wordBuffer, this.wordCursor);
                this.wordBuffer = new int[0];
                this.wordCursor = 0;
            }
            // Leaves no attributes enabled at the end of the frame.
            if (this.currentProgram != null) {
                this.ensureArrayCapacity(32, 0);
                this.intCursor = writeVertexDisables(this.currentProgram, this.intBuffer, this.intCursor);
            }
            this.ensureArrayCapacity(1, 0);
            // A final 0 word closes the int stream, and the count passed below includes it.
            this.intBuffer[this.intCursor++] = 0;
            // The three counters passed are each one past the last number handed out this frame,
            // and maxStride is at least 16.
            this.renderContext.getBackend().nativeUpdateBatch(this.intBuffer, this.intCursor, this.floatBuffer,
                    this.floatCursor, this.stateCache.vertexBase,
                    this.stateCache.vertices, this.stateCache.vertexDataPos,
                    this.stateCache.indices, this.stateCache.indexDataPos,
                    this.displayListCounter,
                    this.layerCounter,
                    this.transformCounter,
                    this.maxStride);
        }
    }
}
