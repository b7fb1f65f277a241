package JTP;

import java.awt.Point;
import java.awt.Rectangle;

/** Layout arithmetic shared by the screens.
*/
public class Geom
{
    /** Returns the width of a tile button: one tile per character.
     * @param padded if true, half a tile of space is added on both sides
    */
    public static int getTileButtonWidth (String text, boolean padded, ScreenFrames f)
    {
        // Padding adds one tile in all, so half a tile on each side. Example: "PLAY" padded with
        // 40-pixel tiles is (4 + 1) * 40 = 200 pixels wide.
        return (text.length() + (padded ? 1 : 0)) * f.getTileSize();
    }

    /** @return the index of the button at mousePos, or -1 */
    public static int buttonAt (Rectangle[] buttons, Point mousePos)
    {
        // The first matching button wins, so with overlapping buttons the one earlier in the array
        // is reported.
        for (int i = 0; i < buttons.length; i++)
            if (buttons[i].contains (mousePos))
                return i;
        return -1;
    }

    /** Returns the area to redraw when the highlight moves between buttons.
     * @param oldButton index of the button highlighted before, or -1
     * @param newButton index of the button highlighted now, or -1
     * @return the buttons whose highlight changed, or null if none did
    */
    public static Rectangle changedArea (Rectangle[] buttons, int oldButton, int newButton)
    {
        if (oldButton == newButton)
            return null;
        // -1 is below every valid index, so the maximum is the one button that is highlighted.
        if (oldButton == -1 || newButton == -1)
            return buttons[Math.max (oldButton, newButton)];
        return buttons[oldButton].union (buttons[newButton]);
    }
}
