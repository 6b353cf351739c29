package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads resource images and keeps each one by its path until it is unloaded.
 */
public final class ImageLoader {
    private static Hashtable images = new Hashtable();

    /**
     * Returns the image at the resource path, loading it on first use; null when it can't be read.
     */
    public static Image load(String path) {
        Image image = (Image) images.get(path);
        if (image == null) {
            try {
                image = Image.createImage(path);
                images.put(path, image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    /** Forgets the image kept for the path; unknown paths are ignored. */
    public static void unload(String path) {
        images.remove(path);
    }
}
