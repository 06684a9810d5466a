/*
 * Blurs the first input horizontally with five taps placed at fixed offsets in texture
 * coordinates. The vertex shader computes the five sample coordinates per vertex, and the fragment
 * shader combines the samples with symmetric weights. initShaderHandles must run once the program
 * is linked, before passShaderValues. passShaderValues then uploads the same constants on every
 * draw, so the blur radius never changes at run time.
 */
package com.talvetra.filter.shaders

import android.opengl.GLES20
import project.android.imageprocessing.filter.BasicFilter

// Five-tap horizontal blur: the vertex shader builds the sample offsets, the fragment shader weights them by "k".
class HorizontalBlurFilter : BasicFilter() {

    /**
     * Must match the uniform name in getVertexShader. glGetUniformLocation returns -1 for a name
     * the program does not use, and glUniform calls on -1 are silently ignored, so a mismatch
     * leaves the offsets at their linked default of zero and the filter passes the image through.
     */
    private val offsetUniformName = "offset"
    private var offsetHandle = 0

    /**
     * Must match the uniform in getFragmentShader. A mismatch zeroes every weight, so the output
     * is black.
     */
    private val kernelUniformName = "k"
    private var kernelHandle = 0
    override fun initShaderHandles() {
        super.initShaderHandles()
        // Lookups need the linked programHandle, which is why they happen here rather than in
        // field initialisers.
        offsetHandle = GLES20.glGetUniformLocation(programHandle, offsetUniformName);
        kernelHandle = GLES20.glGetUniformLocation(programHandle, kernelUniformName);
    }

    override fun passShaderValues() {
        super.passShaderValues()
        // x stays 0 so the centre tap lands on the pixel itself. y and z are in normalized texture
        // units, so the distance in pixels scales with image width: at width 1000, z reaches about
        // 4.6 pixels on each side.
        GLES20.glUniform3f(offsetHandle, 0f, 0.00198885f, 0.00464653f)
        // The centre weight k.x is applied once, and k.y and k.z are each applied twice. The sum
        // is 0.179925 + 2·0.289127 + 2·0.12091 ≈ 1.0, so overall brightness is kept.
        GLES20.glUniform3f(kernelHandle, 0.179925f, 0.289127f, 0.12091f)
    }

    override fun getVertexShader(): String {
        // Only the x component is shifted. The y coordinate of every tap equals the input
        // coordinate.
        return("" +
                "attribute vec4 position;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinateNegOff1;\n" +
                "varying vec2 textureCoordinateNegOff2;\n" +
                "varying vec2 textureCoordinatePosOff1;\n" +
                "varying vec2 textureCoordinatePosOff2;\n" +
                "uniform vec3 offset;\n" +
                "void main() {\n" +
                "    vec2 inputTexture = inputTextureCoordinate;\n" +
                "    textureCoordinateNegOff2 = inputTexture.xy - vec2(offset.z, 0.0);\n" +
                "    textureCoordinateNegOff1 = inputTexture.xy - vec2(offset.y, 0.0);\n" +
                "    textureCoordinate = inputTexture.xy + vec2(offset.x, 0.0);\n" +
                "    textureCoordinatePosOff1 = inputTexture.xy + vec2(offset.y, 0.0);\n" +
                "    textureCoordinatePosOff2 = inputTexture.xy + vec2(offset.z, 0.0);\n" +
                "    gl_Position = position;\n" +
                "}\n")
    }

    override fun getFragmentShader(): String {
        // All four channels are weighted, so alpha is blurred along with colour.
        return("" +
                "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinateNegOff1;\n" +
                "varying vec2 textureCoordinateNegOff2;\n" +
                "varying vec2 textureCoordinatePosOff1;\n" +
                "varying vec2 textureCoordinatePosOff2;\n" +
                "uniform vec3 k;\n" +
                "void main(){\n" +
                "    vec4 color = (texture2D(inputImageTexture0, textureCoordinateNegOff2) * k.z);\n" +
                "    color = (texture2D(inputImageTexture0, textureCoordinateNegOff1) * k.y) + color;\n" +
                "    color = (texture2D(inputImageTexture0, textureCoordinate) * k.x) + color;\n" +
                "    color = (texture2D(inputImageTexture0, textureCoordinatePosOff1) * k.y) + color;\n" +
                "    color = (texture2D(inputImageTexture0, textureCoordinatePosOff2) * k.z) + color;\n" +
                "    gl_FragColor = color;\n" +
                "}\n")
    }
}
