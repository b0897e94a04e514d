package cn.admobiletop.adsuyi.ad.entity;

/** Stand-in for the AdSuyi ad SDK: the size asked for. */
public class ADSuyiAdSize {
    private final int width;
    private final int height;

    public ADSuyiAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
