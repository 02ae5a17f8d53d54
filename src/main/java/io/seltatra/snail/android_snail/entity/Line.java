package io.seltatra.snail.android_snail.entity;

/**
 * One row of the line chooser: image resource, display name and the geo code it stands for.
 */
public class Line {
    private int imgId;
    private String name;
    private String geoCode;

    public Line(int imgId, String name, String geoCode) {
        this.imgId = imgId;
        this.name = name;
        this.geoCode = geoCode;
    }

    public int getImgId() {
        return imgId;
    }

    public String getName() {
        return name;
    }

    public String getGeoCode() {
        return geoCode;
    }
}
