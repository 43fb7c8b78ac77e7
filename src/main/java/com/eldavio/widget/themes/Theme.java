/*
 * Holds one visual theme: two drawable resource-id arrays indexed by layout type, a separator
 * color and a name key, all plain mutable values with getters and setters.
 */
package com.eldavio.widget.themes;

public class Theme {
    private int[] leftDrawables;
    private int[] rightDrawables;
    private int nameKey;
    private int separatorColor;

    /**
     * The argument order differs from the field order: separatorColor comes before nameKey. The
     * arrays are stored as given, not copied.
     */
    public Theme(int[] leftDrawables, int[] rightDrawables, int separatorColor, int nameKey) {
        this.leftDrawables = leftDrawables;
        this.rightDrawables = rightDrawables;
        this.separatorColor = separatorColor;
        this.nameKey = nameKey;
    }

    /**
     * layoutType indexes the array directly, so it must lie in 0..length-1 or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public int getLeftDrawable(int layoutType) {
        return leftDrawables[layoutType];
    }

    public void setLeftDrawables(int[] leftDrawables) {
        this.leftDrawables = leftDrawables;
    }

    public int getRightDrawable(int layoutType) {
        return rightDrawables[layoutType];
    }

    public void setRightDrawables(int[] rightDrawables) {
        this.rightDrawables = rightDrawables;
    }

    public int getNameKey() {
        return nameKey;
    }

    public void setNameKey(int nameKey) {
        this.nameKey = nameKey;
    }

    public int getSeparatorColor() {
        return separatorColor;
    }

    public void setSeparatorColor(int separatorColor) {
        this.separatorColor = separatorColor;
    }
}
