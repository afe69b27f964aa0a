/*
 * Loads a saved collection file, shrinks the main image and every extra image of each album to fit
 * a square bound, and writes the result next to the input as resized.vm, leaving the input file
 * untouched. resizeCollectionImage handles loading and saving through SerialAndZip, and
 * resizeAllImages changes the loaded object's images in place. A failure on one image is printed
 * and skipped, so the remaining images are still processed.
 */
package be.garvilia.vinylManager.tools;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.entities.Image;
import be.garvilia.vinylManager.exceptions.VinylManagerException;

import java.io.File;

public final class CollectionTools {

    private CollectionTools() {
        // CONSTRUCTOR NOT ALLOWED
    }

    public static void resizeCollectionImage(String path, int maxSize) {
        try {
            File f = new File(path);
            // The output goes in the input's directory under a fixed name, so a second run
            // replaces the previous resized.vm.
            File fout = new File(f.getParent(), "resized.vm");
            // The cast expects the file to hold a Collection; any other object throws
            // ClassCastException, which the catch below does not handle.
            Collection c = (Collection) SerialAndZip.load(f);

            resizeAllImages(c, maxSize);

            SerialAndZip.save(c, fout);
        } catch (VinylManagerException ex) {
            ex.printStackTrace();
        }
    }

    private static void resizeAllImages(Collection c, int maxSize) {
        int total = c.getAlbums().size();
        int idx = 0;
        for (Album a : c.getAlbums()) {
            // The counter is printed before it is incremented, so the first album shows as "0 /
            // total".
            System.out.println(idx++ + " / " + total);
            if (a.getImage() != null && a.getImage().getContenu() != null) {
                try {
                    // The same maxSize is passed as both width and height limit.
                    a.getImage().setContenu(Tools.getReducedImage(a.getImage().getContenu(), maxSize, maxSize));
                } catch (VinylManagerException e) {
                    e.printStackTrace();
                }
            }
            if (a.getOtherImages() != null) {
                for (Image i : a.getOtherImages()) {
                    if (i != null && i.getContenu() != null) {
                        try {
                            i.setContenu(Tools.getReducedImage(i.getContenu(), maxSize, maxSize));
                        } catch (VinylManagerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
