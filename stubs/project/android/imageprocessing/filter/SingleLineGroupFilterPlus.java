/*
 * Stand-in for the GL filter framework "project.android.imageprocessing" (a renderer no registry
 * serves): a group whose filters are chained in list order, the first taking the group's input
 * and the last feeding the group's targets. An empty line passes its input straight on.
 */
package project.android.imageprocessing.filter;

import java.util.List;

import project.android.imageprocessing.input.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public class SingleLineGroupFilterPlus extends GroupFilter {
    private final List<BasicFilter> filters;

    public SingleLineGroupFilterPlus(List<BasicFilter> filters) {
        this.filters = filters;
        relink();
    }

    public List<BasicFilter> getFilters() {
        return filters;
    }

    public synchronized void addHeadFilter(BasicFilter filter) {
        if (filter != null) {
            unlink();
            filters.add(0, filter);
            relink();
        }
    }

    public synchronized void addEndFilter(BasicFilter filter) {
        if (filter != null) {
            unlink();
            filters.add(filter);
            relink();
        }
    }

    public synchronized void removeFilterFromLine(BasicFilter filter) {
        unlink();
        filters.remove(filter);
        filter.removeTarget(this);
        relink();
    }

    private void unlink() {
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).removeTarget(i + 1 < filters.size() ? filters.get(i + 1) : this);
        }
    }

    private void relink() {
        initialFilters.clear();
        terminalFilters.clear();
        if (filters.isEmpty()) {
            return;
        }
        for (int i = 0; i + 1 < filters.size(); i++) {
            filters.get(i).addTarget(filters.get(i + 1));
        }
        BasicFilter last = filters.get(filters.size() - 1);
        last.addTarget(this);
        registerInitialFilter(filters.get(0));
        registerTerminalFilter(last);
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (filters.isEmpty()) {
            setWidth(source.getWidth());
            setHeight(source.getHeight());
            for (GLTextureInputRenderer target : targets) {
                target.newTextureReady(texture, this, newData);
            }
        } else {
            super.newTextureReady(texture, source, newData);
        }
    }
}
