/*
 * Image bytes for the server replacement (FakeServer): plain placeholder pictures (one solid colour
 * each) for seed photos, gifts and stickers, and the captcha picture with its digits drawn in.
 * Written with java.util.zip only, so it needs no graphics stack.
 */
package ru.raldevan.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

    /** 3x5 pixel digits 0-9, rows top to bottom. */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};

    private Png() {
    }

    static byte[] solid(int w, int h, int rgb) {
        int[] px = new int[w * h];
        Arrays.fill(px, rgb);
        return encode(w, h, px);
    }

    /** The code's digits, dark on light, each a little raised or lowered, with a few noise dots. */
    static byte[] captcha(String code) {
        int s = 6, w = (code.length() * 4 + 2) * s, h = 9 * s;
        int[] px = new int[w * h];
        Arrays.fill(px, 0xF2F2F2);
        Random rnd = new Random(code.hashCode());
        for (int i = 0; i < code.length(); i++) {
            String d = DIGITS[code.charAt(i) - '0'];
            int x0 = (1 + i * 4) * s, y0 = (2 + rnd.nextInt(2)) * s - s / 2;
            for (int k = 0; k < 15; k++) {
                if (d.charAt(k) != '1') continue;
                for (int y = 0; y < s; y++)
                    for (int x = 0; x < s; x++) px[(y0 + k / 3 * s + y) * w + x0 + k % 3 * s + x] = 0x202060;
            }
        }
        for (int n = 0; n < w * h / 40; n++) px[rnd.nextInt(w * h)] = 0x9090B0;
        return encode(w, h, px);
    }

    static byte[] encode(int w, int h, int[] px) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] line = new byte[1 + w * 3];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = px[y * w + x];
                        line[1 + x * 3] = (byte) (c >> 16);
                        line[2 + x * 3] = (byte) (c >> 8);
                        line[3 + x * 3] = (byte) c;
                    }
                    z.write(line);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
