package com.lanrotro.appfront.layer.displaylist;

/**
 * Two parallel sets of index, position and extra arrays, each with its own counts.
 */
public class BufferData {
    public int[] indices;
    public float[] positions;
    public float[] extras;
    public int indexCount;
    public int vertexCount;
    public int[] secondIndices;
    public float[] secondPositions;
    public float[] secondExtras;
    public int secondIndexCount;
    public int secondVertexCount;
}
