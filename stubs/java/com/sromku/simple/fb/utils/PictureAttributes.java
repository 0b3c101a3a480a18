/* Stand-in for Simple Facebook's PictureAttributes. */
package com.sromku.simple.fb.utils;

public class PictureAttributes {
    public enum PictureType {
        SQUARE
    }

    int height, width;
    PictureType type;

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setType(PictureType type) {
        this.type = type;
    }
}
