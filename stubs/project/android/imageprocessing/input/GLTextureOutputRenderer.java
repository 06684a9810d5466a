/*
 * Stand-in for the GL filter framework "project.android.imageprocessing" (a renderer no registry
 * serves): a node that draws into its own frame buffer texture and hands it to its targets. The
 * GL calls go to GLES20; under Robolectric they are served by shadows and draw nothing.
 */
package project.android.imageprocessing.input;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class GLTextureOutputRenderer {
    private static final float[] RENDER_VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    // Texture coordinates for the four rotations, a quarter turn apart.
    private static final float[][] TEXTURE_VERTICES = {
            {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f},
            {1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f},
            {1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f},
            {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f}};

    protected final List<GLTextureInputRenderer> targets = new CopyOnWriteArrayList<>();
    protected FloatBuffer renderVertices = floatBuffer(RENDER_VERTICES);
    protected FloatBuffer[] textureVertices = new FloatBuffer[4];
    protected int curRotation;
    protected int programHandle;
    protected int positionHandle;
    protected int texCoordHandle;
    protected int textureHandle;
    protected int texture_in;
    protected int[] frameBuffer;
    protected int[] texture_out;
    private int width;
    private int height;
    private boolean initialised;
    private boolean sizeChanged;
    protected boolean dirty;
    private boolean renderBufferLocked;

    protected GLTextureOutputRenderer() {
        for (int i = 0; i < 4; i++) {
            textureVertices[i] = floatBuffer(TEXTURE_VERTICES[i]);
        }
    }

    protected static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        if (this.width != width) {
            this.width = width;
            sizeChanged = true;
        }
    }

    public void setHeight(int height) {
        if (this.height != height) {
            this.height = height;
            sizeChanged = true;
        }
    }

    public void setRenderSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void rotateClockwise90Degrees(int times) {
        curRotation = (curRotation + times) % 4;
        sizeChanged = true;
    }

    public void addTarget(GLTextureInputRenderer target) {
        if (target != null && !targets.contains(target)) {
            targets.add(target);
        }
    }

    public void removeTarget(GLTextureInputRenderer target) {
        targets.remove(target);
    }

    public List<GLTextureInputRenderer> getTargets() {
        return targets;
    }

    public void markAsDirty() {
        dirty = true;
    }

    public void lockRenderBuffer() {
        renderBufferLocked = true;
    }

    public void unlockRenderBuffer() {
        renderBufferLocked = false;
    }

    public boolean isRenderBufferLocked() {
        return renderBufferLocked;
    }

    protected String getVertexShader() {
        return "attribute vec4 position;\n"
                + "attribute vec2 inputTextureCoordinate;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "  textureCoordinate = inputTextureCoordinate;\n"
                + "  gl_Position = position;\n"
                + "}\n";
    }

    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture0;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(inputImageTexture0, textureCoordinate);\n"
                + "}\n";
    }

    /** Compiles and links this node's program, then looks up its handles. */
    protected void initWithGLContext() {
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, getVertexShader());
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, getFragmentShader());
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, vertexShader);
        GLES20.glAttachShader(programHandle, fragmentShader);
        GLES20.glBindAttribLocation(programHandle, 0, "position");
        GLES20.glBindAttribLocation(programHandle, 1, "inputTextureCoordinate");
        GLES20.glLinkProgram(programHandle);
        initShaderHandles();
        initialised = true;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    protected void initShaderHandles() {
        textureHandle = GLES20.glGetUniformLocation(programHandle, "inputImageTexture0");
        positionHandle = GLES20.glGetAttribLocation(programHandle, "position");
        texCoordHandle = GLES20.glGetAttribLocation(programHandle, "inputTextureCoordinate");
    }

    /** Builds the frame buffer at the current size; runs on the first draw after a size change. */
    protected void handleSizeChange() {
        deleteFrameBuffer();
        frameBuffer = new int[1];
        texture_out = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, texture_out, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_out[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture_out[0], 0);
    }

    protected void passShaderValues() {
        renderVertices.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, renderVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureVertices[curRotation].position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, textureVertices[curRotation]);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
        GLES20.glUniform1i(textureHandle, 0);
    }

    protected void drawFrame() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(programHandle);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        passShaderValues();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Draws this node (building its program and frame buffer when needed) and feeds its targets. */
    public void onDrawFrame() {
        if (!initialised) {
            initWithGLContext();
        }
        if (sizeChanged || frameBuffer == null) {
            sizeChanged = false;
            handleSizeChange();
        }
        drawFrame();
        boolean newData = dirty;
        dirty = false;
        lockRenderBuffer();
        for (GLTextureInputRenderer target : targets) {
            target.newTextureReady(texture_out[0], this, newData);
        }
    }

    public void releaseFrameBuffer() {
        deleteFrameBuffer();
    }

    // Not releaseFrameBuffer: subclasses extend it to free textures a size change must keep.
    private void deleteFrameBuffer() {
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, texture_out, 0);
            frameBuffer = null;
            texture_out = null;
        }
    }

    public void destroy() {
        releaseFrameBuffer();
        if (initialised) {
            GLES20.glDeleteProgram(programHandle);
            initialised = false;
        }
    }
}
