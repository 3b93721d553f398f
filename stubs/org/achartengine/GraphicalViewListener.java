// Stand-in for the drawing listener of the AChartEngine chart library (not served by Maven
// Central), in the form this project's callers use.
package org.achartengine;

public interface GraphicalViewListener {

    /** Called once after a drawing that was asked for has finished. */
    void onGraphicalViewDrawingFinished();
}
