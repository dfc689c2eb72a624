/*
 * Lays out and draws text with a BitmapFont. wrapText splits a string into lines by alternating
 * findLineEnd, which adds up glyph widths to choose a cut, with skipNewline, which jumps over the
 * whitespace and single line break that follow the cut. drawTime formats milliseconds into a
 * shared buffer and hands it to drawText, which turns right or centre anchors into left ones and
 * draws through a shared 100-char array.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextLayout {

    // Shared string buffer for text operations
    public static final StringBuffer buffer = new StringBuffer();

    private static StringBuffer timeBuffer = new StringBuffer(12);
    private static final char[] charChunk = new char[100];

    /**
     * Word-wraps text to fit within the given pixel width.
     * Handles newline characters and allows a break after an '@' character.
     */
    public static final String[] wrapText(String text, BitmapFont font, int maxWidth) {
        // Empty text yields an empty array, because the loop never runs.
        Vector lines = new Vector();
        int textLen = text.length();

        int end;
        for (int pos = 0; pos < textLen; pos = skipNewline(text, end)) {
            end = findLineEnd(text, pos, font, maxWidth);
            lines.addElement(text.substring(pos, end));
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Skips whitespace and at most one line break (CR, LF or a CR/LF pair).
     */
    private static int skipNewline(String text, int pos) {
        // Characters at or below code 32 count as whitespace; a CR/LF or LF/CR pair is consumed as
        // one break, but CR CR stops after the first.
        int len = text.length();
        while (pos < len) {
            char ch = text.charAt(pos);
            if (ch == '\r' || ch == '\n') {
                pos++;
                if (pos <= len - 1) {
                    char next = text.charAt(pos);
                    if ((next == '\r' || next == '\n') && next != ch) {
                        pos++;
                    }
                }
                break;
            }
            if ((ch & 0xFFFF) > 32) {
                break;
            }
            pos++;
        }
        return pos;
    }

    /**
     * Finds the end of a word-wrapped line starting at 'start'.
     * Returns the end index (exclusive) of the line.
     */
    private static int findLineEnd(String text, int start, BitmapFont font, int maxWidth) {
        // With 6 px glyphs and a width of 24, "ab cd" overflows at 'd', so the cut falls back to
        // the space and returns 2; skipNewline then moves past the space and the next line is
        // "cd".
        int textLen = text.length();
        int accumWidth = 0;

        boolean atWord = false;
        boolean seenWord = false;
        boolean lastWasBreak = false;
        boolean pendingBreak = false;
        int breakPos = start;
        int lineEnd = start;

        int i = start;
        for (; i != textLen; i++) {
            char ch = text.charAt(i);
            if (ch == '\r' || ch == '\n') {
                if (!atWord) {
                    lineEnd = i;
                }
                return lineEnd;
            }
            accumWidth += font.charWidth(ch);
            boolean isWhitespace = (ch == ' ' || ch == '\t');
            // A character after '@' is treated like whitespace, so a line may break right after an
            // '@'.
            if (isWhitespace || lastWasBreak) {
                if (seenWord) {
                    pendingBreak = true;
                }
                if (!atWord || !pendingBreak) {
                    lineEnd = i;
                }
                atWord = true;
            }
            if (!isWhitespace) {
                if (atWord) {
                    breakPos = i;
                }
                if (!pendingBreak) {
                    lineEnd = i;
                }
                // Without an earlier word break, the cut lands before the overflowing glyph, e.g.
                // "abcde" at 24 px returns 4.
                if (accumWidth > maxWidth) {
                    if (pendingBreak) {
                        i = breakPos;
                    }
                    // A glyph wider than the whole line still gets a line of its own.
                    return lineEnd > start ? lineEnd : i + 1;
                }
                atWord = false;
                seenWord = true;
            }
            lastWasBreak = (ch == '@');
        }

        // Text that fits entirely runs to the end, unless it ends in whitespace, which is left off
        // the line.
        if (i == textLen && !atWord) {
            lineEnd = i;
        }
        return lineEnd;
    }

    /**
     * Draws a time given in milliseconds as [HH:]MM:SS.t
     */
    public static final void drawTime(int millis, Graphics g, BitmapFont font, int x, int y, int anchor) {
        // 3725400 ms gives 1 h, 2 min, 5 s and 4 tenths, drawn as "01:02:05.4"; under an hour,
        // 65000 becomes "01:05.0".
        int tenths = (millis % 1000) / 100;
        int totalSecs = millis / 1000;
        int hours = totalSecs / 3600;
        int mins = (totalSecs % 3600) / 60;
        int secs = totalSecs % 60;

        timeBuffer.setLength(0);
        if (hours > 0) {
            if (hours < 10) timeBuffer.append("0");
            timeBuffer.append(hours).append(":");
        }
        if (mins < 10) timeBuffer.append("0");
        timeBuffer.append(mins).append(":");
        if (secs < 10) timeBuffer.append("0");
        timeBuffer.append(secs);
        timeBuffer.append(".").append(tenths);

        drawText(timeBuffer, g, font, x, y, anchor);
    }

    /**
     * Draws text from a StringBuffer using chunked character rendering.
     */
    public static final void drawText(StringBuffer text, Graphics g, BitmapFont font, int x, int y, int anchor) {
        // Anchor 0 means TOP|LEFT; the mask keeps the horizontal bits, and right or centre anchors
        // become LEFT with x shifted, e.g. RIGHT at x 100 with width 40 draws from 60.
        if (anchor == 0) anchor = 0x14;
        int len = text.length();
        int width = measureText(text, font);

        switch (anchor & 0xD) {
            case 8: // right → left
                anchor ^= 0xC;
                x -= width;
                break;
            case 1: // centre → left
                anchor ^= 0x5;
                x -= width / 2;
                break;
        }

        // Each chunk of at most 100 chars is copied into the shared array and drawn, and x
        // advances by that chunk's width.
        for (int offset = 0; offset < len; offset += 100) {
            int chunkLen = Math.min(len - offset, 100);
            text.getChars(offset, offset + chunkLen, charChunk, 0);
            font.drawChars(g, charChunk, 0, chunkLen, x, y,
                    g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
            x += font.charsWidth(charChunk, 0, chunkLen);
        }
    }

    /**
     * Returns the pixel width of a text string given the font metrics.
     */
    public static final int measureText(StringBuffer text, BitmapFont font) {
        int totalWidth = 0;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            totalWidth += font.charWidth(text.charAt(i));
        }
        return totalWidth;
    }
}
