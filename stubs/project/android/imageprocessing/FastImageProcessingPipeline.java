/*
 * Stand-in for the GL filter framework "project.android.imageprocessing" (a renderer no registry
 * serves):
 * draws a root renderer through its filter graph on request, destroying first the filters queued
 * for it.
 */
package project.android.imageprocessing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public class FastImageProcessingPipeline {
    private final List<BasicFilter> filtersToDestroy = new CopyOnWriteArrayList<>();
    private GLTextureOutputRenderer rootRenderer;
    private boolean rendering;

    public void setRootRenderer(GLTextureOutputRenderer rootRenderer) {
        this.rootRenderer = rootRenderer;
    }

    public void addFilterToDestroy(BasicFilter filter) {
        filtersToDestroy.add(filter);
    }

    public void startRendering() {
        rendering = true;
    }

    public void pauseRendering() {
        rendering = false;
    }

    public boolean isRendering() {
        return rendering;
    }

    /** Draws one frame, if rendering, after destroying the queued filters. */
    public void requestRender() {
        for (BasicFilter filter : filtersToDestroy) {
            filter.destroy();
        }
        filtersToDestroy.clear();
        if (rendering && rootRenderer != null) {
            rootRenderer.onDrawFrame();
        }
    }
}
