/*
 * A bottom bar widget that shows a left command label and, on the right, either a single command's
 * label or an Options label, and opens a popup list of commands. Three command vectors (primary,
 * general and secondary) feed the popup. Each setter changes one of them and calls updateLabels,
 * which rebuilds the popup in the order that layoutMode selects. Key 15 runs the left command and
 * key 16 runs a lone command or opens the popup, and paint reads the same popup count.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CommandBar extends Widget
{
    private TextLine leftLabel;
    private TextLine soleLabel;
    private TextLine optionsLabel;
    public Command leftCommand;
    public Vector commands;
    public Vector primaryCommands;
    public Vector secondaryCommands;
    public int layoutMode;
    
    /**
     * Rebuilds the popup from the three vectors. In each mode the last vector added gets false as
     * its flag and the other two get true. A layoutMode other than 1, 2 or 3 leaves the popup
     * empty. With exactly one item, its first cell becomes the label paint shows on the right.
     */
    private void updateLabels() {
        final ScrollableList popup = this.popup;
        popup.clear();
        switch (layoutMode) {
            case 3: {
                popup.addItems(primaryCommands, true);
                popup.addItems(commands, true);
                popup.addItems(secondaryCommands, false);
                break;
            }
            case 2: {
                popup.addItems(primaryCommands, true);
                popup.addItems(secondaryCommands, true);
                popup.addItems(commands, false);
                break;
            }
            case 1: {
                popup.addItems(secondaryCommands, true);
                popup.addItems(primaryCommands, true);
                popup.addItems(commands, false);
                break;
            }
        }
        if (popup.itemCount() == 1) {
            soleLabel = popup.cellAt(0);
        }
        else {
            soleLabel = null;
        }
    }
    
    public final boolean onKeyPressed(final int key) {
        switch (key) {
            case 15: {
                // Closes any open popup before running the left command's save.
                screen.showPopup(null);
                if (leftCommand != null) {
                    leftCommand.save();
                }
                return true;
            }
            case 16: {
                // With one or no popup item, nothing opens: a lone primary command runs, and
                // failing that a lone secondary one.
                if (popup.itemCount() <= 1) {
                    if (primaryCommands.size() == 1) {
                        ((Command)primaryCommands.elementAt(0)).save();
                    }
                    else if (secondaryCommands.size() == 1) {
                        ((Command)secondaryCommands.elementAt(0)).save();
                    }
                }
                else {
                    // With several items, the popup opens at its first entry.
                    popup.selectedIndex = 0;
                    screen.showPopup(popup);
                    screen.setPopupMode(100);
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    public final void paint(final Graphics graphics) {
        // Draws a vertical gradient from the frame colour to opaque black, then a black rule along
        // the top edge.
        UiManager.drawGradient(graphics, 0, 0, width, height + 1, UiManager.frameColor, -16777216);
        graphics.setColor(-16777216);
        graphics.drawLine(0, 0, width, 0);
        if (leftLabel != null) {
            // The left label sits 5 pixels in and is centred vertically in the bar.
            WrappedText.drawLine(graphics, leftLabel, -1, 5, (height - WrappedText.getLineHeight()) / 2);
        }
        TextLine textLine = null;
        if (popup.itemCount() <= 1) {
            if (soleLabel != null) {
                textLine = soleLabel;
            }
        }
        else {
            textLine = optionsLabel;
        }
        if (textLine != null) {
            // The right label is right-aligned 5 pixels from the edge.
            WrappedText.drawLine(graphics, textLine, -1, width - 5 - textLine.width, (height - WrappedText.getLineHeight()) / 2);
        }
    }
    
    public final void setLeftCommand(final Command leftCommand) {
        this.leftCommand = leftCommand;
        // A null or empty label removes the left label, but the command is still kept for key 15.
        if (leftCommand != null && leftCommand.getLabel() != null && !"".equals(leftCommand.getLabel())) {
            leftLabel = WrappedText.makeLine(leftCommand.getLabel());
        }
        else {
            leftLabel = null;
        }
    }
    
    public final int getCount() {
        // A count of -1 means unset, so the height follows the font: line height plus 6.
        if (count == -1) {
            return WrappedText.getLineHeight() + 6;
        }
        return count;
    }
    
    public final void setPrimaryCommands(final Command[] array) {
        primaryCommands.removeAllElements();
        if (array != null) {
            for (int i = 0; i < array.length; ++i) {
                primaryCommands.addElement(array[i]);
            }
        }
        this.updateLabels();
    }
    
    public final void addCommand(final Command command) {
        primaryCommands.addElement(command);
        this.updateLabels();
    }
    
    public final void setPrimaryList(final Vector primaryCommands) {
        // The given vector itself is stored, so changes the caller later makes through it show up
        // at the next rebuild.
        this.primaryCommands = primaryCommands;
        this.updateLabels();
    }
    
    public final void setSecondaryList(final Vector secondaryCommands) {
        this.secondaryCommands = secondaryCommands;
        this.updateLabels();
    }
    
    public final void setLayoutMode(final int layoutMode) {
        this.layoutMode = layoutMode;
        this.updateLabels();
    }
    
    public CommandBar() {
        this.layoutMode = 3;
        // The popup and all three vectors must exist before updateLabels runs, because it reads
        // each of them.
        this.setPopup(new ScrollableList());
        primaryCommands = new Vector();
        commands = new Vector();
        secondaryCommands = new Vector();
        this.updateLabels();
        backgroundColor = UiManager.frameColor;
        optionsLabel = WrappedText.makeLine("Options");
    }
    
    public final void setCommands(final Command[] array) {
        commands.removeAllElements();
        // Unlike setPrimaryCommands, this needs a non-null array.
        for (int i = 0; i < array.length; ++i) {
            commands.addElement(array[i]);
        }
        this.updateLabels();
    }
}
