/*
 * Cuts a fixed rectangle, given in source pixels, out of each incoming frame and outputs it at the
 * rectangle's own size. newTextureReady records the source size and sets the output size before
 * drawing. handleSizeChange converts the rectangle into trimmed texture coordinates, which
 * passShaderValues supplies in place of the defaults.
 */
package com.mm.mediasdk.filters;

import android.graphics.Rect;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public final class CropFilter extends BasicFilter {
    private final Rect rect;
    /**
     * The output size is taken once from the rectangle at construction.
     */
    private final float width;
    private final float height;

    private float sourceWidth;
    private float sourceHeight;
    private FloatBuffer texCoordBuffer = null;

    public CropFilter(Rect rect) {
        this.rect = rect;
        width = rect.right - rect.left;
        height = rect.bottom - rect.top;
    }

    @Override
    protected final void passShaderValues() {
        if(texCoordBuffer != null){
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
        }else{
            super.passShaderValues();
        }
    }

    @Override
    public final void newTextureReady(int texture, GLTextureOutputRenderer source,	boolean isNew) {
        sourceWidth = source.getWidth();
        sourceHeight = source.getHeight();
        if(isNew){
            markAsDirty();
        }
        texture_in = texture;
        setWidth((int) width);
        setHeight((int) height);
        onDrawFrame();
        source.unlockRenderBuffer();
    }

    @Override
    protected final void handleSizeChange() {
        float [] texCoord = new float[8];
        textureVertices[curRotation].position(0);
        textureVertices[curRotation].get(texCoord);

        float l, r, t, b;
        // These are margins as fractions of the source: l and t are measured from the left and top
        // edges, r and b from the right and bottom edges. For example, a 100x200 source and a rect
        // of (10,20,60,120) give l 0.1, t 0.1, r 0.4 and b 0.4.
        l = rect.left / sourceWidth;
        t = rect.top / sourceHeight;
        r = 1 - rect.right / sourceWidth;
        b = 1 - rect.bottom / sourceHeight;

        final ByteBuffer bbTexCoord = ByteBuffer.allocateDirect(8 * 4);
        bbTexCoord.order(ByteOrder.nativeOrder());
        texCoordBuffer = bbTexCoord.asFloatBuffer();

        // At odd rotations the axes are exchanged, so x takes the vertical margins and y takes the
        // horizontal ones.
        if (curRotation % 2 != 0) {
            for (int i = 0; i < 4; i++) {
                texCoord[2 * i] = (texCoord[2 * i] < 0.5) ? (texCoord[2 * i] + b) : (texCoord[2 * i] - t);

                texCoord[2 * i + 1] = (texCoord[2 * i + 1] < 0.5) ?
                        (texCoord[2 * i + 1] + l) : (texCoord[2 * i + 1] - r);
            }
        } else {
            // Low x moves in by l and high x by r; low y moves in by b and high y by t, so rows
            // counted from the top map to texture y measured from the bottom. In the example, x is
            // sampled from 0.1 to 0.6 and y from 0.4 to 0.9, giving a 50x100 output.
            for (int i = 0; i < 4; i++) {
                texCoord[2 * i] = (texCoord[2 * i] < 0.5) ?
                        (texCoord[2 * i] + l) : (texCoord[2 * i] - r);

                texCoord[2 * i + 1] = (texCoord[2 * i + 1] < 0.5) ?
                        (texCoord[2 * i + 1] + b) : (texCoord[2 * i + 1] - t);
            }
        }

        texCoordBuffer.position(0);
        texCoordBuffer.put(texCoord);

        texCoordBuffer.position(0);
        super.handleSizeChange();
    }
}
