/*
 * Left and right eye readings kept as strings, each eye with bare, refractive and strand values,
 * read and written through plain getters and setters.
 */
package com.mirefen.sport.bean;

public class Eye {
    /**
     * The refractive values start as "9" and change only through their setters; the constructor
     * always replaces the strand defaults.
     */
    String leftEyeBare, leftEyeRefractive = "9", leftEyeStrand = "9";
    String rightEyeBare, rightEyeRefractive = "9", rightEyeStrand = "9";

    /**
     * Arguments go left bare, right bare, left strand, right strand, which is not the order of the
     * fields, so callers must pass them in exactly this order; null arguments are stored as given.
     */
    public Eye(String leftEyeBare, String rightEyeBare, String leftEyeStrand, String rightEyeStrand) {
        this.leftEyeBare = leftEyeBare;
        this.leftEyeStrand = leftEyeStrand;
        this.rightEyeBare = rightEyeBare;
        this.rightEyeStrand = rightEyeStrand;
    }

    public String getLeftEyeBare() {
        return leftEyeBare;
    }

    public void setLeftEyeBare(String leftEyeBare) {
        this.leftEyeBare = leftEyeBare;
    }

    public String getLeftEyeRefractive() {
        return leftEyeRefractive;
    }

    public void setLeftEyeRefractive(String leftEyeRefractive) {
        this.leftEyeRefractive = leftEyeRefractive;
    }

    public String getLeftEyeStrand() {
        return leftEyeStrand;
    }

    public void setLeftEyeStrand(String leftEyeStrand) {
        this.leftEyeStrand = leftEyeStrand;
    }

    public String getRightEyeBare() {
        return rightEyeBare;
    }

    public void setRightEyeBare(String rightEyeBare) {
        this.rightEyeBare = rightEyeBare;
    }

    public String getRightEyeRefractive() {
        return rightEyeRefractive;
    }

    public void setRightEyeRefractive(String rightEyeRefractive) {
        this.rightEyeRefractive = rightEyeRefractive;
    }

    public String getRightEyeStrand() {
        return rightEyeStrand;
    }

    public void setRightEyeStrand(String rightEyeStrand) {
        this.rightEyeStrand = rightEyeStrand;
    }
}
