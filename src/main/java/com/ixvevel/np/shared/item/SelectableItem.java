/*
 * Deeplink data with a selection flag that stays false until setSelected is called.
 */
package com.ixvevel.np.shared.item;

public class SelectableItem extends DeeplinkData{
    private boolean selected;

    public boolean getSelected(){
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
