// Stand-in for the game's server: the app's own encodings, done the server's way round.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DBUtil.encrypt/decrypt (AES/CBC/PKCS7 + util.Base64), DBUtil.compressZip (4-byte length + gzip,
 * then Base64), plain zip files, and the obfuscated zip that DownloadService.openBinMemoryStream
 * restores.
 */
final class ServerCrypto {

    // shared with Game: Game.s_NoAvailableScans (windows-1251 bytes) and Game.IV
    static final String KEY = "pbk-local-key-16";
    static final byte[] IV = "pbk-local-iv--16".getBytes(StandardCharsets.US_ASCII);

    /** The 8 bytes DownloadService.openBinMemoryStream puts back in front of the payload. */
    static final byte[] ZIP_HEADER = {0x50, 0x4b, 0x03, 0x04, 0x14, 0x00, 0x02, 0x00};

    private ServerCrypto() {
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY.getBytes("windows-1251"), "AES"), new IvParameterSpec(IV));
        return c;
    }

    /** As DBUtil.encrypt: AES of the UTF-8 text, standard padded Base64 without line breaks. */
    static String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** As DBUtil.decrypt: the trimmed text, or null when the value is not ours. */
    static String decrypt(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(value);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** As DBUtil.compressZip + util.Base64.encode: little-endian char count, gzip of UTF-8. */
    static String compressBase64(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(text.length()).array());
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A zip of the given entries (name to bytes, in map order), deflated, with sizes and CRC in each
     * local header (no data descriptors) and general purpose flags 0x0002, so that the first 8 bytes
     * are exactly ZIP_HEADER when the first name is ASCII. No entries gives an empty zip.
     */
    static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream central = new ByteArrayOutputStream();
        LocalDateTime now = LocalDateTime.now();
        int dosTime = (now.getHour() << 11) | (now.getMinute() << 5) | (now.getSecond() / 2);
        int dosDate = ((Math.max(now.getYear(), 1980) - 1980) << 9) | (now.getMonthValue() << 5) | now.getDayOfMonth();
        int count = 0;
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            byte[] name = e.getKey().getBytes(StandardCharsets.UTF_8);
            byte[] data = e.getValue();
            CRC32 crc = new CRC32();
            crc.update(data);
            byte[] packed = deflate(data);
            int flags = 0x0002 | (name.length != e.getKey().length() ? 0x0800 : 0);
            int offset = out.size();
            le32(out, 0x04034b50);
            le16(out, 20);
            le16(out, flags);
            le16(out, 8);
            le16(out, dosTime);
            le16(out, dosDate);
            le32(out, (int) crc.getValue());
            le32(out, packed.length);
            le32(out, data.length);
            le16(out, name.length);
            le16(out, 0);
            out.writeBytes(name);
            out.writeBytes(packed);

            le32(central, 0x02014b50);
            le16(central, 20);
            le16(central, 20);
            le16(central, flags);
            le16(central, 8);
            le16(central, dosTime);
            le16(central, dosDate);
            le32(central, (int) crc.getValue());
            le32(central, packed.length);
            le32(central, data.length);
            le16(central, name.length);
            le16(central, 0);
            le16(central, 0);
            le16(central, 0);
            le16(central, 0);
            le32(central, 0);
            le32(central, offset);
            central.writeBytes(name);
            count++;
        }
        int centralOffset = out.size();
        out.writeBytes(central.toByteArray());
        le32(out, 0x06054b50);
        le16(out, 0);
        le16(out, 0);
        le16(out, count);
        le16(out, count);
        le32(out, central.size());
        le32(out, centralOffset);
        le16(out, 0);
        return out.toByteArray();
    }

    /**
     * The inverse of DownloadService.openBinMemoryStream: drops the 8 header bytes the app adds
     * back, then writes the rest in reverse order with every bit inverted.
     */
    static byte[] obfuscate(byte[] zip) throws IOException {
        if (zip.length <= ZIP_HEADER.length) {
            throw new IOException("empty game zip");
        }
        for (int i = 0; i < ZIP_HEADER.length; i++) {
            if (zip[i] != ZIP_HEADER[i]) {
                throw new IOException("game zip does not start with the app's header (non-ASCII first name?)");
            }
        }
        int n = zip.length - ZIP_HEADER.length;
        byte[] res = new byte[n];
        for (int i = 0; i < n; i++) {
            res[n - 1 - i] = (byte) ~zip[ZIP_HEADER.length + i];
        }
        return res;
    }

    private static byte[] deflate(byte[] data) {
        Deflater d = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        d.setInput(data);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            int n = d.deflate(buf);
            out.write(buf, 0, n);
        }
        d.end();
        return out.toByteArray();
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >>> 8) & 0xff);
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        le16(out, v & 0xffff);
        le16(out, (v >>> 16) & 0xffff);
    }
}
