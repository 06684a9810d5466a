/*
 * Stand-in for the GL filter framework "project.android.imageprocessing" (a renderer no registry
 * serves): a filter line whose effect is blended in at an intensity from 0 to 1.
 */
package project.android.imageprocessing.filter;

import java.util.List;

public class SingleLineGroupFilter extends SingleLineGroupFilterPlus {
    private float intensity = 1.0f;

    public SingleLineGroupFilter(List<BasicFilter> filters) {
        super(filters);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }
}
