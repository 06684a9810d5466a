/*
 * Computes Sobel derivatives of every colour channel and writes their products. The summed squared
 * horizontal and vertical gradients go in x and y, and their summed cross product, shifted up,
 * goes in z. The offset uniform is set on each draw to one texel from the output size, and the
 * vertex shader uses it to place the eight neighbour coordinates. Alpha is copied from the centre
 * pixel.
 */
package com.talvetra.filter.shaders

import android.opengl.GLES20
import project.android.imageprocessing.filter.BasicFilter

class SobelGradientFilter : BasicFilter() {
    private val offsetName = "offset"
    /**
     * If the lookup returns -1, glUniform2f does nothing and offset stays at zero. All eight
     * neighbours then fall on the centre, so every output is 0 in x and y and 0.5 in z.
     */
    private var offsetHandle = 0

    override fun initShaderHandles() {
        super.initShaderHandles()

        offsetHandle = GLES20.glGetUniformLocation(programHandle, offsetName)
    }

    override fun passShaderValues() {
        super.passShaderValues()

        // One texel along each axis, matching the one-pixel spacing of the 3×3 Sobel kernel.
        GLES20.glUniform2f(offsetHandle , 1F/width , 1F/height)
    }

    override fun getVertexShader(): String {
        // The neighbour coordinates are interpolated linearly across the quad, so each stays
        // exactly one texel from the fragment's own coordinate. Computing them per vertex
        // therefore gives the same coordinates as computing them per fragment.
        return """
        attribute vec4 position;
        attribute vec2 inputTextureCoordinate;
        varying vec2 textureCoordinate;
        varying vec2 texCoordNegNeg;
        varying vec2 texCoordNegPos;
        varying vec2 texCoordPosNeg;
        varying vec2 texCoordPosPos;
        varying vec2 texCoordNegZero;
        varying vec2 texCoordPosZero;
        varying vec2 texCoordZeroNeg;
        varying vec2 texCoordZeroPos;
        uniform vec2 offset;
        void main() {
            vec2 inputTexture = inputTextureCoordinate;
            texCoordNegNeg = inputTexture.xy + vec2(-offset.x, -offset.y);
            texCoordNegPos = inputTexture.xy + vec2(-offset.x, offset.y);
            texCoordPosNeg = inputTexture.xy + vec2(offset.x, -offset.y);
            texCoordPosPos = inputTexture.xy + vec2(offset.x, offset.y);
            texCoordNegZero = inputTexture.xy + vec2(-offset.x, 0.0);
            texCoordPosZero = inputTexture.xy + vec2(offset.x, 0.0);
            texCoordZeroNeg = inputTexture.xy + vec2(0.0, -offset.y);
            texCoordZeroPos = inputTexture.xy + vec2(0.0, offset.y);
            textureCoordinate = inputTextureCoordinate;
            gl_Position = position;
        }

        """.trimIndent()
    }

    // Outputs Gx·Gx, Gy·Gy and the mapped Gx·Gy of the Sobel gradients.
    override fun getFragmentShader(): String {
        // Gx weights the +x column +1, +2, +1 and the −x column −1, −2, −1, and Gy does the same
        // for the +y and −y rows. dot() sums over RGB, so with the left column black and the rest
        // white, Gx = (4,4,4), x = 48, y = 0 and z = 0.5; nothing is rescaled to [0,1]. z maps a
        // cross product in −1..1 onto 0..1.
        return """
        precision mediump float;
        uniform sampler2D inputImageTexture0;
        varying vec2 textureCoordinate;
        varying vec2 texCoordNegNeg;
        varying vec2 texCoordNegPos;
        varying vec2 texCoordPosNeg;
        varying vec2 texCoordPosPos;
        varying vec2 texCoordNegZero;
        varying vec2 texCoordPosZero;
        varying vec2 texCoordZeroNeg;
        varying vec2 texCoordZeroPos;
        void main(){
            vec4 texNegNeg = texture2D(inputImageTexture0, texCoordNegNeg);
            vec4 texNegPos = texture2D(inputImageTexture0, texCoordNegPos);
            vec4 texPosNeg = texture2D(inputImageTexture0, texCoordPosNeg);
            vec4 texPosPos = texture2D(inputImageTexture0, texCoordPosPos);
            vec3 Gx = (-1.0 * texNegNeg.xyz + -2.0 * texture2D(inputImageTexture0, texCoordNegZero).xyz + -1.0 * texNegPos.xyz + 1.0 * texPosNeg.xyz + 2.0 * texture2D(inputImageTexture0, texCoordPosZero).xyz + 1.0 * texPosPos.xyz);
            vec3 Gy = (-1.0 * texNegNeg.xyz + -2.0 * texture2D(inputImageTexture0, texCoordZeroNeg).xyz + -1.0 * texPosNeg.xyz + 1.0 * texNegPos.xyz + 2.0 * texture2D(inputImageTexture0, texCoordZeroPos).xyz + 1.0 * texPosPos.xyz);
            gl_FragColor = vec4(dot(Gx, Gx), dot(Gy, Gy), 0.5 * (1.0 + dot(Gx, Gy)), texture2D(inputImageTexture0, textureCoordinate).a);
        }

        """.trimIndent()
    }

}
