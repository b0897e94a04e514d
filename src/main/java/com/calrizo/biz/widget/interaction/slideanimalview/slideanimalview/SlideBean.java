package com.calrizo.biz.widget.interaction.slideanimalview.slideanimalview;

/** Layout of a SlideAnimalView: paddings around the slide path, its mask, and the finger (px). */
public class SlideBean {
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private boolean showMask;
    private int maskPadding;
    private int fingerSizeWidth;
    private int fingerSizeHeight;
    private int fingerXDrift;
    private int fingerYDrift;

    public int getPaddingLeft() { return paddingLeft; }
    public void setPaddingLeft(int paddingLeft) { this.paddingLeft = paddingLeft; }
    public int getPaddingRight() { return paddingRight; }
    public void setPaddingRight(int paddingRight) { this.paddingRight = paddingRight; }
    public int getPaddingTop() { return paddingTop; }
    public void setPaddingTop(int paddingTop) { this.paddingTop = paddingTop; }
    public int getPaddingBottom() { return paddingBottom; }
    public void setPaddingBottom(int paddingBottom) { this.paddingBottom = paddingBottom; }
    public boolean isShowMask() { return showMask; }
    public void setShowMask(boolean showMask) { this.showMask = showMask; }
    public int getMaskPadding() { return maskPadding; }
    public void setMaskPadding(int maskPadding) { this.maskPadding = maskPadding; }
    public int getFingerSizeWidth() { return fingerSizeWidth; }
    public void setFingerSizeWidth(int fingerSizeWidth) { this.fingerSizeWidth = fingerSizeWidth; }
    public int getFingerSizeHeight() { return fingerSizeHeight; }
    public void setFingerSizeHeight(int fingerSizeHeight) { this.fingerSizeHeight = fingerSizeHeight; }
    public int getFingerXDrift() { return fingerXDrift; }
    public void setFingerXDrift(int fingerXDrift) { this.fingerXDrift = fingerXDrift; }
    public int getFingerYDrift() { return fingerYDrift; }
    public void setFingerYDrift(int fingerYDrift) { this.fingerYDrift = fingerYDrift; }
}
