/*
 * Holds one mutable disabled flag; getMode returns 0 whatever the flag.
 */
package com.bridania.inplayer.widget;

public class DisabledFlag {

    private boolean disabled;

    public DisabledFlag(boolean disabled) {
        this.disabled = disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public int getMode() {
        return 0;
    }
}
