package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Image ids of the program's art (the art itself is not in the code, so ImageLoader draws plain
 * placeholders) and its commands.
 */
public class Resources {
    public static Resources images = new Resources();
    public static AppConfig layout = AppConfig.display;
    public int optionBackground = 0;
    public int optionBackgroundInactive = 1;
    public int arrowIcon = 2;
    public int micIcon = 3;
    public int micIconOn = 4;
    public int addIcon = 5;
    public int addIconFocused = 6;
    public int refreshIcon = 7;
    public int refreshIconFocused = 8;
    public int checkedIcon = 9;
    public int uncheckedIcon = 10;
    public int itemIcon = 11;
    public int itemIconFocused = 12;
    public int favoriteIcon = 13;
    public int favoriteIconFocused = 14;

    public static Command command(int id) {
        return new Command(id == 2 ? "Back" : "OK", id == 2 ? Command.BACK : Command.OK, 1);
    }

    public static Command itemCommand(int id) {
        return new Command("Call", Command.ITEM, 1);
    }
}
