package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A simple image loader Facade.
 */
public class ImageLoader {

    /**
     * Loads an image resource by path, passing IOException up to the caller.
     */
    public static Image load(String name) throws IOException {
        return Image.createImage(name);
    }
}
