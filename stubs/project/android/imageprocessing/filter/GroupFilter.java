/*
 * Stand-in for the GL filter framework "project.android.imageprocessing" (a renderer no registry
 * serves): a filter made of inner filters. Its input goes to every initial filter; what a terminal
 * filter (which has this group as a target) draws is passed on to the group's own targets.
 */
package project.android.imageprocessing.filter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.input.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public class GroupFilter extends BasicFilter {
    protected final List<BasicFilter> initialFilters = new CopyOnWriteArrayList<>();
    protected final List<BasicFilter> terminalFilters = new CopyOnWriteArrayList<>();

    public void registerInitialFilter(BasicFilter filter) {
        initialFilters.add(filter);
    }

    public void registerTerminalFilter(BasicFilter filter) {
        terminalFilters.add(filter);
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (terminalFilters.contains(source)) {
            setWidth(source.getWidth());
            setHeight(source.getHeight());
            for (GLTextureInputRenderer target : targets) {
                target.newTextureReady(texture, this, newData);
            }
        } else {
            for (BasicFilter initial : initialFilters) {
                initial.newTextureReady(texture, source, newData);
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        for (BasicFilter filter : initialFilters) {
            filter.destroy();
        }
        for (BasicFilter filter : terminalFilters) {
            filter.destroy();
        }
    }

    @Override
    public void releaseFrameBuffer() {
        super.releaseFrameBuffer();
        for (BasicFilter filter : initialFilters) {
            filter.releaseFrameBuffer();
        }
        for (BasicFilter filter : terminalFilters) {
            filter.releaseFrameBuffer();
        }
    }
}
