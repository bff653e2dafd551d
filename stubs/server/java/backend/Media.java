/*
 * Replacement backend stand-in (stubs/server): makes the small placeholder files the stand-in
 * server hands out (one-colour PNG pictures, silent MP3 audio, a bare MP4 box header, an empty
 * APK zip, an HLS playlist with bare TS packets, a plain web page). Nothing is fetched; the bytes
 * are computed from the file name.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {

    private Media() {
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return n.endsWith(".png") ? "image/png" : "image/jpeg";
        }
        if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (n.endsWith(".m3u8")) {
            return "application/vnd.apple.mpegurl";
        }
        if (n.endsWith(".ts")) {
            return "video/mp2t";
        }
        if (n.endsWith(".html")) {
            return "text/html; charset=UTF-8";
        }
        return "application/octet-stream";
    }

    /** Placeholder bytes for a catalogue file name, chosen by its extension. */
    static byte[] make(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".mp3")) {
            return silentMp3(2);
        }
        if (n.endsWith(".mp4")) {
            return mp4Box();
        }
        if (n.endsWith(".m3u8")) {
            return playlist(name.substring(0, name.length() - 5));
        }
        if (n.endsWith(".ts")) {
            byte[] nullPacket = new byte[188];
            java.util.Arrays.fill(nullPacket, (byte) 0xff);
            System.arraycopy(new byte[] {0x47, 0x1f, (byte) 0xff, 0x10}, 0, nullPacket, 0, 4);
            return nullPacket;
        }
        if (n.endsWith(".html")) {
            return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + name + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        }
        if (n.endsWith(".apk") || n.endsWith(".jar")) {
            return new byte[] {0x50, 0x4b, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        }
        return png(name.hashCode());
    }

    static final int SEGMENTS = 3;

    /** An HLS playlist of SEGMENTS ten-second segments, named <stem>_<n>.ts beside it. */
    static byte[] playlist(String stem) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        for (int k = 0; k < SEGMENTS; k++) {
            sb.append("#EXTINF:10.0,\n").append(stem).append('_').append(k).append(".ts\n");
        }
        return sb.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** An 8x8 one-colour PNG; the colour comes from the seed. */
    static byte[] png(int seed) {
        int r = 96 + (seed & 0x7f), g = 96 + ((seed >> 8) & 0x7f), b = 96 + ((seed >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 8; y++) {
            raw.write(0);
            for (int x = 0; x < 8; x++) {
                raw.write(r);
                raw.write(g);
                raw.write(b);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[512];
        int len = d.deflate(buf);
        d.end();
        byte[] idat = new byte[len];
        System.arraycopy(buf, 0, idat, 0, len);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 0x0d, 0x0a, 0x1a, 0x0a}, 0, 8);
        chunk(out, "IHDR", new byte[] {0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int32(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** Silent MPEG-1 layer III frames, mono 32 kHz 32 kbit/s (144-byte frames, 36 ms each). */
    static byte[] silentMp3(int seconds) {
        int frames = seconds * 28;
        byte[] out = new byte[frames * 144];
        for (int f = 0; f < frames; f++) {
            int o = f * 144;
            out[o] = (byte) 0xff;
            out[o + 1] = (byte) 0xfb;
            out[o + 2] = (byte) 0x18;
            out[o + 3] = (byte) 0xc0;
        }
        return out;
    }

    /** A bare ftyp box and an empty mdat box: a stand-in video file. */
    static byte[] mp4Box() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int32(out, 24);
        out.write("ftypisom".getBytes(StandardCharsets.US_ASCII), 0, 8);
        int32(out, 0x200);
        out.write("isommp41".getBytes(StandardCharsets.US_ASCII), 0, 8);
        int32(out, 8);
        out.write("mdat".getBytes(StandardCharsets.US_ASCII), 0, 4);
        return out.toByteArray();
    }
}
