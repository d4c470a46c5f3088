package in.slike.player.v3core.utils;

import java.util.zip.Checksum;

/** Table-driven CRC checksum; the default table is built from the reflected polynomial 0xedb88320. */

public class CRC32C implements Checksum {

    /**
     * Slot 0 holds the default table, and slot 1 is filled by the polynomial constructor. The
     * default table is shared, while each instance keeps its own custom table.
     */
    private static final int[] default_crc_table = make_crc_table(0xedb88320);
    private final int[][] crc_table = { default_crc_table, new int[0] };

    private int crc = 0;
    private int poly = 0;

    private static int[] make_crc_table(int poly) {
        int[] crc_table = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            int k = 8;
            while (--k >= 0) {
                if ((c & 1) != 0)
                    c = poly ^ (c >>> 1);
                else
                    c = c >>> 1;
            }
            crc_table[n] = c;
        }
        return crc_table;
    }

    public CRC32C() {
    }

    /**
     * Creates a checksum that uses a table built from an alternative polynomial.
     *
     * @param poly  alternative polynomial int value
     */
    public CRC32C(int poly) {
        this.poly = 1;
        crc_table[this.poly] = make_crc_table(poly);
    }

    public long getValue() {
        return (long) crc & 0xffffffffL;
    }

    public void reset() {
        crc = 0;
    }

    public void update(byte[] buf, int off, int len) {
        // The register is inverted on entry and exit. A stored crc of 0 therefore starts the
        // computation from all ones, and getValue returns the final-xored result.
        int c = ~crc;
        while (--len >= 0)
            c = crc_table[poly][(c ^ buf[off++]) & 0xff] ^ (c >>> 8);
        crc = ~c;
    }

    public void update(int b) {
        int c = ~crc;
        c = crc_table[poly][(c ^ b) & 0xff] ^ (c >>> 8);
        crc = ~c;
    }

    public void update(byte[] buf) {
        this.update(buf, 0, buf.length);
    }

}
