package JTP;

import java.awt.Rectangle;

/** A rectangle with equal sides.
*/
public class Square extends Rectangle
{
    /** Creates a square at (x, y) with sides of length size. */
    public Square (int x, int y, int size)
    {
        // Only the constructor keeps the sides equal; the inherited public fields and setters can
        // still change width and height separately.
        super (x, y, size, size);
    }
}
