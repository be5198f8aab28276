package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Colour and size settings of the widget toolkit: one instance, Config.defaults, filled by
 * ColorTheme (colours) and SizeDefaults (sizes), read by the views.
 */
public class Config {

    /** The settings in use. */
    public static Config defaults;

    public TextLayoutSource font = new JavaFont(Font.getDefaultFont());
    public TextLayoutSource defaultFont = new JavaFont(Font.getDefaultFont());

    public int accentColor, activeBackgroundColor, alignTop, arrowInset, backgroundColor, bodySpacing;
    public int borderColor, buttonListMargin, buttonMargin, buttonPadding, cardColor, choiceBoundsWidth;
    public int count, cursorColor, cursorTextColor, defaultItemColor, defaultSoftkeyBarHeight, defaultSoftkeyColor;
    public int defaultTitleColor, detailIndent, detailPaddingRight, dialogBottomMargin, dialogInsetX, dialogInsetY;
    public int dialogWidth, dimColor, disabledColor, distanceColumnWidth, dividerColor, edgeGap;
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

    /** Subclasses set their colours and sizes over these. */
    protected void setDefaultColors() {
    }
}
