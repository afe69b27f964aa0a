package be.garvilia.vinylManager.tools.internalEntities;

import be.garvilia.vinylManager.entities.Image;

/**
 * A picture found online: its address is kept as its name, its bytes are downloaded before it is
 * built.
 */
public class ImageUrl extends Image {

    /**
     * Adds no field. Only its type tells an online picture apart.
     */
    private static final long serialVersionUID = -2203775624309182816L;
}
