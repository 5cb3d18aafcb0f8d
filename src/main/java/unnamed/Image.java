package unnamed;

import java.io.IOException;

/**
 * A picture resource holding a strip of square frames side by side, each given as an Icon.
 */
public final class Image {
    private final Icon[] frames;

    private Image(javax.microedition.lcdui.Image strip) {
        // Whole frames only: a strip 100 wide and 16 high gives 6 frames, and the 4 leftover
        // pixels are never drawn.
        frames = new Icon[strip.getWidth() / strip.getHeight()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new Icon(strip, i);
        }
    }

    /**
     * The strip at the resource path, or null when it cannot be read.
     */
    public static Image load(String path) {
        try {
            return new Image(javax.microedition.lcdui.Image.createImage(path));
        } catch (IOException e) {
            // Only an IOException gives null.
            return null;
        }
    }

    public Icon getFrame(int index) {
        // An index past the last frame throws ArrayIndexOutOfBoundsException.
        return frames[index];
    }
}
