import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Dialogs waiting to be shown, the first one on top; the left soft key or fire answers its first
 * button, the right soft key its second, and either closes it.
 */
public final class DialogQueue
{
    private final Vector dialogs = new Vector();

    private final ItemCallback listener;

    public DialogQueue(ItemCallback listener)
    {
        this.listener = listener;
    }

    /**
     * Shows AppState.messages[index].
     */
    public final void show(int index)
    {
        // The box has "OK" on the left soft key only, using font index 26.
        show(new DialogBox("", AppState.messages[index], "OK", null, 26));
    }

    public final void show(DialogBox dialog)
    {
        dialogs.addElement(dialog);
    }

    public final DialogBox current()
    {
        return dialogs.isEmpty() ? null : (DialogBox) dialogs.firstElement();
    }

    public final void paint(Graphics g)
    {
        DialogBox dialog = current();
        if (dialog != null)
        {
            dialog.paint(g, Resources.dialogLayout[3], Resources.dialogLayout[4], Resources.frame.getWidth(), Resources.frame.getHeight(), 0);
        }
    }

    public final void keyPressed(int key)
    {
        DialogBox dialog = current();
        // -1 and -2 scroll the text. -6 and -5 answer 0, and -7 answers 1.
        if (key == -1)
        {
            dialog.selectPrev();
        }
        else if (key == -2)
        {
            dialog.selectNext();
        }
        else if (key == -6 || key == -5 || key == -7)
        {
            // The dialog is removed before the listener runs, so a dialog the listener adds queues
            // behind any still waiting.
            dialogs.removeElement(dialog);
            listener.onItem(dialog, key == -7 ? 1 : 0);
        }
    }
}
