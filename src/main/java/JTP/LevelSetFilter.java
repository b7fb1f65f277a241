package JTP;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Lets a file chooser list folders and level set files only.
*/
public class LevelSetFilter extends FileFilter
{
    /** Extension of level set files, without the dot. */
    private String extension;

    /** Creates a filter for files ending in "." + extension. */
    public LevelSetFilter (String extension)
    {
        this.extension = extension;
    }

    /** @return true for folders and level set files */
    @Override
    public boolean accept (File f)
    {
        // Only the file name is lower-cased, so the extension must be given in lower case or no
        // file matches.
        return f.isDirectory() || f.getName().toLowerCase().endsWith ("." + extension);
    }

    /** @return the description shown in the chooser */
    @Override
    public String getDescription()
    {
        return "Level sets (*." + extension + ")";
    }
}
