/*
 * Holds the visibility code of a list column; show carries 1.
 */
package kd.fi.gl.enums;

/**
 * 控件（列表列）的可见性取值；0 为隐藏
 */
public enum ControlVisible {

    show(1);

    public final int value;

    ControlVisible(int value) {
        this.value = value;
    }
}
