package model_quicksettings_home;

/**
 * One row of the settings home list: its name and icon drawable.
 */
public class ToolbarModel {
    private String mName;
    private int mImage;

    public ToolbarModel(String name, int image) {
        this.mName = name;
        this.mImage = image;
    }

    public String getmName() {
        return mName;
    }

    public int getmImage() {
        return mImage;
    }
}
