/* Stand-in for ZBar's Java API (net.sourceforge.zbar, not served; its native decoder can't load
   here): a greyscale image with a crop, scanned by ImageScanner through ZXing. Called members only. */
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    final String format;
    int cropX;
    int cropY;
    int cropWidth;
    int cropHeight;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
        cropWidth = width;
        cropHeight = height;
    }

    /** The part to scan; clipped to the image. */
    public void setCrop(int x, int y, int w, int h) {
        cropX = Math.max(0, Math.min(x, width));
        cropY = Math.max(0, Math.min(y, height));
        cropWidth = Math.max(0, Math.min(w, width - cropX));
        cropHeight = Math.max(0, Math.min(h, height - cropY));
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void destroy() {
        data = null;
    }
}
