/*
 * Compiles a shader program and looks up its attribute and uniform locations, chosen by bits in
 * attribFlags, while laying out the vertex format those attributes imply. The attributes are
 * packed in a fixed order: position, depth, texture coordinate, color, alpha. stride ends up as
 * the total size of one vertex. Locations for unset bits stay 0.
 */
package com.lanrotro.appfront;

import android.opengl.GLES20;

public class ShaderProgram {
    int padding1;
    int padding2;
    int padding3;
    int padding4;
    int padding5;

    int programId;
    int shaderId;
    int shaderType;
    int attribFlags;

    int positionLocation;
    int depthLocation;
    int textureCoordLocation;
    int colorLocation;
    int alphaLocation;
    int transformLocation;
    int textureLocation;
    int viewportLocation;
    int colorTransformLocation;
    int brightnessLocation;
    int sampleTransformLocation;

    int positionOffset;
    int depthOffset;
    int textureCoordOffset;
    int colorOffset;
    int alphaOffset;

    int stride;

    public ShaderProgram(GlCommandEncoder gl, int shaderType, String src, int attribFlags) {
        // This constructor passes src to gl.createShader as a GLES20.GL_FRAGMENT_SHADER, then
        // continues with the shader id it gets back.
        this(gl, shaderType, gl.createShader(GLES20.GL_FRAGMENT_SHADER, src), attribFlags);
    }

    public ShaderProgram(GlCommandEncoder gl, int shaderType, int shaderId, int attribFlags) {
        this.shaderType = shaderType;
        this.shaderId = shaderId;
        programId = gl.createProgram(shaderType, shaderId);
        this.attribFlags = attribFlags;

        // Each flag bit enables one attribute or uniform; offsets are byte offsets within a vertex.
        int offset = 0;
        if ((attribFlags & 0x1) != 0) {
            positionLocation = gl.getAttribLocation(programId, "aPosition");
            // Position is always first, at offset 0, and takes 16 bytes (four floats); if this bit
            // is clear, the next attribute starts at 0.
            offset = positionOffset = 0;
            offset += 16;
        }

        if ((attribFlags & 0x2) != 0) {
            depthLocation = gl.getAttribLocation(programId, "aDepth");
            depthOffset = offset;
            offset += 4;
        }

        // Example: flags 0x1|0x4|0x8 give texture coords at 16 and color at 24, so the stride is
        // 40; adding 0x2 puts depth at 16, texture coords at 20, color at 28 and the stride at 44.
        if ((attribFlags & 0x4) != 0) {
            textureCoordLocation = gl.getAttribLocation(programId, "aTextureCoord");
            textureCoordOffset = offset;
            offset += 8;
        }

        if ((attribFlags & 0x8) != 0) {
            colorLocation = gl.getAttribLocation(programId, "aColor");
            colorOffset = offset;
            offset += 16;
        }

        if ((attribFlags & 0x10) != 0) {
            alphaLocation = gl.getAttribLocation(programId, "aAlpha");
            alphaOffset = offset;
            offset += 4;
        }

        // Bit 0x400 reserves 4 bytes in each vertex without looking up any location.
        if ((attribFlags & 0x400) != 0) {
            offset += 4;
        }

        // Uniform bits only fetch locations; they never change the offsets or the stride.
        if ((attribFlags & 0x20) != 0) {
            transformLocation = gl.getUniformLocation(programId, "uTransform");
        }

        if ((attribFlags & 0x40) != 0) {
            textureLocation = gl.getUniformLocation(programId, "sTexture");
        }

        if ((attribFlags & 0x800) != 0) {
            sampleTransformLocation = gl.getUniformLocation(programId, "uSampleTransform");
        }

        if ((attribFlags & 0x80) != 0) {
            viewportLocation = gl.getUniformLocation(programId, "uViewport");
        }

        if ((attribFlags & 0x100) != 0) {
            colorTransformLocation = gl.getUniformLocation(programId, "uColorTransform");
        }

        if ((attribFlags & 0x200) != 0) {
            brightnessLocation = gl.getUniformLocation(programId, "uBrightness");
        }

        this.stride = offset;
    }
}
