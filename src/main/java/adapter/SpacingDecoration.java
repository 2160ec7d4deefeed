/*
 * Sets only a bottom offset of the given size on each item, which spaces out the items of a
 * vertical list.
 */
package adapter;

import decoration.ItemOffsets;

/** Space below each item of a vertical list. */
public class SpacingDecoration extends ItemOffsets {
    public SpacingDecoration(int space) {
        super(0, 0, 0, space);
    }
}
