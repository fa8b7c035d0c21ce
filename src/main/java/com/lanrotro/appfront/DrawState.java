/*
 * Describes the GPU draw settings that a batch was built with, so a renderer can tell whether the
 * next item may join the current batch. update overwrites the fields in place and reports whether
 * any of them changed, so one instance can be reused from item to item instead of allocating a new
 * one.
 */
package com.lanrotro.appfront;

import com.lanrotro.appfront.layer.displaylist.AnimatedFloat;
import com.lanrotro.appfront.layer.displaylist.DisplayItem;

import java.util.Arrays;

/**
 * Batching key. Two states are equal when they share the program, texture id and external flag, and the
 * same texture and sampler objects by identity. matrix is left out of equals and hashCode,
 * although update compares it.
 */
public class DrawState {
    ShaderProgram program;
    int textureId;
    boolean external;
    float[] matrix;
    DisplayItem primaryTexture;
    DisplayItem secondaryTexture;
    AnimatedFloat sampler;

    public DrawState(ShaderProgram program, int textureId, boolean external, float[] matrix,
                     DisplayItem primaryTexture, DisplayItem secondaryTexture, AnimatedFloat sampler) {
        this.program = program;
        this.textureId = textureId;
        this.external = external;
        this.primaryTexture = primaryTexture;
        this.secondaryTexture = secondaryTexture;
        this.sampler = sampler;
        if (matrix != null) {
            // The matrix is cloned so that later writes to the caller's array do not alter the
            // stored state; a null matrix leaves the field null.
            this.matrix = matrix.clone();
        }
    }

    public boolean update(ShaderProgram program, int textureId, boolean external, float[] matrix, DisplayItem
            primaryTexture, DisplayItem secondaryTexture, AnimatedFloat sampler) {
        // Every field is compared by reference, but a null incoming matrix never counts as a
        // change, and it leaves the stored matrix untouched.
        if (this.program != program || this.textureId != textureId || this.external != external ||
                this.primaryTexture != primaryTexture || this.secondaryTexture != secondaryTexture || this.sampler !=
                sampler || matrix != null && (this.matrix == null || !Arrays.equals(this.matrix, matrix))) {
            this.program = program;
            this.textureId = textureId;
            this.external = external;
            this.primaryTexture = primaryTexture;
            this.secondaryTexture = secondaryTexture;
            this.sampler = sampler;
            if (matrix != null) {
                if (this.matrix == null) {
                    this.matrix = matrix.clone();
                } else {
                    // This copies into the existing array to avoid allocating, and it copies
                    // matrix.length entries into the stored array.
                    System.arraycopy(matrix, 0, this.matrix, 0, matrix.length);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * identityHashCode mirrors the reference comparisons in equals, so equal states hash alike;
     * 1231/1237 are the values Boolean.hashCode uses.
     */
    @Override public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (external ? 1231 : 1237);
        result = prime * result + System.identityHashCode(program);
        result = prime * result + textureId;
        result = prime * result + System.identityHashCode(primaryTexture);
        result = prime * result + System.identityHashCode(secondaryTexture);
        result = prime * result + System.identityHashCode(sampler);
        return result;
    }

    @Override public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so an instance of a subclass never equals a plain DrawState.
        if (getClass() != obj.getClass())
            return false;
        DrawState other = (DrawState) obj;
        if (this.program != other.program)
            return false;
        if (this.external != other.external)
            return false;
        if (this.textureId != other.textureId)
            return false;
        if (this.primaryTexture != other.primaryTexture)
            return false;
        if (this.secondaryTexture != other.secondaryTexture)
            return false;
        if (this.sampler != other.sampler)
            return false;
        return true;
    }
}
