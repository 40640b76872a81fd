// Stand-in for AndroidAutoSize (me.jessyan.autosize), not the library: it keeps the settings and
// adapts nothing.
package me.jessyan.autosize.internal;

/**
 * Marks an activity or fragment that is left unadapted.
 */
public interface CancelAdapt {
}
