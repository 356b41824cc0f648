/*
 * Icon states: NORMAL_POS for a free icon, and the other two for hide icons at either edge.
 */
package com.lenovo.lsf.lenovoid.toolbar;

public enum ToolBarPosition {
    NORMAL_POS,
    LEFT_BOUNDARY_POS,
    RIGHT_BOUNDARY_POS
}
