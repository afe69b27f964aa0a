/*
 * Writes a cloned copy of the collection for the Android version of the application, with each
 * album's main picture reduced before the copy is serialized and zipped to the target file.
 */
package be.garvilia.vinylManager.tools.importexport;

import be.garvilia.vinylManager.entities.Album;
import be.garvilia.vinylManager.entities.Collection;
import be.garvilia.vinylManager.exceptions.VinylManagerException;
import be.garvilia.vinylManager.properties.Language;
import be.garvilia.vinylManager.tools.SerialAndZip;
import be.garvilia.vinylManager.tools.Tools;

import java.io.File;

public final class VmAndroidExport {

    private VmAndroidExport() {
    }

    public static void exportVmAndroid(File f, Collection collection) throws VinylManagerException {
        Collection toSerial;
        // The reduction is applied to the clone, which is what gets saved. A clone failure and a
        // null clone both end in the same localized error.
        try{
            toSerial = collection.clone();
        }catch(CloneNotSupportedException ex){
            throw new VinylManagerException(Language.getInstance().get("error.export.vm.lite"));
        }
        if(toSerial == null){
            throw new VinylManagerException(Language.getInstance().get("error.export.vm.lite"));
        }
        //we must reduce all pictures quality
        for(Album a:toSerial.getAlbums()){
            // Albums without an image, or whose image has no content, are skipped, and only the
            // main image from getImage is reduced here.
            if ((a.getImage() != null) && (a.getImage().getContenu() != null)) {
                a.getImage().setContenu(Tools.getReducedImageForAndroid(a.getImage().getContenu()));
            }
        }
        SerialAndZip.save(toSerial, f);
        toSerial = null;
    }
}
