package com.valneza.enjaycrm.model;

/**
 * One swatch of the color picker: the color as an int and whether it is the picked one, kept as
 * the string "true" or "false" as ColorPickerAdapter reads it.
 */
public class ColorPickerModel {

    private final int color_code;
    private String isChecked;

    public ColorPickerModel(int color_code, String isChecked) {
        this.color_code = color_code;
        this.isChecked = isChecked;
    }

    public int getColor_code() {
        return color_code;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }
}
