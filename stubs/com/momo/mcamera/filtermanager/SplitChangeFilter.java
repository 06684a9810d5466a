/*
 * Stand-in for the camera filter library "com.momo.mcamera" (GPU filters no registry serves):
 * shows two filters side by side, split at the mix point, horizontally or vertically. It keeps the
 * pair, the mix and the split direction, and draws its input.
 */
package com.momo.mcamera.filtermanager;

import com.momo.mcamera.mask.NormalFilter;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

public class SplitChangeFilter extends BasicFilter {
    private BasicFilter first;
    private BasicFilter second;
    private float mix;
    private boolean vSplit;

    public SplitChangeFilter(BasicFilter first, BasicFilter second) {
        this.first = first;
        this.second = second;
    }

    public void changeMix(float mix) {
        this.mix = mix;
    }

    public float getMix() {
        return mix;
    }

    public void setVSplit(boolean vSplit) {
        this.vSplit = vSplit;
    }

    public boolean isVSplit() {
        return vSplit;
    }

    public BasicFilter getFirst() {
        return first;
    }

    public BasicFilter getSecond() {
        return second;
    }

    /** Shows the new pair; a missing side passes its input. Returns the old filters no longer shown. */
    public ArrayList<BasicFilter> changeFilter(BasicFilter first, BasicFilter second) {
        BasicFilter newFirst = first != null ? first : new NormalFilter();
        BasicFilter newSecond = second != null ? second : new NormalFilter();
        ArrayList<BasicFilter> unused = new ArrayList<>();
        for (BasicFilter old : new BasicFilter[]{this.first, this.second}) {
            if (old != null && old != newFirst && old != newSecond && !unused.contains(old)) {
                unused.add(old);
            }
        }
        this.first = newFirst;
        this.second = newSecond;
        return unused;
    }

    /** Takes out the pair it holds, leaving pass-through filters in their place. */
    public List<BasicFilter> unStash() {
        List<BasicFilter> stashed = new ArrayList<>();
        stashed.add(first);
        stashed.add(second);
        first = new NormalFilter();
        second = new NormalFilter();
        return stashed;
    }
}
