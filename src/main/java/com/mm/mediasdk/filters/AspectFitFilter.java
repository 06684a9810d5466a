/*
 * Draws the incoming texture into a frame of fixed target size, center-cropping the source so that
 * its aspect ratio matches the target. newTextureReady records the source size and sets the output
 * size, both swapped at odd rotations, and then draws. handleSizeChange turns those sizes into
 * trimmed texture coordinates, and passShaderValues uses them in place of the defaults.
 */
package com.mm.mediasdk.filters;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public final class AspectFitFilter extends BasicFilter {

    private final float targetWidth;
    private final float targetHeight;
    private float inset;

    /**
     * Null until handleSizeChange runs; while it is null, the base class's texture coordinates are
     * used.
     */
    private FloatBuffer texCoordBuffer = null;
    private float outWidth;
    private float outHeight;

    public AspectFitFilter(float width, float height) {
        targetWidth = width;
        targetHeight = height;
    }

    @Override
    protected final void passShaderValues() {
        if (texCoordBuffer != null) {
            // Each buffer is rewound before GL reads it from its current position; a stride of 2 *
            // 4 is two 4-byte floats per vertex.
            renderVertices.position(0);
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false,
                    2 * 4, renderVertices);
            GLES20.glEnableVertexAttribArray(positionHandle);

            texCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false,
                    2 * 4, texCoordBuffer);
            GLES20.glEnableVertexAttribArray(texCoordHandle);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                    texture_in);
            GLES20.glUniform1i(textureHandle, 0);
        } else {
            super.passShaderValues();
        }
    }

    @Override
    public final void newTextureReady(int texture, GLTextureOutputRenderer source, boolean isNew) {
        if (isNew) {
            markAsDirty();
        }
        texture_in = texture;
        setWidth((int) targetWidth);
        setHeight((int) targetHeight);

        // At odd rotations width and height are swapped, both the target's and the source's.
        if (curRotation % 2 == 1) {
            outWidth = source.getHeight();
            outHeight = source.getWidth();
            setWidth((int) targetHeight);
            setHeight((int) targetWidth);
        } else {
            outWidth = source.getWidth();
            outHeight = source.getHeight();
        }
        onDrawFrame();
        // The source's render buffer is released only after this frame has been drawn.
        source.unlockRenderBuffer();
    }

    @Override
    protected final void handleSizeChange() {
        float[] texCoord = new float[8];
        textureVertices[curRotation].position(0);
        textureVertices[curRotation].get(texCoord);

        // 判断源图片的宽高比例和输出图片的宽高比例谁更大
        float outputRatio = getWidth() * 1.0f / getHeight();
        float sourceRatio = outWidth * 1.0f / outHeight;

        // 由此判断是以输出高度为基准，还是以输出宽度为基准
        boolean heightIsBase = sourceRatio > outputRatio;
        if (heightIsBase) {
            // 如果源图片更宽，以高度为基准计算偏移量
            inset = (getHeight() - getWidth() * (outHeight / outWidth)) / 2.0f / getHeight();
        } else {
            // 如果源图片更高，以宽度为基准计算偏移量
            inset = (getWidth() - getHeight() * (outWidth / outHeight)) / 2.0f / getWidth();
        }
        float verticalInset = heightIsBase ? 0 : inset;
        float horizontalInset = heightIsBase ? inset : 0;

        // Client-side attribute arrays need direct, native-order memory; eight floats hold four
        // x,y pairs.
        final ByteBuffer bbTexCoord = ByteBuffer.allocateDirect(8 * 4);
        bbTexCoord.order(ByteOrder.nativeOrder());
        texCoordBuffer = bbTexCoord.asFloatBuffer();

        // At odd rotations the texture's x axis runs along the output's height, so x takes the
        // vertical inset and y takes the horizontal one. Coordinates below 0.5 lie on the near
        // edge and move inward by adding the inset; the others move inward by subtracting it.
        if (curRotation % 2 != 0) {
            for (int i = 0; i < 4; i++) {
                texCoord[2 * i] = (texCoord[2 * i] < 0.5) ? (texCoord[2 * i] + verticalInset) : (texCoord[2 * i] - verticalInset);

                texCoord[2 * i + 1] = (texCoord[2 * i + 1] < 0.5) ?
                        (texCoord[2 * i + 1] + horizontalInset) : (texCoord[2 * i + 1] - horizontalInset);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                texCoord[2 * i] = (texCoord[2 * i] < 0.5) ?
                        (texCoord[2 * i] + horizontalInset) : (texCoord[2 * i] - horizontalInset);

                texCoord[2 * i + 1] = (texCoord[2 * i + 1] < 0.5) ?
                        (texCoord[2 * i + 1] + verticalInset) : (texCoord[2 * i + 1] - verticalInset);
            }
        }

        texCoordBuffer.position(0);
        texCoordBuffer.put(texCoord);

        texCoordBuffer.position(0);
        super.handleSizeChange();
    }

}
