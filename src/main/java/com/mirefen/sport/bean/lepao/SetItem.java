package com.mirefen.sport.bean.lepao;

/**
 * One LePao setting: a switch (check) or, when et is set, an editable value, saved under tag.
 */
public class SetItem {
    private String name;
    private String tag;
    private boolean check;
    private String et;

    public SetItem(String name, String tag, boolean check) {
        this.name = name;
        this.tag = tag;
        this.check = check;
    }

    public SetItem(String name, String tag, String et) {
        this.name = name;
        this.tag = tag;
        this.et = et;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public boolean isCheck() {
        return check;
    }

    public String getEt() {
        return et;
    }

    public void setEt(String et) {
        this.et = et;
    }
}
