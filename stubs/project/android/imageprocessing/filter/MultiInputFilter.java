/*
 * Stand-in for the GL filter framework "project.android.imageprocessing" (a renderer no registry
 * serves): a filter with one texture slot per input, sampled as inputImageTexture0, 1, ...; it
 * draws, at the size of slot 0's source, once every slot has a texture.
 */
package project.android.imageprocessing.filter;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

public class MultiInputFilter extends BasicFilter {
    protected final List<GLTextureOutputRenderer> filterLocations = new ArrayList<>();
    private final int numOfInputs;
    private final int[] textures;
    private final int[] textureHandles;
    private final boolean[] received;

    public MultiInputFilter(int numOfInputs) {
        this.numOfInputs = numOfInputs;
        textures = new int[numOfInputs];
        textureHandles = new int[numOfInputs];
        received = new boolean[numOfInputs];
    }

    public void registerFilterLocation(GLTextureOutputRenderer source, int location) {
        while (filterLocations.size() <= location) {
            filterLocations.add(null);
        }
        filterLocations.set(location, source);
    }

    public void clearRegisteredFilterLocations() {
        filterLocations.clear();
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        for (int i = 0; i < numOfInputs; i++) {
            textureHandles[i] = GLES20.glGetUniformLocation(programHandle, "inputImageTexture" + i);
        }
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        for (int i = 0; i < numOfInputs; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(textureHandles[i], i);
        }
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        int location = filterLocations.indexOf(source);
        if (location < 0 || location >= numOfInputs) {
            source.unlockRenderBuffer();
            return;
        }
        if (newData) {
            markAsDirty();
        }
        textures[location] = texture;
        received[location] = true;
        if (location == 0) {
            texture_in = texture;
            setWidth(source.getWidth());
            setHeight(source.getHeight());
        }
        for (boolean slot : received) {
            if (!slot) {
                return;
            }
        }
        java.util.Arrays.fill(received, false);
        onDrawFrame();
        for (GLTextureOutputRenderer input : filterLocations) {
            if (input != null) {
                input.unlockRenderBuffer();
            }
        }
    }
}
