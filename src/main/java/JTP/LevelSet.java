package JTP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;

/** A list of levels for one or two players, saved as a serialized object.
*/
public class LevelSet implements Serializable
{
    /** Kept fixed so that saved level sets stay readable. */
    private static final long serialVersionUID = 1L;

    /** The levels in play order. */
    private ArrayList<Level> levels = new ArrayList<Level>();

    /** True for a two player set. */
    private boolean twoPlayer;

    /** Creates an empty set. */
    public LevelSet (boolean twoPlayer)
    {
        this.twoPlayer = twoPlayer;
    }

    /** @return true for a two player set */
    public boolean isTwoPlayer()
    {
        return twoPlayer;
    }

    /** @return the number of levels */
    public int getSize()
    {
        return levels.size();
    }

    /** @return the level at index */
    public Level getLevel (int index)
    {
        return levels.get (index);
    }

    /** Inserts level at index. */
    public void addLevel (int index, Level level)
    {
        // Index runs from 0 to getSize(); anything outside throws IndexOutOfBoundsException.
        levels.add (index, level);
    }

    /** Removes the level at index. */
    public void removeLevel (int index)
    {
        levels.remove (index);
    }

    /** Loads a set from a URL.
     * @throws IOException if it cannot be read
     * @throws ClassNotFoundException if it holds no level set
    */
    public static LevelSet load (URL url) throws IOException, ClassNotFoundException
    {
        // Both streams are closed even when readObject throws. A stream holding an object of
        // another class passes readObject and then fails the cast with a ClassCastException, not a
        // ClassNotFoundException.
        try (InputStream in = url.openStream(); ObjectInputStream objectStream = new ObjectInputStream (in))
        {
            return (LevelSet) objectStream.readObject();
        }
    }

    /** Loads a set from a file. */
    public static LevelSet load (String fileName) throws IOException, ClassNotFoundException
    {
        // Going through a file URL lets files and URL resources share one loader.
        return load (new File (fileName).toURI().toURL());
    }

    /** Writes the set to a file. */
    public void save (String fileName) throws IOException
    {
        // An existing file is replaced. Every Level in the list is written with the set, so Level
        // has to stay serializable.
        try (ObjectOutputStream objectStream = new ObjectOutputStream (new FileOutputStream (fileName)))
        {
            objectStream.writeObject (this);
        }
    }
}
