/*
 * Blurs its input vertically with a five-tap kernel and turns the blurred x, y and z channels into
 * an angle, which it writes as cosine and sine in y and z. The vertex shader builds the five
 * sample coordinates from the offset uniform, so the fragment shader only samples and combines
 * them. initShaderHandles must find both uniform locations before passShaderValues uploads the
 * fixed offsets and weights on each draw.
 */
package com.talvetra.filter.shaders

import android.opengl.GLES20
import project.android.imageprocessing.filter.BasicFilter

class EdgeOrientationFilter : BasicFilter(){
    /**
     * "k" is the short uniform name the fragment shader declares for the tap weights.
     */
    private val weightsName = "k"
    private var weightsHandle = 0

    private val offsetName = "offset"
    private var offsetHandle = 0

    override fun initShaderHandles() {
        super.initShaderHandles()

        offsetHandle = GLES20.glGetUniformLocation(programHandle, offsetName)
        weightsHandle = GLES20.glGetUniformLocation(programHandle, weightsName)
    }

    override fun passShaderValues() {
        super.passShaderValues()

        // The offsets are fixed texture-coordinate distances rather than multiples of 1/height, so
        // the blur's reach in pixels depends on the output height. offset.x is 0, so the centre
        // tap samples the pixel itself.
        GLES20.glUniform3f(
            offsetHandle
            , 0F
            , 0.00198885F
            , 0.00464653F
        )

        // k.x weights the centre tap, k.y the two inner taps and k.z the two outer taps. Since
        // 0.179925 + 2·0.289127 + 2·0.12091 ≈ 1.0, the blur keeps overall brightness.
        GLES20.glUniform3f(
            weightsHandle
            , 0.179925F
            , 0.289127F
            , 0.12091F
        )
    }

    override fun getVertexShader(): String {
        return """
        attribute vec4 position;
        attribute vec2 inputTextureCoordinate;
        varying vec2 textureCoordinate;
        varying vec2 textureCoordinateNegOff1;
        varying vec2 textureCoordinateNegOff2;
        varying vec2 textureCoordinatePosOff1;
        varying vec2 textureCoordinatePosOff2;
        uniform vec3 offset;
        void main() {
            vec2 inputTexture = inputTextureCoordinate;
            textureCoordinateNegOff2 = inputTexture.xy - vec2(0.0, offset.z);
            textureCoordinateNegOff1 = inputTexture.xy - vec2(0.0, offset.y);
            textureCoordinate = inputTexture.xy + vec2(0.0, offset.x);
            textureCoordinatePosOff1 = inputTexture.xy + vec2(0.0, offset.y);
            textureCoordinatePosOff2 = inputTexture.xy + vec2(0.0, offset.z);
            gl_Position = position;
        }

        """.trimIndent()
    }

    // Blurs the gradient terms vertically and encodes the resulting edge angle in yz.
    override fun getFragmentShader(): String {
        // z·2−1 reverses the 0.5·(1+v) mapping that SobelGradientFilter applies to its cross
        // product. atan(−2·that, y−x) lies in [−π, π] and is halved to [−π/2, π/2], so the encoded
        // y = (cos+1)/2 falls in [0.5, 1] and z = (sin+1)/2 in [0, 1]. For example, z = 0.5 with y
        // > x gives angle 0 and output (0, 1, 0.5). x is always 0, and alpha comes from the centre
        // tap.
        return """
        precision mediump float;
        uniform sampler2D inputImageTexture0;
        varying vec2 textureCoordinate;
        varying vec2 textureCoordinateNegOff1;
        varying vec2 textureCoordinateNegOff2;
        varying vec2 textureCoordinatePosOff1;
        varying vec2 textureCoordinatePosOff2;
        uniform vec3 k;
        void main(){
            vec4 color = (texture2D(inputImageTexture0, textureCoordinateNegOff2) * k.z);
            color = (texture2D(inputImageTexture0, textureCoordinateNegOff1) * k.y) + color;
            vec4 centerTexel = texture2D(inputImageTexture0, textureCoordinate);
            color = (centerTexel * k.x) + color;
            color = (texture2D(inputImageTexture0, textureCoordinatePosOff1) * k.y) + color;
            color = (texture2D(inputImageTexture0, textureCoordinatePosOff2) * k.z) + color;
            float alfa = 0.5 * atan(-2.0 * (color.z * 2.0 - 1.0), color.y - color.x);
            gl_FragColor = vec4(0.0, (cos(alfa) + 1.0) * 0.5, (sin(alfa) + 1.0) * 0.5, centerTexel.a);
        }

        """.trimIndent()
    }
}
