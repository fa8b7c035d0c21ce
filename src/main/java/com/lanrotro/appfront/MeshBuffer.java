/*
 * Growable vertex and index arrays with write positions, used as the base for batching. reset
 * rewinds the positions but keeps the arrays, so their grown capacity carries over.
 */
package com.lanrotro.appfront;

public class MeshBuffer {
    float[] vertices = new float[1024];
    int vertexDataPos;
    short[] indices = new short[1024];
    int indexDataPos;
    short[] quadIndices = new short[1024];
    int indexBase;
    int vertexBase;

    protected void reset() {
        vertexDataPos = 0;
        indexDataPos = 0;
        vertexBase = indexBase = 0;
    }

    /**
     * Each array grows to twice the needed size, copying only the used prefix; counts are array
     * slots. For example, position 1000 plus 40 needs 1040 > 1024, so the new length is 2080.
     */
    void ensureCapacity(int vertexCount, int indexCount) {
        if (vertices.length < vertexDataPos + vertexCount) {
            float[] endVertices = new float[(vertexDataPos + vertexCount)*2];
            System.arraycopy(vertices, 0, endVertices, 0, vertexDataPos);
            vertices = endVertices;
        }
        if (indices.length < indexDataPos + indexCount) {
            short[] endIndices = new short[(indexDataPos + indexCount)*2];
            System.arraycopy(indices, 0, endIndices, 0, indexDataPos);
            indices = endIndices;
        }
    }

    /**
     * Grows quadIndices the same way, measured from indexBase, the current write position in that
     * array.
     */
    void ensureIndexCapacity(int indexCount) {
        if (quadIndices.length < indexBase + indexCount) {
            short[] endIndices = new short[(indexBase + indexCount)*2];
            System.arraycopy(quadIndices, 0, endIndices, 0, indexBase);
            quadIndices = endIndices;
        }
    }

}
