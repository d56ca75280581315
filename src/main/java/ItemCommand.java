import javax.microedition.lcdui.Image;

/**
 * The icon drawn in front of a menu row.
 */
public final class ItemCommand
{
    /**
     * Fixed at construction; a row's icon cannot be swapped later.
     */
    public final Image image;

    public ItemCommand(Image image)
    {
        this.image = image;
    }
}
