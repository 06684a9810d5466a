/*
 * Converts each pixel from sRGB through XYZ into Lab, snaps only the lightness to a small set of
 * levels and converts back to RGB, leaving the two colour channels and alpha untouched. All the
 * work happens on the GPU in the fragment shader this class returns. The class adds no uniforms of
 * its own, so it relies only on the single input texture and coordinate that the shader declares.
 */
package com.talvetra.filter.shaders

import project.android.imageprocessing.filter.BasicFilter

/**
 * Quantizes the lightness channel in Lab space into a few discrete steps.
 */

class LabColorQuantizeFilter : BasicFilter() {


    /**
     * Inside the shader, rgb2Lab packs Lab into the 0..1 range: L is scaled by 0.01, and a and b
     * are scaled and shifted around 0.5. lab2rgb undoes exactly that packing before converting
     * back, so the two functions must stay paired. main clamps the packed value to 0..1 and then
     * rounds L to one of seven levels, 0 through 6 times 0.1667. For example, L = 0.5 gives
     * floor(3.5) = 3, which becomes 0.5001, while L = 0.58 gives floor(3.98) = 3 and lands on the
     * same level. Because of the clamp, colours whose a or b fall outside the packed range come
     * back pinned at its edge.
     */
    override fun getFragmentShader() = """precision highp float;
uniform sampler2D inputImageTexture0;
varying vec2 textureCoordinate;

vec3 rgb2Xyz(vec3 rgbcolor) {
   const float rgb2xyz_linearseg_coeff = 0.077399380804954;
   const float rgb2xyz_powseg_coeff = 0.947867298578199;
   bvec3 lowerMult = bvec3(rgbcolor.x <= 0.04045, rgbcolor.y <= 0.04045, rgbcolor.z <= 0.04045);
   bvec3 upperMult = bvec3(rgbcolor.x >= 0.04045, rgbcolor.y >= 0.04045, rgbcolor.z >= 0.04045);
   vec3 lower = (rgbcolor * rgb2xyz_linearseg_coeff) * vec3(lowerMult);
   vec3 upper = (pow((rgbcolor + 0.055) * rgb2xyz_powseg_coeff, vec3(2.4))) * vec3(upperMult);
   vec3 xyzcolor = lower + upper;
   return 100.0 * xyzcolor * mat3(vec3(0.4124, 0.3576, 0.1805), vec3(0.2126, 0.7152, 0.0722), vec3(0.0193, 0.1192, 0.9505));
}

vec3 xyz2Lab(vec3 xyzcolor) {
   const vec3 xyz2Lab_Coeff = vec3(0.010521110608436, 0.01, 0.009184170164305);
   const vec3 xyz2Lab_powseg_term = vec3(0.333333333333333);
   const float xyz2Lab_linearseg_val = 0.137931034482759;
   vec3 tem = xyzcolor * xyz2Lab_Coeff;
   bvec3 lowerMult = bvec3(tem.x <= 0.008856, tem.y <= 0.008856, tem.z <= 0.008856);
   bvec3 upperMult = bvec3(tem.x >= 0.008856, tem.y >= 0.008856, tem.z >= 0.008856);
   vec3 lower = ((7.787 * tem) + xyz2Lab_linearseg_val) * vec3(lowerMult);
   vec3 upper = pow(tem, xyz2Lab_powseg_term) * vec3(upperMult);
   vec3 v = lower + upper;
   return vec3(v.y, v.x - v.y, v.y - v.z) * vec3(116.0, 500.0, 200.0) - vec3(16.0, 0.0, 0.0);
}

vec3 rgb2Lab(vec3 rgbcolor) {
   const vec2 rgb2Lab_Coeffs = vec2(0.01, 0.007874015748031);
   vec3 lab = xyz2Lab(rgb2Xyz(rgbcolor));
   return lab * rgb2Lab_Coeffs.xyy * vec3(1.0, 0.5, 0.5) + vec3(0.0, 0.5, 0.5);
}

vec3 lab2Xyz(vec3 c) {
   const float one_o_116 = 0.008620689655172;
   const float one_o_116_scale_16 = 0.137931034482759;
   const float one_o_7787 = 0.128419160138693;
   const float one_o_500 = 0.002;
   const float one_o_200 = 0.005;
   float fy = (c.x + 16.0) * one_o_116;
   vec3 f = vec3( (c.y * one_o_500 + fy), fy, (fy - c.z * one_o_200));
   bvec3 lowerMult = bvec3(f.x <= 0.206897, f.y <= 0.206897, f.z <= 0.206897);
   bvec3 upperMult = bvec3(f.x >= 0.206897, f.y >= 0.206897, f.z >= 0.206897);
   vec3 lower = ((f - one_o_116_scale_16) * one_o_7787) * vec3(lowerMult);
   vec3 upper = (f * f * f) * vec3(upperMult);
   vec3 fyxz = lower + upper;
   return fyxz * vec3(95.047, 100.000, 108.883);
}

vec3 xyz2rgb(vec3 xyzcolor) {
   const mat3 varMat = mat3(vec3(3.2406, -1.5372, -0.4986), vec3(-0.9689, 1.8758, 0.0415), vec3(0.0557, -0.2040, 1.0570));
   const float one_o_100 = 0.01;
   const float one_o_24 = 0.416666666666667;
   vec3 temp = (xyzcolor * one_o_100) * varMat;
   bvec3 lowerMult = bvec3(temp.x <= 0.0031308, temp.y <= 0.0031308, temp.z <= 0.0031308);
   bvec3 upperMult = bvec3(temp.x >= 0.0031308, temp.y >= 0.0031308, temp.z >= 0.0031308);
   vec3 lower = (temp * 12.92) * vec3(lowerMult);
   vec3 upper = ((1.055 * pow(temp, vec3(one_o_24))) - 0.055) * vec3(upperMult);
   return lower + upper;
}

vec3 lab2rgb(vec3 c) {
    return xyz2rgb(lab2Xyz((c - vec3(0.0, 0.5, 0.5)) * vec3(100.0, 254.0, 254.0)));
}

void main() {
    vec4 texel = texture2D(inputImageTexture0, textureCoordinate);
    vec3 color = clamp(rgb2Lab(texel.xyz), 0.0, 1.0);
    gl_FragColor = vec4(lab2rgb(vec3(floor(color.x * 6.0 + 0.5) * 0.1667, color.yz)), texel.a);
}
"""
}
