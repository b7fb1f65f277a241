package JTP;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

/** Loads the game's images, one set at a time, from img/.
*/
public class Images
{
    /** Names of the images in each set, loaded from img/NAME.png. */
    private static final String[][] sets =
    {
        {"tile_face", "tile_side"},     // tiles
        {"button", "button_dim"},       // buttons
        {"player1", "player2"},         // players
        {"media_merge"}                 // media merge tile
    };

    /** Loaded images by name. */
    private HashMap<String, BufferedImage> images = new HashMap<String, BufferedImage>();

    /** Number of sets loaded so far. */
    private int loadedSets = 0;

    /** @return true while a set is left to load */
    public boolean moreToLoad()
    {
        // loadNextSet must only be called while this is true; otherwise sets[loadedSets] is out of
        // range.
        return loadedSets < sets.length;
    }

    /** Loads the next set of images. */
    public void loadNextSet() throws IOException
    {
        // getResource with a relative name resolves against this class's package. A missing image
        // gives a null URL, which ImageIO.read rejects with an exception.
        for (String name : sets[loadedSets])
            images.put (name, ImageIO.read (getClass().getResource ("img/" + name + ".png")));
        // The count rises only after every image of the set has loaded, so a failure leaves the
        // same set to load next.
        loadedSets++;
    }

    /** @return the image loaded under name */
    public BufferedImage get (String name)
    {
        // This is null for a name whose set has not been loaded yet.
        return images.get (name);
    }
}
