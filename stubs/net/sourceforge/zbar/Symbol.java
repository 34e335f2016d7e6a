/* Stand-in for ZBar's Java API (net.sourceforge.zbar, not served): one decoded symbol. */
package net.sourceforge.zbar;

public class Symbol {
    /** ZBar's symbology number of QR codes. */
    public static final int QRCODE = 64;

    private final int type;
    private final String data;

    Symbol(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
