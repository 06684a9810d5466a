/*
 * Marks thin line-like structures by comparing a narrow and a wide average of brightness taken
 * across the direction stored in the second input. Each pixel is first classified by its chroma
 * angle and luma. That choice decides whether brightness is read from red or from a weighted luma.
 * The output packs a 0/1 mask into red and copies the direction through to green and blue. The
 * result therefore still carries the direction in the channels the other filters in this package
 * read.
 */
package com.talvetra.filter.shaders

import android.opengl.GLES20
import project.android.imageprocessing.filter.MultiInputFilter

// Thresholded line response across the direction in the second input; skin tones are measured on the red channel.
class SkinToneEdgeFilter : MultiInputFilter(2){
    private val oneOverSizeUniformName = "one_o_size"
    private var oneOverSizeHandle = 0

    override fun initShaderHandles() {
        super.initShaderHandles()
        oneOverSizeHandle = GLES20.glGetUniformLocation(programHandle, oneOverSizeUniformName)
    }

    override fun passShaderValues() {
        super.passShaderValues()
        // Makes each sampling step one pixel long per axis at the current size, refreshed on every
        // draw after initShaderHandles has found the location.
        GLES20.glUniform2f(oneOverSizeHandle, 1f / width, 1f / height)
    }

    /**
     * Multiplying a row vector by the mat3 takes a dot product with each column. Column 0 gives Y
     * with the well-known BT.709 weights, and the other two give U and V, so chromaAngle is
     * atan(V, U). A pixel takes the red-channel branch if its angle lies within 0.3 rad of 2.3, or
     * its Y is above 0.8 or below 0.4. Otherwise Y is used. lumaWeights applies the same choice to
     * every neighbour, so all taps are measured consistently with the centre.
     */
    override fun getFragmentShader(): String {
        // dirPerpen rotates the decoded direction a quarter turn. Stored (1, 0.5) decodes to (1,
        // 0) and becomes (0, −1), one pixel straight down. The two components of each e_k give a
        // narrow and a wide kernel accumulated side by side. As in the smoothing filter, 0.5/(allE
        // + 0.5) normalizes each to a weighted average. total = 300·(narrow − 0.99·wide), and
        // step(0.8, ·) outputs 1 at or above 0.8. In a flat area both averages equal luma, so
        // total = 3·luma and the mask is 1 wherever luma ≥ about 0.267.
        return("" +
                "precision highp float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "uniform sampler2D inputImageTexture1;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform vec2 one_o_size;\n" +
                "void main() {\n" +
                "    const mat3 YUVweights = mat3(vec3(0.2126, 0.7152, 0.0722), vec3(-0.1146, -0.3854, 0.5000), vec3(0.5000, -0.4542,-0.0458));\n" +
                "    const vec2 e1 = vec2(0.606530659712633, 0.950020069521666);\n" +
                "    const vec2 e2 = vec2(0.135335283236613, 0.81457508060567);\n" +
                "    const vec2 e3 = vec2(0.000001370959086, 0.250486924466708);\n" +
                "    const vec2 e4 = vec2(0.000000000000013, 0.037574907574797);\n" +
                "    const vec2 e5 = vec2(7.187781739060989e-28, 0.001646635605307);\n" +
                "    const vec2 e6 = vec2(1.247946462912951e-45, 0.000015498172248);\n" +
                "    const vec2 allE = e1 + e2 + e3 + e4 + e5 + e6;\n" +
                "    const vec2 normalizer = 0.5 / (allE + 0.5);" +
                "    vec2 textureCoordinate = textureCoordinate;\n" +
                "    vec4 texel2 = texture2D(inputImageTexture1, textureCoordinate);\n" +
                "    vec2 gradient = texel2.yz;\n" +
                "    vec2 dirPerpen = (gradient.yx * 2.0 - 1.0) * vec2(1.0,-1.0) * one_o_size;\n" +
                "    vec3 srcRGB = texture2D(inputImageTexture0, textureCoordinate).rgb;\n" +
                "    vec3 srcYUV = srcRGB * YUVweights;\n" +
                "    float chromaAngle = atan(srcYUV.z, srcYUV.y);\n" +
                "    bvec3 skinTone = bvec3(any(bvec3((abs(chromaAngle - 2.3) < 0.3), (srcYUV.x > 0.8), (srcYUV.x < 0.4))));\n" +
                "    bvec3 skyOrTrees = not(skinTone);\n" +
                "    float luma = (srcRGB.r * float(skinTone.x)) + (srcYUV.x * float(skyOrTrees.x));\n" +
                "    vec3 lumaWeights = (vec3(1.0, 0.0, 0.0) * float(skinTone.x)) + (YUVweights[0] * float(skyOrTrees.x));\n" +
                "    vec2 acc = vec2(luma, luma);\n" +
                "    vec2 dir = dirPerpen;\n" +
                "    vec3 pixel1;\n" +
                "    vec3 pixel2;\n" +
                "    pixel1 = texture2D(inputImageTexture0, textureCoordinate - dir).rgb;\n" +
                "    pixel2 = texture2D(inputImageTexture0, textureCoordinate + dir).rgb;\n" +
                "    acc += e1 * dot((pixel1 + pixel2), lumaWeights);\n" +
                "    dir += dirPerpen;\n" +
                "    pixel1 = texture2D(inputImageTexture0, textureCoordinate - dir).rgb;\n" +
                "    pixel2 = texture2D(inputImageTexture0, textureCoordinate + dir).rgb;\n" +
                "    acc += e2 * dot((pixel1 + pixel2), lumaWeights);\n" +
                "    dir += dirPerpen;\n" +
                "    pixel1 = texture2D(inputImageTexture0, textureCoordinate - dir).rgb;\n" +
                "    pixel2 = texture2D(inputImageTexture0, textureCoordinate + dir).rgb;\n" +
                "    acc += e3 * dot((pixel1 + pixel2), lumaWeights);\n" +
                "    dir += dirPerpen;\n" +
                "    pixel1 = texture2D(inputImageTexture0, textureCoordinate - dir).rgb;\n" +
                "    pixel2 = texture2D(inputImageTexture0, textureCoordinate + dir).rgb;\n" +
                "    acc += e4 * dot((pixel1 + pixel2), lumaWeights);\n" +
                "    dir += dirPerpen;\n" +
                "    pixel1 = texture2D(inputImageTexture0, textureCoordinate - dir).rgb;\n" +
                "    pixel2 = texture2D(inputImageTexture0, textureCoordinate + dir).rgb;\n" +
                "    acc += e5 * dot((pixel1 + pixel2), lumaWeights);\n" +
                "    dir += dirPerpen;\n" +
                "    pixel1 = texture2D(inputImageTexture0, textureCoordinate - dir).rgb;\n" +
                "    pixel2 = texture2D(inputImageTexture0, textureCoordinate + dir).rgb;\n" +
                "    acc += e6 * dot((pixel1 + pixel2), lumaWeights);\n" +
                "    acc *= normalizer;\n" +
                "    float total = (acc.x - (acc.y * 0.99)) * 300.0;\n" +
                "    gl_FragColor = vec4(step(0.8, total), gradient, texel2.a);\n" +
                "}\n")
    }
}
