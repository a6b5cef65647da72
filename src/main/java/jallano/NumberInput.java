/*
 * A six-place number picker drawn in a framed box. reset zeroes the digits, moves the cursor to
 * the ones place and makes it active. setBounds gives the box its position and size, which paint
 * uses. While active, paint draws the frame, prompt, digits and limit. handleKey moves the cursor
 * or changes the digit under it, keeping value within 0..maxValue. The fire key deactivates the
 * picker and returns 0, and other keys return 1.
 */
package jallano;

public class NumberInput {
    public GameCanvas canvas;
    public char[] digitChars;
    public byte[] digits;
    public char[] text;
    public int value;
    public int maxValue;
    public byte cursor;
    public GameFont metrics;
    public short left;
    public short top;
    public short width;
    public short height;
    public boolean active;

    public NumberInput(GameCanvas gameCanvas, String str, int n, int n2, int n3) {
        canvas = gameCanvas;
        maxValue = n;
        // Six places allow values up to 999999; digitChars mirrors digits as characters for
        // drawing.
        digitChars = new char[6];
        digits = new byte[6];
        text = str.toCharArray();
        value = n2;
        metrics = new GameFont(0, canvas);
    }

    public void reset() {
        int n = 0;
        while (n < digits.length) {
            digits[n] = 0;
            ++n;
        }
        this.updateDigits();
        value = 0;
        cursor = 0;
        active = true;
    }

    public void updateDigits() {
        int n = 0;
        while (n < digitChars.length) {
            digitChars[n] = (char)('0' + digits[n]);
            ++n;
        }
    }

    // digits[0] is the ones place, digits[1] the tens, and so on
    public int computeValue() {
        int n = 0;
        int n2 = 0;
        while (n2 < digits.length) {
            if (n2 > 0) {
                // Builds 10 to the power n2 by repeated multiplication; for example, n2 = 3 starts
                // at 10 and multiplies twice to get 1000.
                int n3 = 10;
                int n4 = n2;
                while (n4 > 1) {
                    n3 *= 10;
                    --n4;
                }
                n += digits[n2] * n3;
            } else {
                n += digits[n2];
            }
            ++n2;
        }
        return n;
    }

    private boolean drawFrame() {
        canvas.graphics.setColor(181, 148, 99);
        canvas.graphics.fillRect(left + 4, top + 4, width - 8, height - 8);
        canvas.graphics.setColor(169, 85, 19);
        canvas.graphics.drawRect(left + 4, top + 4, width - 8, height - 8);
        canvas.graphics.setColor(200, 200, 200);
        // The digit strip is a quarter of the box height and vertically centred; for example,
        // height 80 gives a 20-pixel strip at top + 30.
        canvas.graphics.fillRect(left + 8, top + (height - height / 4) / 2, width - 16, height / 4);
        canvas.graphics.setColor(169, 85, 19);
        canvas.graphics.drawRect(left + 8, top + (height - height / 4) / 2, width - 16, height / 4);
        // The four corners are 14x14 tiles taken from bcImage at x offsets 0, 14, 28 and 42.
        canvas.drawImage(left, top, 14, 14, 0, 0, GameData.bcImage);
        canvas.drawImage(left + width - 14, top, 14, 14, 14, 0, GameData.bcImage);
        canvas.drawImage(left, top + height - 14, 14, 14, 28, 0, GameData.bcImage);
        canvas.drawImage(left + width - 14, top + height - 14, 14, 14, 42, 0, GameData.bcImage);
        return true;
    }

    private void drawText() {
        canvas.graphics.setColor(0);
        canvas.graphics.drawChars(text, 0, text.length, left + 8, top + 7, 0);
        // n is the margin that centres six slots of (charWidth - 4) pixels each, and n2 is the x
        // position of the rightmost slot.
        int n = (width - (GameFont.charWidth - 4) * digitChars.length) / 2;
        int n2 = left + n + (GameFont.charWidth - 4) * digitChars.length - (GameFont.charWidth - 4);
        int n3 = 0;
        while (n3 < digitChars.length) {
            canvas.graphics.setColor(0);
            if (n3 == cursor) {
                canvas.graphics.setColor(255, 255, 255);
            }
            // Digit n3 is drawn n3 slots left of the rightmost, so the ones place sits at the
            // right; the digit under the cursor is drawn in white.
            canvas.graphics.drawChar(digitChars[n3], n2 - n3 * (GameFont.charWidth - 4), top + (height - height / 4) / 2 + 1, 0);
            ++n3;
        }
        canvas.graphics.setColor(0);
        // The limit label and maxValue go one text line below the digit strip.
        canvas.graphics.drawString("\u4e0a\u9650:" + String.valueOf(maxValue), left + 8, top + (height - height / 4) / 2 + 2 + GameFont.lineHeight, 0);
    }

    public void paint() {
        if (!active) {
            return;
        }
        if (!this.drawFrame()) {
            return;
        }
        this.drawText();
    }

    public int handleKey(int key) {
        switch (key) {
            case GameCanvas.KEY_FIRE: {
                active = false;
                return 0;
            }
            case GameCanvas.KEY_DOWN: {
                if (digits[cursor] <= 0) break;
                digits[cursor] = (byte)(digits[cursor] - 1);
                if (this.computeValue() < 0) {
                    digits[cursor] = (byte)(digits[cursor] + 1);
                    break;
                }
                value = this.computeValue();
                this.updateDigits();
                break;
            }
            case GameCanvas.KEY_RIGHT: {
                // Right lowers the cursor because index 0 is the rightmost, ones place; left
                // raises it up to index 5.
                if (cursor <= 0) break;
                cursor = (byte)(cursor - 1);
                break;
            }
            case GameCanvas.KEY_LEFT: {
                if (cursor >= 5) break;
                cursor = (byte)(cursor + 1);
                break;
            }
            case GameCanvas.KEY_UP: {
                if (digits[cursor] >= 9) break;
                digits[cursor] = (byte)(digits[cursor] + 1);
                // An increase is undone if the new total exceeds maxValue; for example, with
                // maxValue 250 and value 240, pressing up on the tens gives 250 and is kept, but
                // the next press would give 260 and is reverted.
                if (this.computeValue() > maxValue) {
                    digits[cursor] = (byte)(digits[cursor] - 1);
                    break;
                }
                value = this.computeValue();
                this.updateDigits();
            }
        }
        return 1;
    }

    public int getValue() {
        return value;
    }

    /**
     * Only n is used. value is reset to 0 but digits are left as they are, so reset is needed to
     * clear the display.
     */
    public void setLimit(int n, int n2, int n3) {
        maxValue = n;
        value = 0;
    }

    public void setText(String str) {
        text = str.toCharArray();
    }

    public void setBounds(int n, int n2, int n3, int n4) {
        left = (short)n;
        top = (short)n2;
        width = (short)n3;
        height = (short)n4;
    }
}
