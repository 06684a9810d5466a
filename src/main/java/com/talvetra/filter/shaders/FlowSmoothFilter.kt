/*
 * Produces a greyscale smoothing by tracing a path forwards and backwards from each pixel through
 * a direction field held in the y and z channels. At every step it re-reads the direction and
 * averages the x channel along both paths. passShaderValues fixes sigma at 4 and passes the output
 * size in pixels, so each direction step moves about one pixel. The average then passes through a
 * smoothstep.
 */
package com.talvetra.filter.shaders

import android.opengl.GLES20
import project.android.imageprocessing.filter.BasicFilter

class FlowSmoothFilter : BasicFilter() {

    /**
     * Uniform names must match the shader's declarations, or the uploads in passShaderValues go
     * nowhere.
     */
    private val sigmaName = "sigma"
    private var sigmaHandle = 0

    private val sizeName = "size"
    private var sizeHandle = 0

    override fun initShaderHandles() {
        super.initShaderHandles()

        sigmaHandle = GLES20.glGetUniformLocation(programHandle, sigmaName)

        sizeHandle = GLES20.glGetUniformLocation(programHandle, sizeName)
    }

    override fun passShaderValues() {
        super.passShaderValues()

        // With sigma 4, sigma3 = 1/48 and limit = 8, so the loop runs i = 1..7 with weights
        // exp(−i/48), falling from about 0.979 to about 0.864.
        GLES20.glUniform1f(sigmaHandle, 4F)

        // Passed in pixels rather than as a reciprocal, because the shader divides its pixel-unit
        // path offsets by size to reach texture coordinates.
        GLES20.glUniform2f(sizeHandle, width.toFloat(), height.toFloat())
    }

    // Accumulates the x channel along the flow stored in yz, in both directions.
    override fun getFragmentShader(): String {
        // norma starts at 0.5 and gains each weight once, while acc gains it twice. So
        // acc·0.5/norma equals (x0 + Σc·(xf+xb)) / (1 + 2Σc), a weighted mean in which the centre
        // has weight 1. smoothstep(0, 0.8) then sends means at or below 0 to black and those at or
        // above 0.8 to white. The first pair of samples is already one step out, because pointer
        // starts at the centre's own direction.
        return """
        precision highp float;
        uniform sampler2D inputImageTexture0;
        varying vec2 textureCoordinate;
        uniform float sigma;
        uniform vec2 size;
        void main() {
            vec2 textureCoordinate = textureCoordinate;
            float sigma3 = 1.0 / (3.0 * sigma * sigma);
            vec2 gradient = texture2D(inputImageTexture0, textureCoordinate).yz;
            vec2 vdire = vec2(gradient.x * 2.0 - 1.0 , gradient.y * 2.0 - 1.0);
            vec2 pointer = vec2(vdire.x , vdire.y);
            vdire = vec2(-(gradient.x * 2.0 - 1.0), -(gradient.y * 2.0 - 1.0));
            vec2 pointerRBack = vec2(vdire.x, vdire.y);
            float acc = texture2D(inputImageTexture0, textureCoordinate).x;
            float norma = 0.5;
            float limit = 2.0 * sigma;
            for (float i = 1.0; i < limit; i++) {
                float coeff = exp(-i * sigma3);
                acc += coeff * (texture2D(inputImageTexture0, textureCoordinate + pointer / size).x + texture2D(inputImageTexture0, textureCoordinate + pointerRBack / size).x);
                norma += coeff;
                gradient = texture2D(inputImageTexture0, textureCoordinate + pointer / size).yz;
                vdire = vec2(gradient.x * 2.0 - 1.0 , gradient.y * 2.0 - 1.0);
                pointer += vdire;
                gradient = texture2D(inputImageTexture0, textureCoordinate + pointerRBack / size).yz;
                vdire = vec2(-(gradient.x * 2.0 - 1.0), -(gradient.y * 2.0 - 1.0));
                pointerRBack += vdire;
            }
            float finale = smoothstep(0.0, 0.8, acc * 0.5 / norma);
            gl_FragColor = vec4(finale,finale,finale, 1.0);
        }

        """.trimIndent()
    }

}
