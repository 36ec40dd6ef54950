/*
 * Menu button model holding a display name, an id and two image ids, one for the normal state and
 * one for the pressed state.
 */
package com.mirefen.sport.bean;

/**
 * app menu图标实体
 */

public class ButtonItem {

    public String name;
    public int id;
    public int imgId;
    public int pressImgId;

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getImgId() {
        return imgId;
    }

    public int getPressImgId() {
        return pressImgId;
    }

    public void setPressImgId(int pressImgId) {
        this.pressImgId = pressImgId;
    }

    public ButtonItem(String name, int id, int imgId, int pressImgId) {
        this.name = name;
        this.id = id;
        this.imgId = imgId;
        this.pressImgId = pressImgId;
    }

    /**
     * The shorter constructors leave imgId and pressImgId at 0.
     */
    public ButtonItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public ButtonItem(String name, int id, int imgId) {
        this.name = name;
        this.id = id;
        this.imgId = imgId;
    }
}
