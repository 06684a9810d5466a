/*
 * Stand-in for the GL filter framework "project.android.imageprocessing" (a renderer no registry
 * serves):
 * the view a pipeline renders into.
 */
package project.android.imageprocessing;

import android.content.Context;
import android.view.TextureView;

public class FastImageGLTextureView extends TextureView {
    private FastImageProcessingPipeline pipeline;

    public FastImageGLTextureView(Context context) {
        super(context);
    }

    public void setPipeline(FastImageProcessingPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public FastImageProcessingPipeline getPipeline() {
        return pipeline;
    }
}
