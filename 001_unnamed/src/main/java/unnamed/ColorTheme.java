/*
 * Replaces the inherited default palette with this theme's colors. Each field assigned here
 * overrides the parent's value, and any field not listed keeps the value Config set. Every value
 * is a 32-bit int; all but overlayColor carry 0xFF in the top byte.
 */
package unnamed;

public class ColorTheme extends Config {
    protected void setDefaultColors() {
        // The parent must fill in its full default set first. These assignments then overwrite it,
        // so reversing the order would lose the theme.
        super.setDefaultColors();
        this.backgroundColor = 0xFF3178B0;
        this.accentColor = 0xFFF9CD15;

        this.textColor = 0xFF666666;
        this.borderColor = 0xFF242424;
        this.highlightColor = 0xFF2D80AD;
        this.shadowColor = 0xFF2994CE;
        this.iconColor = 0xFFC2C2C2;
        this.lightColor = 0xFFE7E7E7;
        this.dividerColor = 0xFFC2C2C2;
        this.hintColor = 0xFFCCCCCA;
        this.linkColor = 0xFF3366FF;
        this.mutedColor = 0xFFBBBBBB;
        this.headerColor = 0xFFE0E0E0;
        this.footerColor = 0xFFE0E0E0;
        this.menuColor = 0xFFE0E0E0;
        this.secondaryTextColor = 0xFF666666;
        this.disabledColor = 0xFFAAAAAA;
        this.outlineColor = 0xFF000000;
        this.whiteColor = 0xFFFFFFFF;
        this.gridColor = 0xFFAAAAAA;
        this.selectedTextColor = 0xFFFFFFFF;
        this.pressedColor = 0xFFD7EAF8;
        this.shadowBlack = 0xFF000000;
        this.dimColor = 0xFF999999;
        this.strokeColor = 0xFF8C8C8C;
        this.frameColor = 0xFF000000;
        this.focusColor = 0xFFFFFFFF;
        this.toggleOnColor = 0xFF2793D3;
        this.toggleOffColor = 0xFF2793D3;
        this.overlayColor = 0xD7EBF6;

        this.tabColor = 0xFFFFFFFF;
        this.panelColor = 0xFF409BD0;

        this.cardColor = 0xFFFEEFCA;
        this.sheetColor = 0xFFEAEAEA;
        this.tipColor = 0xFF666666;
        this.pageColor = 0xFFFFFFFF;
        this.separatorColor = 0xFFCCCCCC;
}};
