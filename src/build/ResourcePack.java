import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Writes every resource file the game loads (see shared resources.md) into one folder, the jar
 * root. Run: java src/build/ResourcePack.java src/build/strings.txt OUT_DIR
 * All art is placeholder: plain rectangles, a few labels drawn with DejaVu Sans.
 */
public class ResourcePack {
    static Path out;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        out = Path.of(args[1]);
        Files.createDirectories(out);
        Map<Integer, byte[]> strings = readStrings(Path.of(args[0]));
        writeIndex();
        write(1, directory(strings, false));          // language "en" = directory /1
        writeMap();
        writeImages();
        writeFonts();
        writeSounds();
        writeMoreGames();
    }

    // ---------------------------------------------------------------- binary helpers

    interface Body { void put(DataOutputStream d) throws IOException; }

    static byte[] bytes(Body b) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        b.put(d);
        d.flush();
        return bo.toByteArray();
    }

    static void write(int id, byte[] data) throws IOException {
        Files.write(out.resolve(Integer.toHexString(id & 0x7FFF)), data);
    }

    /** Directory file (ResourceLoader.readDirectory): entries stored back to back in id order. */
    static byte[] directory(Map<Integer, byte[]> entries, boolean sequential) throws IOException {
        List<Integer> ids = new ArrayList<>(new TreeMap<>(entries).keySet());
        int n = ids.size(), total = 0;
        for (byte[] b : entries.values()) total += b.length;
        int head16 = 4 + (sequential ? 2 : 2 * n) + 2 * n + 4;
        boolean wide = head16 + total > 0xFFFF;
        int head = head16 + (wide ? 2 * n : 0);
        return bytes(d -> {
            d.writeShort((sequential ? 0x8000 : 0) | (wide ? 0x4000 : 0));
            d.writeShort(n);
            if (sequential) d.writeShort(ids.get(0));
            int off = head;
            for (int i = 0; i < n; i++) {
                if (sequential && ids.get(i) != ids.get(0) + i) throw new IllegalStateException("gap in ids");
                if (!sequential) d.writeShort(ids.get(i));
                if (wide) d.writeInt(off); else d.writeShort(off);
                off += entries.get(ids.get(i)).length;
            }
            d.writeInt(off);
            for (int id : ids) d.write(entries.get(id));
        });
    }

    static byte[] ints(int... v) throws IOException {
        return bytes(d -> { d.writeShort(v.length); for (int x : v) d.writeInt(x); });
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    static BufferedImage image(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    /** Draws text centred (align 0), left (-1) or right (1) in the box x,y,w,h. */
    static void label(BufferedImage img, String s, int x, int y, int w, int h, int size, int rgb, int align) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font("DejaVu Sans", Font.BOLD, size));
        FontMetrics fm = g.getFontMetrics();
        int tw = fm.stringWidth(s);
        int tx = align < 0 ? x + 3 : align > 0 ? x + w - 3 - tw : x + (w - tw) / 2;
        g.setColor(new Color(rgb));
        g.drawString(s, tx, y + (h - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent());
        g.dispose();
    }

    // ---------------------------------------------------------------- strings

    /** strings.txt: hex id, TAB, text with \n and \\uXXXX escapes. Stored as UTF-8. */
    static Map<Integer, byte[]> readStrings(Path file) throws IOException {
        Map<Integer, byte[]> map = new TreeMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            int tab = line.indexOf('\t');
            int id = Integer.parseInt(line.substring(0, tab).trim(), 16);
            StringBuilder sb = new StringBuilder();
            String t = line.substring(tab + 1);
            for (int i = 0; i < t.length(); i++) {
                char c = t.charAt(i);
                if (c != '\\') { sb.append(c); continue; }
                char e = t.charAt(++i);
                if (e == 'n') sb.append('\n');
                else if (e == 'u') { sb.append((char) Integer.parseInt(t.substring(i + 1, i + 5), 16)); i += 4; }
                else sb.append(e);
            }
            if (map.put(id, sb.toString().getBytes(StandardCharsets.UTF_8)) != null)
                throw new IllegalStateException("duplicate string id " + Integer.toHexString(id));
        }
        return map;
    }

    // ---------------------------------------------------------------- /13: int arrays + index table

    static final int[] CHEERS = {0x21FF0381, 0x21FF0382, 0x21FF0383, 0x21FF0384};
    static final int[] BOOS = {0x21FF0385, 0x21FF0386, 0x21FF0387, 0x21FF0388};

    static void writeIndex() throws IOException {
        Map<Integer, byte[]> e = new TreeMap<>();
        e.put(0x100, ints(0x02000380));             // splash images after the logo: one
        e.put(0x101, ints(CHEERS));                 // crowd reaction, request fulfilled
        e.put(0x102, ints(BOOS));                   // crowd reaction, request missed
        e.put(0x104, ints());                       // pre-load lists: empty
        e.put(0x105, ints());
        int[] sfx = new int[SOUNDS.length];         // sounds to prefetch
        for (int i = 0; i < sfx.length; i++) sfx[i] = 0x0B000000 | SOUNDS[i][0];
        e.put(0x106, ints(sfx));
        e.put(0x107, bytes(d -> {                   // index table: no remaps, one language
            d.writeInt(0);
            d.writeByte(1);
            d.writeUTF("en");
            d.writeUTF("English");
            d.writeInt(0x08000001);
        }));
        write(0x13, directory(e, false));
    }

    // ---------------------------------------------------------------- map header, sections, tiles

    static final List<BufferedImage> tiles = new ArrayList<>();
    static final Map<String, Integer> tileIds = new LinkedHashMap<>();
    static final int UNUSED_IMAGE = 350;           // never loaded: unused tile entries point here
    static final int INVISIBLE = 870;              // solid tile: 1x1, colour -1 (bounds padding)

    /** A tile {entry, x, y}: a w x h rectangle of colour rgb (entry l shows image l). */
    static int[] r(int w, int h, int rgb, int x, int y) {
        return new int[] {tile(w, h, rgb, null), x, y};
    }

    static int tile(int w, int h, int rgb, String text) {
        String key = w + "x" + h + ":" + rgb + ":" + text;
        Integer id = tileIds.get(key);
        if (id == null) {
            BufferedImage img = image(w, h, rgb);
            if (text != null) label(img, text, 0, 0, w, h, 14, 0xFFFFFF, 0);
            tiles.add(img);
            tileIds.put(key, id = tiles.size() - 1);
        }
        return id;
    }

    static int[][] f(int[]... tiles) { return tiles; }

    /** One animation section: frames of tiles and sequences of {frame, duration in 10 ms}. */
    static class Sec {
        final List<int[][]> frames = new ArrayList<>();
        final List<int[][]> seqs = new ArrayList<>();

        Sec seq(int dur10, int[][]... fr) {
            int[][] s = new int[fr.length][];
            for (int i = 0; i < fr.length; i++) {
                frames.add(fr[i]);
                s[i] = new int[] {frames.size() - 1, dur10};
            }
            seqs.add(s);
            return this;
        }

        byte[] bytes() throws IOException {
            boolean[] mask = new boolean[870];
            for (int[][] fr : frames) for (int[] t : fr) if (t[0] < 870) mask[t[0]] = true;
            return ResourcePack.bytes(d -> {
                d.writeShort(frames.size());
                for (int[][] fr : frames) {
                    d.writeByte(fr.length);
                    for (int[] t : fr) { d.writeShort(t[0]); d.writeShort(t[1]); d.writeShort(t[2]); }
                }
                d.writeShort(seqs.size());
                for (int[][] s : seqs) {
                    d.writeByte(s.length);
                    for (int[] fd : s) { d.writeShort(fd[0]); d.writeShort(fd[1]); }
                }
                d.writeByte(1);                    // one mask (part 0), 870 bits, LSB first
                int set = 0;
                for (boolean b : mask) if (b) set++;
                d.writeShort(870);
                d.writeShort(set);
                byte[] bits = new byte[(870 + 7) / 8];
                for (int l = 0; l < 870; l++) if (mask[l]) bits[l / 8] |= 1 << (l % 8);
                d.write(bits);
            });
        }
    }

    static Sec sec() { return new Sec(); }

    /** A rider pose (sections 5, 6): 16x32 body standing on the origin, a 4x4 mark at its front. */
    static int[][] rider(int rgb, int frame) {
        return f(r(4, 4, 0xFFFFFF, 2, -30 + 6 * frame), r(16, 32, rgb, -8, -32));
    }

    static Sec riderSection() {
        Sec s = sec();
        for (int q = 0; q <= 28; q++) {
            int rgb = Color.HSBtoRGB(q / 29f, 0.8f, 0.9f) & 0xFFFFFF;
            // frames x duration: 0 flight 4x150, 21 drop-in 3x150, 23 lying 4x250, other poses 2x200,
            // trick codes (also played looping at the lip) 3x100; air time is about 800 ms at least
            int n = q == 0 || q == 23 ? 4 : q == 21 || isTrick(q) ? 3 : 2;
            int dur = q == 0 || q == 21 ? 15 : q == 23 ? 25 : isTrick(q) ? 10 : 20;
            int[][][] fr = new int[n][][];
            for (int i = 0; i < n; i++) fr[i] = rider(rgb, i);
            s.seq(dur, fr);
        }
        return s;
    }

    static boolean isTrick(int q) {
        return q >= 2 && q <= 6 || q == 8 || q >= 13 && q <= 19 || q >= 24;
    }

    /** Level layers for tour 1..3 (sections 2, 3, 4), sizes keep RaceScene's camera maths safe. */
    static Sec layers(int sky, int crowd, int ramp, int front) {
        return sec()
            .seq(10, f(r(360, 320, sky, 0, -320)))                            // 0 back layer
            .seq(20, f(r(360, 60, crowd, 0, -60), r(20, 20, 0xFF2020, 110, -285)),
                     f(r(360, 60, crowd ^ 0x101010, 0, -60), r(20, 20, 0xFF2020, 110, -285))) // 1 middle + idle target
            .seq(10, f(r(20, 20, 0xFFFFFF, 110, -285)), f(r(20, 20, 0xFFFF40, 110, -285)),
                     f(r(20, 20, 0xFFFFFF, 110, -285)))                       // 2 target hit flash (centre 120,-275)
            .seq(10, f(r(480, 3, 0xC0C0C0, 0, 0), r(480, 80, ramp, 0, 0)))     // 3 rear ramp, height 80
            .seq(10, f(r(480, 3, 0xC0C0C0, 0, 0), r(480, 120, ramp, 0, 0)))    // 4 front ramp: w 480, max y 120
            .seq(10, f(r(60, 40, front, 0, 0)));                              // 5 foreground strip
    }

    static Sec[] sections() {
        Sec menu = sec()
            .seq(40, f(r(6, 6, 0xFFFFFF, -80, -3), r(6, 6, 0xFFFFFF, 74, -3)),
                     f(r(6, 6, 0xFFE040, -80, -3), r(6, 6, 0xFFE040, 74, -3)))  // 0 cursor
            .seq(40, f(r(8, 8, 0xFFE040, -8, -4)), f(r(8, 8, 0xFFFFFF, -8, -4))) // 1 left arrow
            .seq(10, f(r(240, 16, 0x3A4410, -120, -16)))                        // 2 bottom strip
            .seq(10, f(r(4, 20, 0x5A6814, 0, 0)))                               // 3 left cap, highlighted
            .seq(10, f(r(4, 20, 0x6E7C1E, 0, 0)))                               // 4 left cap
            .seq(10, f(r(4, 20, 0x5A6814, -4, 0)))                              // 5 right cap, highlighted
            .seq(10, f(r(4, 20, 0x6E7C1E, -4, 0)))                              // 6 right cap
            .seq(10, f(r(8, 10, 0x4A5A10, 0, 0)))                               // 7 top bar right end
            .seq(10, f(r(8, 10, 0x4A5A10, 0, 0), new int[] {INVISIBLE, 0, 29})) // 8 top bar left end, 30 high
            .seq(10, f(r(16, 10, 0x6E7C1E, 0, 0)))                              // 9 top bar middle
            .seq(40, f(r(10, 6, 0xFFE040, -5, -6)), f(r(10, 6, 0xFFFFFF, -5, -6))) // 10 up arrow
            .seq(40, f(r(6, 6, 0xFFFFFF, -60, -3), r(6, 6, 0xFFFFFF, 54, -3)),
                     f(r(6, 6, 0xFFE040, -60, -3), r(6, 6, 0xFFE040, 54, -3)))  // 11 dialog cursor
            .seq(10, f(r(8, 8, 0x30D030, -4, -4)))                              // 12 achieved
            .seq(10, f(r(8, 8, 0x707070, -4, -4)))                              // 13 not achieved
            .seq(10, f(new int[] {tile(160, 28, 0x4A5A10, "SKATE RAMP"), -80, 0})); // 14 title picture
        Sec meter = sec()
            .seq(10, f(r(60, 30, 0x304060, -30, -30)))                          // 0 base: centerX 30
            .seq(10, f(r(6, 6, 0xFFFFFF, -3, -6)))                              // 1 needle
            .seq(30, f(r(60, 30, 0xD03030, -30, -30)), f(r(60, 30, 0xD0D030, -30, -30)),
                     f(r(60, 30, 0x30D030, -30, -30)))                          // 2 countdown
            .seq(20, f(r(60, 30, 0x304060, -30, -30)), f(r(60, 30, 0x202020, -30, -30))); // 3 end
        Sec selector = sec();
        int[] stunt = {2, 0, 1, 0, 1, 2, 3, 3, 4, 4, 5, 5};   // seq -> stunt; highlighted = 3,5,1,6,8,10
        for (int q = 0; q < 12; q++) {
            boolean hi = q == 3 || q == 5 || q == 1 || q == 6 || q == 8 || q == 10;
            int rgb = Color.HSBtoRGB(stunt[q] / 6f, hi ? 0.9f : 0.5f, hi ? 1f : 0.45f) & 0xFFFFFF;
            selector.seq(10, f(r(32, 32, rgb, -16, -32)));
        }
        Sec big = sec().seq(25, f(r(64, 64, 0x2060C0, -32, -64)), f(r(64, 64, 0x3070D0, -32, -64)),
                                f(r(64, 64, 0x4080E0, -32, -64)), f(r(64, 64, 0x5090F0, -32, -64)));
        return new Sec[] {
            sec().seq(10, f(r(200, 10, 0x404040, -100, -14)))                   // 0 loading bar: empty
                 .seq(10, f(r(200, 10, 0xF27A00, -100, -14))),                 //   full
            menu,                                                              // 1 menu skin
            layers(0x6090D0, 0x505050, 0x9A7040, 0x303030),                    // 2 tour 1
            layers(0x4070B0, 0x605040, 0x808080, 0x402020),                    // 3 tour 2
            layers(0x203060, 0x404060, 0x7A5A90, 0x202040),                    // 4 tour 3
            riderSection(),                                                    // 5 rider, front wall
            riderSection(),                                                    // 6 rider, rear wall
            meter,                                                             // 7 balance meter
            sec().seq(10, f(r(10, 100, 0x303030, -10, -100)))                   // 8 gauge empty
                 .seq(10, f(r(10, 100, 0xF0C020, -10, -100))),                 //   full
            sec().seq(10, viewfinder())                                        // 9 photo viewfinder
                 .seq(15, f(r(120, 100, 0xFFFFFF, -60, -50)), viewfinder()),   //   shutter
            sec().seq(20, f(r(16, 16, 0xC02020, -8, -16)), f(r(16, 16, 0xE04040, -8, -16))) // 10 obstacle
                 .seq(10, f(r(16, 16, 0xFFFFFF, -8, -16)), f(r(16, 16, 0xC02020, -8, -16)),
                          f(r(16, 16, 0xFFFFFF, -8, -16)))                     //   obstacle hit
                 .seq(10, f(r(10, 10, 0x20C0FF, -5, -10)), f(r(10, 10, 0xFFFFFF, -5, -10)),
                          f(r(10, 10, 0x20C0FF, -5, -10))),                    //   pickup
            sec().seq(10, f(r(40, 60, 0x3060A0, 0, -60)))                       // 11 hint panel sliding
                 .seq(10, f(r(40, 60, 0x3060A0, 0, -60))),                     //   shown
            sec().seq(10, f(r(6, 6, 0xFFFF80, -3, -3)), f(r(6, 6, 0xFFC040, -3, -3)),
                          f(r(6, 6, 0xFF8000, -3, -3)))                        // 12 particles
                 .seq(10, f(r(6, 6, 0xFFFFFF, -3, -3)), f(r(6, 6, 0xC0C0C0, -3, -3)),
                          f(r(6, 6, 0x808080, -3, -3))),
            selector,                                                          // 13 stunt icons
            sec().seq(10, f(r(8, 18, 0x802020, -8, -18)), f(r(16, 18, 0xB03030, 0, -18)),
                          f(r(8, 18, 0x802020, 16, -18)))                      // 14 ribbon ends
                 .seq(10, f(r(16, 18, 0xB03030, 0, -18))),                     //   middle piece
            big, big, big,                                                     // 15-17 big air scene
            sec().seq(30, f(r(80, 80, 0xE0A020, -40, -40)), f(r(80, 80, 0xF0C040, -40, -40))) // 18 ending
        };
    }

    static int[][] viewfinder() {
        return f(r(120, 2, 0xFFFFFF, -60, -50), r(120, 2, 0xFFFFFF, -60, 48),
                 r(2, 100, 0xFFFFFF, -60, -50), r(2, 100, 0xFFFFFF, 58, -50));
    }

    static void writeMap() throws IOException {
        Sec[] secs = sections();
        for (int s = 0; s < secs.length; s++) write(0x200 + s, secs[s].bytes());
        if (tiles.size() >= UNUSED_IMAGE) throw new IllegalStateException("too many tile images");
        write(0x1FF, bytes(d -> {
            d.writeShort(351);                                  // all 351 image ids in block 0 = /6
            for (int j = 1; j < 13; j++) d.writeShort(0);
            for (int l = 0; l < 870; l++) {
                d.writeShort(l < tiles.size() ? l : UNUSED_IMAGE);
                d.writeByte(0);
            }
            int[][] solid = {{-1, 1, 1}, {0xFFFFFF, 8, 8}, {0x000000, 8, 8}};  // tiles 870, 871, 872
            for (int[] t : solid) { d.writeInt(t[0]); d.writeShort(t[1]); d.writeShort(t[2]); }
        }));
        Map<Integer, byte[]> dir = new TreeMap<>();
        for (int i = 0; i < tiles.size(); i++) dir.put(0x213 + i, png(tiles.get(i)));
        write(6, directory(dir, true));
    }

    // ---------------------------------------------------------------- stand-alone images

    static void writeImages() throws IOException {
        // soft keys: 4 cells; 0 = left key (OK/Change), 1 = right "Back", 2 = right in race, 3 = "Exit"
        String[] keys = {"Select", "Back", "Menu", "Exit"};
        int cw = 50, h = 16;
        BufferedImage soft = image(4 * cw, h, 0x202020);
        for (int k = 0; k < 4; k++) label(soft, keys[k], k * cw, 0, cw, h, 11, 0xFFFFFF, k == 0 ? -1 : 1);
        write(0x117, png(soft));
        BufferedImage logo = image(160, 60, 0x4A5A10);
        label(logo, "SKATE RAMP", 0, 0, 160, 60, 20, 0xFFE040, 0);
        write(0x196, png(logo));
        write(0x148, png(image(24, 20, 0xE0B080)));             // hint portrait
        BufferedImage splash = image(200, 120, 0x203040);       // splash shown after the logo
        label(splash, "PLACEHOLDER SPLASH", 0, 0, 200, 120, 14, 0xFFFFFF, 0);
        write(0x380, png(splash));
    }

    // ---------------------------------------------------------------- bitmap fonts

    static void writeFonts() throws IOException {
        font(0x19D, 0x126, new Font("DejaVu Sans", Font.BOLD, 11), 0xFFFFFF, true);  // menus, HUD
        font(0x186, 0x15F, new Font("DejaVu Sans", Font.PLAIN, 10), 0xFFF0A0, true); // text blocks
        font(0x10D, 0x131, new Font("DejaVu Sans", Font.PLAIN, 10), 0x303030, false); // hints, locked
    }

    /** Glyph sheet of ASCII 0x20-0x7E (one cell per glyph, colour baked in) and its index. */
    static void font(int sheetId, int indexId, Font awt, int rgb, boolean shadow) throws IOException {
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics fm = probe.getFontMetrics(awt);
        int asc = fm.getAscent(), lineH = asc + fm.getDescent(), cellH = lineH + (shadow ? 1 : 0);
        int sheetW = 256, n = 0x7F - 0x20;
        int[][] glyph = new int[n][];                           // x, y, w, h, advance
        int x = 0, y = 0;
        for (int i = 0; i < n; i++) {
            int adv = fm.charWidth((char) (0x20 + i)), w = adv + 2 + (shadow ? 1 : 0);
            if (x + w > sheetW) { x = 0; y += cellH; }
            glyph[i] = new int[] {x, y, i == 0 ? 0 : w, i == 0 ? 0 : cellH, adv};
            x += w;
        }
        BufferedImage sheet = new BufferedImage(sheetW, y + cellH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(awt);
        for (int i = 1; i < n; i++) {
            String c = String.valueOf((char) (0x20 + i));
            if (shadow) {
                g.setColor(new Color(0x101010));
                g.drawString(c, glyph[i][0] + 2, glyph[i][1] + asc + 1);
            }
            g.setColor(new Color(rgb));
            g.drawString(c, glyph[i][0] + 1, glyph[i][1] + asc);
        }
        g.dispose();
        write(sheetId, png(sheet));
        StringBuilder chars = new StringBuilder();
        for (int i = 0; i < n; i++) chars.append((char) (0x20 + i));
        write(indexId, bytes(d -> {
            d.write(new byte[4]);
            d.writeByte(asc);                                   // baseline
            d.writeByte(lineH);                                 // line height
            d.writeByte(0);                                     // spacing
            d.writeByte(0);
            d.writeShort(n);
            d.writeShort(0);                                    // no extended glyphs
            d.writeUTF(chars.toString());
            for (int[] gl : glyph) {
                d.writeShort(gl[0]); d.writeShort(gl[1]);
                d.writeByte(gl[2]); d.writeByte(gl[3]);
                d.writeByte(-1); d.writeByte(0);                // glyph starts 1 px left of the pen
                d.writeByte(gl[4]); d.writeByte(0);
            }
            d.writeUTF("");
        }));
    }

    // ---------------------------------------------------------------- sounds (MIDI type 0)

    static final int[][] SOUNDS = {
        {0x109, 72, 76}, {0x10C, 67, 71}, {0x110, 72, 76, 79, 84}, {0x11D, 40, 36}, {0x12B, 60, 64},
        {0x12C, 84}, {0x137, 55, 52, 48}, {0x164, 72, 79, 84}, {0x16B, 76, 79}, {0x16D, 48, 43, 36},
        {0x176, 79, 84}, {0x181, 88}, {0x18A, 72, 79, 76, 84}, {0x18C, 60, 55, 52, 48}, {0x1A4, 72, 76, 79},
        {0x1BD, 60, 64, 67, 72, 67, 64, 60}, {0x1C2, 60, 67, 72}, {0x1EC, 84, 88}, {0x1EE, 96}, {0x1F2, 91},
    };

    static void writeSounds() throws IOException {
        for (int[] s : SOUNDS) {
            ByteArrayOutputStream track = new ByteArrayOutputStream();
            for (int i = 1; i < s.length; i++)                 // eighth notes at 120 bpm, 96 ticks/beat
                track.writeBytes(new byte[] {0, (byte) 0x90, (byte) s[i], 100, 48, (byte) 0x80, (byte) s[i], 0});
            track.writeBytes(new byte[] {0, (byte) 0xFF, 0x2F, 0});
            write(s[0], bytes(d -> {
                d.writeBytes("MThd"); d.writeInt(6); d.writeShort(0); d.writeShort(1); d.writeShort(96);
                d.writeBytes("MTrk"); d.writeInt(track.size()); d.write(track.toByteArray());
            }));
        }
    }

    // ---------------------------------------------------------------- MoreGames (/5)

    static void writeMoreGames() throws IOException {
        // entries: 2 features, 1 category, 3 games; labels + links (this machine only)
        String[][] entries = {
            {"Skate Ramp|Play again!", "http://localhost:8080/game1"},
            {"Racing Game|Out now!", "http://localhost:8080/game4"},
            {"All games", "http://localhost:8080/game2"},
            {"Puzzle Game", "http://localhost:8080/game3"},
            {"Racing Game", "http://localhost:8080/game4"},
            {"Card Game", "http://localhost:8080/game5"},
        };
        Map<Integer, byte[]> dir = new TreeMap<>();
        BufferedImage overlay = new BufferedImage(100, 60, BufferedImage.TYPE_INT_ARGB); // frame only
        Graphics2D g = overlay.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 3); g.fillRect(0, 57, 100, 3); g.fillRect(0, 0, 3, 60); g.fillRect(97, 0, 3, 60);
        g.dispose();
        BufferedImage[] imgs = {overlay, image(40, 16, 0x4A5A10), image(8, 12, 0xFFE040), image(40, 20, 0x203040),
            image(100, 60, 0x3060A0), image(100, 60, 0xA03030), image(30, 30, 0x30A060), image(30, 30, 0xA06030),
            image(30, 30, 0x6030A0), image(30, 30, 0x30A0A0)};
        int[] ids = new int[4 + 3 * entries.length];
        for (int i = 0; i < imgs.length; i++) {
            dir.put(0x390 + i, png(imgs[i]));
            ids[i] = 0x22050390 + i;
        }
        for (int i = 0; i < 2 * entries.length; i++) {
            dir.put(0x3A0 + i, entries[i / 2][i % 2].getBytes(StandardCharsets.UTF_8));
            ids[imgs.length + i] = 0x210503A0 + i;
        }
        dir.put(0x1BE, bytes(d -> {
            d.writeLong(0x0200019D03000126L);                   // Anchor.font
            d.writeByte(2); d.writeByte(1); d.writeByte(3);     // features, categories, games
            d.writeInt(0x8B9E1E); d.writeInt(0xFFFFFF);         // highlight fill, border
            for (int id : ids) d.writeInt(id);
        }));
        write(5, directory(dir, false));
    }
}
