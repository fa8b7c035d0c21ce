/*
 * Gathers sprite geometry for one DrawState into growable arrays so it can be drawn together.
 * There are two separate paths. appendVertices copies vertex floats into the inherited vertices
 * array and indices into indices. appendMesh keeps caller int indices and vertex floats in
 * indexData and vertexData, plus quad indices in quadIndices. Each path keeps its own running
 * vertex count, which writeIndices adds to its index pattern. reset rewinds both paths.
 */
package com.lanrotro.appfront;

import com.lanrotro.appfront.layer.displaylist.AnimatedFloat;
import com.lanrotro.appfront.layer.displaylist.DisplayItem;

class SpriteBatch extends MeshBuffer {
    int[] indexData = new int[1024];
    int indexCount;
    float[] vertexData = new float[1024];
    int vertexFloatCount;
    DrawState state;
    /**
     * Vertices added through appendVertices; this is the base for the indices it writes next.
     */
    int vertexCount;
    /**
     * Vertices added through appendMesh; this is the base for its quad indices.
     */
    int baseVertexCount;

    public SpriteBatch(ShaderProgram shader, int textureId, boolean external, float[] transform,
                       DisplayItem texture1, DisplayItem texture2, AnimatedFloat mask) {
        state = new DrawState(shader, textureId, external, transform, texture1, texture2, mask);
    }

    public void appendVertices(float[] vertices, int vertexCount) {
        // Four vertices need 6 indices (two triangles); any other count reserves 54, which is 9
        // quads × 6. Counts other than 4 or 16 throw in writeIndices after the vertex floats have
        // already been copied and vertexDataPos advanced.
        int indicesNeeded = vertexCount == 4 ? 6 : 9*6;
        // The first argument is the float count of the array, not vertexCount.
        ensureCapacity(vertices.length, indicesNeeded);
        System.arraycopy(vertices, 0, this.vertices, vertexDataPos, vertices.length);
        vertexDataPos += vertices.length;

        // Example: after one quad vertexCount is 4, so the second quad writes 6,4,5,6,5,7 starting
        // at indexDataPos 6.
        writeIndices(this.vertexCount, vertexCount, indices, indexDataPos, indicesNeeded);
        this.vertexCount += vertexCount;
        indexDataPos += indicesNeeded;
    }

    public void appendMesh(float[] vertices, int vertexCount, int indexBase, int[] indices) {
        // When indexData is too small it grows to twice the needed length, copying only the
        // indexCount entries already in use.
        if (indexData.length < this.indexCount + indices.length) {
            int[] endIndices = new int[(this.indexCount + indices.length) * 2];
            System.arraycopy(indexData, 0, endIndices, 0, this.indexCount);
            indexData = endIndices;
        }
        System.arraycopy(indices, 0, indexData, this.indexCount, indices.length);
        this.indexCount += indices.length;

        int indicesNeeded = vertexCount == 4 ? 6 : 9*6;
        ensureIndexCapacity(indicesNeeded);

        if (this.vertexData.length < this.vertexFloatCount + vertices.length) {
            float[] endVertices = new float[(this.vertexFloatCount + vertices.length)*2];
            System.arraycopy(vertexData, 0, endVertices, 0, vertexFloatCount);
            vertexData = endVertices;
        }
        System.arraycopy(vertices, 0, vertexData, vertexFloatCount, vertices.length);
        vertexFloatCount += vertices.length;
        // The indexBase parameter shadows the field: the caller's value is added to vertexBase,
        // while this.indexBase stays the write position in quadIndices.
        this.vertexBase += indexBase;

        // Quad indices are based on baseVertexCount, not vertexCount, so this path numbers its
        // vertices independently of appendVertices.
        writeIndices(this.baseVertexCount, vertexCount, quadIndices, this.indexBase, indicesNeeded);
        this.baseVertexCount += vertexCount;
        this.indexBase += indicesNeeded;
    }

    // Writes triangle indices for a single quad (4 vertices) or a 3x3 grid of quads (16 vertices).
    private static void writeIndices(int vertexBase, int vertexCount, short[] indices, int indexBase, int
            indicesNeeded) {
        int i = indexBase;
        // Triangles (2,0,1) and (2,1,3) share the 1–2 diagonal, as drawn in the diagrams below.
        if (vertexCount == 4) {
            indices[i++] = (short) (vertexBase+2);
            indices[i++] = (short) (vertexBase+0);
            indices[i++] = (short) (vertexBase+1);
            indices[i++] = (short) (vertexBase+2);
            indices[i++] = (short) (vertexBase+1);
            indices[i++] = (short) (vertexBase+3);
        } else if (vertexCount == 16) {
            indices[i++] = (short) (vertexBase + 2); // 0--1
            indices[i++] = (short) (vertexBase + 0); // | / |
            indices[i++] = (short) (vertexBase + 1); // 2--3
            indices[i++] = (short) (vertexBase + 2);
            indices[i++] = (short) (vertexBase + 1);
            indices[i++] = (short) (vertexBase + 3);
            indices[i++] = (short) (vertexBase + 3); // 1--4
            indices[i++] = (short) (vertexBase + 1); // | / |
            indices[i++] = (short) (vertexBase + 4); // 3--6
            indices[i++] = (short) (vertexBase + 3);
            indices[i++] = (short) (vertexBase + 4);
            indices[i++] = (short) (vertexBase + 6);
            indices[i++] = (short) (vertexBase + 6); // 4--5
            indices[i++] = (short) (vertexBase + 4); // | / |
            indices[i++] = (short) (vertexBase + 5); // 6--7
            indices[i++] = (short) (vertexBase + 6);
            indices[i++] = (short) (vertexBase + 5);
            indices[i++] = (short) (vertexBase + 7);
            indices[i++] = (short) (vertexBase + 8); // 2--3
            indices[i++] = (short) (vertexBase + 2); // | / |
            indices[i++] = (short) (vertexBase + 3); // 8--9
            indices[i++] = (short) (vertexBase + 8);
            indices[i++] = (short) (vertexBase + 3);
            indices[i++] = (short) (vertexBase + 9);
            indices[i++] = (short) (vertexBase + 9); // 3--6
            indices[i++] = (short) (vertexBase + 3); // | / |
            indices[i++] = (short) (vertexBase + 6); // 9-12
            indices[i++] = (short) (vertexBase + 9);
            indices[i++] = (short) (vertexBase + 6);
            indices[i++] = (short) (vertexBase + 12);
            indices[i++] = (short) (vertexBase + 12); // 6--7
            indices[i++] = (short) (vertexBase + 6); // | / |
            indices[i++] = (short) (vertexBase + 7); // 12-13
            indices[i++] = (short) (vertexBase + 12);
            indices[i++] = (short) (vertexBase + 7);
            indices[i++] = (short) (vertexBase + 13);
            indices[i++] = (short) (vertexBase + 10); // 8--9
            indices[i++] = (short) (vertexBase + 8); // | / |
            indices[i++] = (short) (vertexBase + 9); // 10-11
            indices[i++] = (short) (vertexBase + 10);
            indices[i++] = (short) (vertexBase + 9);
            indices[i++] = (short) (vertexBase + 11);
            indices[i++] = (short) (vertexBase + 11); // 9-12
            indices[i++] = (short) (vertexBase + 9); // | / |
            indices[i++] = (short) (vertexBase + 12); // 11-14
            indices[i++] = (short) (vertexBase + 11);
            indices[i++] = (short) (vertexBase + 12);
            indices[i++] = (short) (vertexBase + 14);
            indices[i++] = (short) (vertexBase + 14); // 12-13
            indices[i++] = (short) (vertexBase + 12); // | / |
            indices[i++] = (short) (vertexBase + 13); // 14-15
            indices[i++] = (short) (vertexBase + 14);
            indices[i++] = (short) (vertexBase + 13);
            indices[i++] = (short) (vertexBase + 15);
        } else
            throw new IllegalStateException();
        // The assert is checked only when assertions are enabled; it confirms that the caller
        // reserved exactly the number of indices written.
        assert indicesNeeded == i-indexBase;
    }

    /**
     * This rewinds both paths; the arrays keep their grown capacity and old contents.
     */
    @Override protected void reset() {
        super.reset();
        indexCount = 0;
        vertexFloatCount = 0;
        vertexCount = baseVertexCount = 0;
    }
}
