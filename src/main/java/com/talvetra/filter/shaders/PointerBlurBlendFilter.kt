/*
 * Blends two inputs: the first is a field texture where x is a weight and yz encode a per-pixel
 * step in pixels, and the second is the image being darkened. For each pixel, the shader follows
 * the field nine steps forward and nine steps backward. It sums the x weights it meets, scaling
 * them by decreasing factors. It then multiplies the second image's RGB by a factor built from
 * that sum. The one_o_size uniform turns pixel steps into texture-coordinate offsets, and it is
 * refreshed on every draw from the filter's current width and height.
 */
package com.talvetra.filter.shaders

import android.opengl.GLES20

import project.android.imageprocessing.filter.MultiInputFilter

/**
 * Darkens the second input by an amount accumulated along the direction field
 * stored in the first input's yz channels (weights in x).
 */
class PointerBlurBlendFilter : MultiInputFilter(2) {

    /**
     * This must match the uniform name declared in the shader string below, or the lookup returns
     * -1 and the upload is ignored.
     */
    private val oneOverSizeUniformName = "one_o_size"
    /**
     * This holds the location of one_o_size in the linked program. It stays 0 until
     * initShaderHandles runs.
     */
    private var oneOverSizeHandle = 0

    override fun initShaderHandles() {
        // The base handles are set up first, and programHandle must refer to the linked program
        // before the uniform lookup below.
        super.initShaderHandles()
        oneOverSizeHandle = GLES20.glGetUniformLocation(programHandle, oneOverSizeUniformName)
    }

    override fun passShaderValues() {
        super.passShaderValues()
        // The reciprocal of the size is sent, so the shader can multiply pixel offsets instead of
        // dividing them. For example, with a width of 640, a one-pixel step becomes 0.0015625 in
        // texture space. A zero width or height yields Infinity here, because this is float
        // division.
        GLES20.glUniform2f(oneOverSizeHandle, 1.0f / width, 1.0f / height)
    }

    /**
     * In the shader, yz*2-1 maps stored 0..1 values to steps of -1..1 pixels. Each hop adds the
     * step found at the newly sampled texel, so the path bends with the field, while the backward
     * path negates every step. The constant allE matches the sum of e1 to e9, so if every x equals
     * 1, then acc = 1 + 2·allE and acc·normalizer = 1. smoothstep then saturates at 0.8. The final
     * multiplier is 1 − (1−finale)³ for red and 1 − (1−finale)² for green and blue. So finale = 0
     * gives black, finale = 1 leaves the pixel unchanged, and finale = 0.5 keeps red at 0.875 and
     * green and blue at 0.75.
     */
    override fun getFragmentShader() = """precision highp float;
uniform sampler2D inputImageTexture0;
uniform sampler2D inputImageTexture1;
varying vec2 textureCoordinate;
uniform vec2 one_o_size;
void main() {
    const float e1 = 0.985636560140371;
    const float e2 = 0.971479428685342;
    const float e3 = 0.957525642336553;
    const float e4 = 0.943772280358799;
    const float e5 = 0.93021646396868;
    const float e6 = 0.916855355732029;
    const float e7 = 0.903686158969993;
    const float e8 = 0.890706117173648;
    const float e9 = 0.87791251342702;
    const float allE = 8.377790520792435;
    const float allE05 = allE + 0.5;
    const float normalizer = 0.5 / allE05;    vec2 textureCoordinate = textureCoordinate;
    vec4 texel = texture2D(inputImageTexture0, textureCoordinate);
    vec2 pointer = texel.yz * 2.0 - 1.0;
    vec2 pointerRBack = -pointer;
    float acc = texel.x;;
    vec4 texelPtr = texture2D(inputImageTexture0, pointer * one_o_size + textureCoordinate);
    vec4 texelPtrBack = texture2D(inputImageTexture0, pointerRBack * one_o_size + textureCoordinate);
    acc += (e1 * (texelPtr.x + texelPtrBack.x));
    pointer += (texelPtr.yz * 2.0 - 1.0);
    pointerRBack += -(texelPtrBack.yz * 2.0 - 1.0);
    texelPtr = texture2D(inputImageTexture0, pointer * one_o_size + textureCoordinate);
    texelPtrBack = texture2D(inputImageTexture0, pointerRBack * one_o_size + textureCoordinate);
    acc += (e2 * (texelPtr.x + texelPtrBack.x));
    pointer += (texelPtr.yz * 2.0 - 1.0);
    pointerRBack += -(texelPtrBack.yz * 2.0 - 1.0);
    texelPtr = texture2D(inputImageTexture0, pointer * one_o_size + textureCoordinate);
    texelPtrBack = texture2D(inputImageTexture0, pointerRBack * one_o_size + textureCoordinate);
    acc += (e3 * (texelPtr.x + texelPtrBack.x));
    pointer += (texelPtr.yz * 2.0 - 1.0);
    pointerRBack += -(texelPtrBack.yz * 2.0 - 1.0);
    texelPtr = texture2D(inputImageTexture0, pointer * one_o_size + textureCoordinate);
    texelPtrBack = texture2D(inputImageTexture0, pointerRBack * one_o_size + textureCoordinate);
    acc += (e4 * (texelPtr.x + texelPtrBack.x));
    pointer += (texelPtr.yz * 2.0 - 1.0);
    pointerRBack += -(texelPtrBack.yz * 2.0 - 1.0);
    texelPtr = texture2D(inputImageTexture0, pointer * one_o_size + textureCoordinate);
    texelPtrBack = texture2D(inputImageTexture0, pointerRBack * one_o_size + textureCoordinate);
    acc += (e5 * (texelPtr.x + texelPtrBack.x));
    pointer += (texelPtr.yz * 2.0 - 1.0);
    pointerRBack += -(texelPtrBack.yz * 2.0 - 1.0);
    texelPtr = texture2D(inputImageTexture0, pointer * one_o_size + textureCoordinate);
    texelPtrBack = texture2D(inputImageTexture0, pointerRBack * one_o_size + textureCoordinate);
    acc += (e6 * (texelPtr.x + texelPtrBack.x));
    pointer += (texelPtr.yz * 2.0 - 1.0);
    pointerRBack += -(texelPtrBack.yz * 2.0 - 1.0);
    texelPtr = texture2D(inputImageTexture0, pointer * one_o_size + textureCoordinate);
    texelPtrBack = texture2D(inputImageTexture0, pointerRBack * one_o_size + textureCoordinate);
    acc += (e7 * (texelPtr.x + texelPtrBack.x));
    pointer += (texelPtr.yz * 2.0 - 1.0);
    pointerRBack += -(texelPtrBack.yz * 2.0 - 1.0);
    texelPtr = texture2D(inputImageTexture0, pointer * one_o_size + textureCoordinate);
    texelPtrBack = texture2D(inputImageTexture0, pointerRBack * one_o_size + textureCoordinate);
    acc += (e8 * (texelPtr.x + texelPtrBack.x));
    pointer += (texelPtr.yz * 2.0 - 1.0);
    pointerRBack += -(texelPtrBack.yz * 2.0 - 1.0);
    texelPtr = texture2D(inputImageTexture0, pointer * one_o_size + textureCoordinate);
    texelPtrBack = texture2D(inputImageTexture0, pointerRBack * one_o_size + textureCoordinate);
    acc += (e9 * (texelPtr.x + texelPtrBack.x));
    float finale = smoothstep(0.0, 0.8, acc * normalizer);
    vec4 composite = texture2D(inputImageTexture1, textureCoordinate);
    float overlayeralfa = 1.0 - finale;
    float overlayeralfa2 = overlayeralfa * overlayeralfa;
    composite.xyz *= (1.0 - vec3(overlayeralfa2 * overlayeralfa, overlayeralfa2, overlayeralfa2));
    gl_FragColor = composite;
}
"""
}
