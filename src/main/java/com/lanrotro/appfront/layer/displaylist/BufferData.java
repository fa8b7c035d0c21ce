package com.lanrotro.appfront.layer.displaylist;

/**
 * Two parallel sets of index, position and vertex arrays, each with its own counts: the first
 * (indices, positions, colors) for plain-color quads, the second (ids, weights, extras) for
 * textured quads.
 */
public class BufferData {
    public int[] indices;
    public float[] positions;
    public float[] colors;
    public int indexCount;
    public int vertexCount;
    public int[] ids;
    public float[] weights;
    public float[] extras;
    public int offset;
    public int capacity;
}
