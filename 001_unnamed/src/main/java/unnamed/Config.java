/*
 * Holds the toolkit's colour and size settings as one flat set of public int fields plus two font
 * wrappers, with the shared instance kept in the static defaults field. setDefaultColors gives
 * starting values to a subset of the fields, and every field it skips keeps Java's zero until
 * other code assigns it. Views read the fields directly, so a value written here is what every
 * later reader of that Config sees. The same field type holds both colours and sizes, and the
 * values assigned to each field decide which it is.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Colour and size settings of the widget toolkit: one instance, Config.defaults, filled by
 * ColorTheme (colours) and SizeDefaults (sizes), read by the views.
 */
public class Config {

    /** The settings in use. */
    public static Config defaults;

    /**
     * Each of the two font fields gets its own wrapper over the device default font when a Config
     * is built, and setDefaultColors sets neither of them.
     */
    public TextLayoutSource font = new JavaFont(Font.getDefaultFont());
    public TextLayoutSource defaultFont = new JavaFont(Font.getDefaultFont());

    /**
     * Every field is public and mutable, and the fields that setDefaultColors skips, such as
     * accentColor, backgroundColor, borderColor and textColor, stay 0 until other code assigns
     * them.
     */
    public int accentColor, activeBackgroundColor, alignTop, arrowInset, backgroundColor, bodySpacing;
    public int borderColor, buttonListMargin, buttonMargin, buttonPadding, cardColor, choiceBoundsWidth;
    public int count, cursorColor, cursorTextColor, defaultItemColor, defaultSoftkeyBarHeight, defaultSoftkeyColor;
    public int defaultTitleColor, detailIndent, detailPaddingRight, dialogBottomMargin, dialogInsetX, dialogInsetY;
    public int dialogInsetTop, dimColor, disabledColor, distanceColumnWidth, dividerColor, edgeGap;
    public int focusColor, focusedBorderColor, footerColor, formHeight, formMargin, formWidth;
    public int formX, formY, frameColor, fullSize, fullWidth, gap;
    public int gapBelow, gridColor, headerColor, headerHeight, headerIconOffsetY, headerIconX;
    public int headerTextX, headerTextY, height, highlightColor, highlightInset, highlightLeft;
    public int highlightRight, highlightTop, hintColor, holdStep, holdThreshold, iconColor;
    public int iconColumnWidth, iconGap, iconInset, iconOffset, iconSpace, iconX;
    public int infoItemHeight, innerOffsetX, itemBottomPadding, itemGap, itemHeight, itemInset;
    public int itemSpacing, itemTopPadding, itemWidth, labelBottomInset, labelBoundsHeight, labelBoundsWidth;
    public int labelBoundsX, labelBoundsY, labelColor, labelIndent, labelMargin, labelPaddingLeft;
    public int labelPaddingRight, labelPaddingTop, labelPositionX, labelWidth, labelX, labelY;
    public int leftMargin, leftOffset, lightColor, lineHeight, linkColor, linkHeight;
    public int linkWidth, linkX, linkY, listInset, listLeft, listMargin;
    public int listTop, listWidth, margin, menuColor, menuHeight, menuTextInset;
    public int menuWidth, minColumnWidth, minSize, mutedColor, originX, originY;
    public int outlineColor, overlayColor, padLeft, padRight, paddingBottom, paddingLeft;
    public int paddingRight, paddingTop, pageColor, panelBackground, panelColor, panelMargin;
    public int panelPaddingLeft, panelPaddingRight, panelPaddingTop, pressedColor, progressWidth, rowGap;
    public int rowHeight, rowPadding, secondaryTextColor, selectedTextColor, selectionColor, selectionTextColor;
    public int separatedItemColor, separatorColor, separatorGap, separatorInset, separatorSize, settingsSpacerHeight;
    /**
     * setDefaultColors assigns none of the sizeAA through sizeZ fields, so each of them starts at
     * 0.
     */
    public int shadowBlack, shadowColor, sheetColor, sizeAA, sizeAB, sizeAC;
    public int sizeAD, sizeAE, sizeAF, sizeAG, sizeAH, sizeAI;
    public int sizeAJ, sizeAK, sizeAL, sizeAM, sizeAN, sizeAO;
    public int sizeAP, sizeAQ, sizeAR, sizeAS, sizeAT, sizeAU;
    public int sizeAV, sizeAW, sizeAX, sizeAY, sizeAZ, sizeAa;
    public int sizeAb, sizeAc, sizeAd, sizeAe, sizeAf, sizeAg;
    public int sizeAh, sizeAi, sizeAj, sizeAk, sizeAl, sizeAm;
    public int sizeAn, sizeAo, sizeAp, sizeAq, sizeAr, sizeAs;
    public int sizeAt, sizeAu, sizeAv, sizeAw, sizeAx, sizeAy;
    public int sizeAz, sizeBA, sizeBB, sizeBC, sizeBD, sizeBE;
    public int sizeBF, sizeBG, sizeBH, sizeBI, sizeBJ, sizeBK;
    public int sizeBL, sizeBM, sizeBN, sizeBO, sizeBa, sizeBb;
    public int sizeBc, sizeBd, sizeBe, sizeBf, sizeBg, sizeBh;
    public int sizeBi, sizeBj, sizeBk, sizeBl, sizeBm, sizeBn;
    public int sizeBo, sizeBp, sizeBq, sizeBr, sizeBs, sizeBt;
    public int sizeBu, sizeBv, sizeBw, sizeBx, sizeBy, sizeBz;
    public int sizeH, sizeL, sizeM, sizeN, sizeO, sizeP;
    public int sizeQ, sizeR, sizeS, sizeT, sizeU, sizeV;
    public int sizeW, sizeX, sizeY, sizeZ, spacing, statusPaddingLeft;
    public int statusPaddingRight, strokeColor, tabColor, textColor, textLeftMargin, textOffsetX;
    public int textPadX, textPadY, textPaddingX, textPaddingY, textRightMargin, textWidth;
    public int textX, tipColor, titleHeight, titleIndent, titlePaddingLeft, titlePaddingRight;
    public int titleSize, titleSpacing, toggleOffColor, toggleOnColor, topMargin, topOffset;
    public int whiteColor, width, x, y;

    /** Sizes and colours that no theme sets start at these plain values; subclasses set theirs over them. */
    protected void setDefaultColors() {
        // Calling this after a theme's own assignments would overwrite them with these values, so
        // it has to run before a subclass sets its own.
        count = 10;
        activeBackgroundColor = 0xFFD7EAF8;
        // Most spacing, inset, margin and padding fields start at 2; the larger values further on
        // are widths and heights.
        arrowInset = 2;
        bodySpacing = 2;
        buttonListMargin = 2;
        buttonMargin = 2;
        buttonPadding = 2;
        // the choice group's top inset, which its label (at labelY) is drawn in
        choiceBoundsWidth = 20;
        // cursorColor and labelColor share one starting value, as do cursorTextColor,
        // selectionTextColor, panelBackground and the default item, softkey and title colours.
        cursorColor = 0xFF000000;
        cursorTextColor = 0xFFFFFFFF;
        defaultItemColor = 0xFFFFFFFF;
        // defaultSoftkeyBarHeight and titleHeight both start at 20.
        defaultSoftkeyBarHeight = 20;
        defaultSoftkeyColor = 0xFFFFFFFF;
        defaultTitleColor = 0xFFFFFFFF;
        detailIndent = 2;
        detailPaddingRight = 2;
        dialogBottomMargin = 2;
        dialogInsetX = 2;
        dialogInsetY = 2;
        dialogInsetTop = 2;
        distanceColumnWidth = 40;
        edgeGap = 2;
        // focusedBorderColor and selectionColor start equal, so a focused border and a selection
        // share one colour until a theme sets one of them apart.
        focusedBorderColor = 0xFF2D80AD;
        formMargin = 2;
        formX = 2;
        formY = 2;
        fullSize = 2;
        fullWidth = 2;
        gap = 2;
        gapBelow = 2;
        // headerHeight starts at 36, taller than titleHeight at 20 and rowHeight at 22.
        headerHeight = 36;
        headerIconOffsetY = 2;
        headerIconX = 2;
        headerTextX = 2;
        headerTextY = 2;
        highlightInset = 2;
        highlightLeft = 2;
        highlightRight = 2;
        highlightTop = 2;
        holdStep = 1;
        holdThreshold = 500;
        // iconColumnWidth 24, distanceColumnWidth 40 and minColumnWidth 60 are the three column
        // widths set here.
        iconColumnWidth = 24;
        iconGap = 2;
        iconInset = 2;
        iconOffset = 2;
        iconSpace = 2;
        iconX = 2;
        infoItemHeight = 56;
        innerOffsetX = 2;
        itemBottomPadding = 2;
        itemGap = 2;
        itemInset = 2;
        itemSpacing = 2;
        itemTopPadding = 2;
        // The fixed widths rise from labelWidth 110 through progressWidth 120, textWidth 140 and
        // itemWidth 150 to listWidth 170.
        itemWidth = 150;
        labelBottomInset = 2;
        labelBoundsX = 2;
        labelBoundsY = 2;
        labelColor = 0xFF000000;
        labelIndent = 2;
        labelMargin = 2;
        labelPaddingLeft = 2;
        labelPaddingRight = 2;
        labelPaddingTop = 2;
        // a place row's focused background (LabelItem, My Favorites), the focused Preferences row's yellow
        labelPositionX = 0xFFF9CD15;
        labelWidth = 110;
        labelX = 2;
        labelY = 2;
        leftMargin = 2;
        leftOffset = 2;
        // lineHeight and titleSize both start at 16.
        lineHeight = 16;
        // the phone link's text (focused, not) and background (focused, not)
        linkWidth = 0xFFFFFFFF;
        linkHeight = 0xFF3366FF;
        linkX = 0xFF3178B0;
        linkY = 0xFFFFFFFF;
        listInset = 2;
        listLeft = 2;
        listMargin = 2;
        listTop = 2;
        listWidth = 170;
        margin = 2;
        menuTextInset = 2;
        // the directions view's Reverse row's top inset (setBounds takes left, right, top, bottom)
        menuWidth = 2;
        minColumnWidth = 60;
        // minSize, separatorSize and holdStep are the only fields this method sets to 1.
        minSize = 1;
        originX = 2;
        originY = 2;
        // a choice row's left inset, right of the focus arrow (image 46 at iconX)
        padLeft = 12;
        padRight = 2;
        paddingBottom = 2;
        paddingLeft = 2;
        paddingRight = 2;
        paddingTop = 2;
        panelBackground = 0xFFFFFFFF;
        panelMargin = 2;
        panelPaddingLeft = 2;
        panelPaddingRight = 2;
        panelPaddingTop = 2;
        progressWidth = 120;
        rowGap = 2;
        rowHeight = 22;
        rowPadding = 2;
        selectionColor = 0xFF2D80AD;
        selectionTextColor = 0xFFFFFFFF;
        separatedItemColor = 0xFFEAEAEA;
        separatorGap = 2;
        separatorInset = 2;
        separatorSize = 1;
        settingsSpacerHeight = 2;
        spacing = 2;
        statusPaddingLeft = 2;
        statusPaddingRight = 2;
        textLeftMargin = 2;
        textOffsetX = 2;
        textPadX = 2;
        textPadY = 2;
        textPaddingX = 2;
        textPaddingY = 2;
        textRightMargin = 2;
        textWidth = 140;
        textX = 2;
        // titleHeight, headerHeight and defaultSoftkeyBarHeight are separate fields, so changing
        // one leaves the others at the values set here.
        titleHeight = 20;
        titleIndent = 2;
        titlePaddingLeft = 2;
        titlePaddingRight = 2;
        titleSize = 16;
        titleSpacing = 2;
        topMargin = 2;
        topOffset = 2;
    }
}
