/*
 * Theme that first lets ColorTheme set its defaults and then assigns a fixed integer to each
 * inherited size field, so these values win over the parent's. The constructor calls the
 * overriding setDefaultColors directly, so the values are in place when construction finishes.
 * Where Config.defaults holds an instance of this class, the other files read it: ResultsPanel
 * uses sizeBj = 7 as the row margin and sizeBk = 1 as its own margin, and the about screen uses
 * sizeAc, sizeAd and sizeAx = 30, 27 and 20 for its body bounds.
 */
package unnamed;

public final class SizeDefaults extends ColorTheme {
    
    public SizeDefaults() {
        this.setDefaultColors();
    }
    
    protected final void setDefaultColors() {
        // Must run first, so any field that both the parent and this method set ends with the
        // value below.
        super.setDefaultColors();
        sizeL = 2;
        sizeM = 5;
        sizeN = 30;
        sizeO = 5;
        sizeP = 7;
        sizeQ = 7;
        sizeR = 4;
        sizeS = 4;
        sizeT = 4;
        sizeU = 6;
        sizeV = 3;
        sizeAw = 23;
        sizeW = 30;
        sizeX = 27;
        sizeY = 8;
        sizeZ = 5;
        sizeAa = 3;
        sizeAb = 5;
        sizeAc = 30;
        sizeAd = 27;
        sizeAe = 30;
        sizeAf = 23;
        sizeAg = 50;
        sizeAh = 30;
        sizeAi = 36;
        sizeAj = 10;
        sizeAk = 2;
        sizeAl = 4;
        sizeAm = 39;
        sizeAn = 30;
        sizeAo = 24;
        sizeAp = 12;
        sizeAq = 30;
        sizeAr = 10;
        sizeAs = 220;
        sizeAt = 220;
        sizeAu = 87;
        sizeAv = 6;
        sizeAx = 20;
        sizeAy = 105;
        sizeAz = 50;
        sizeAA = 5;
        sizeAB = 3;
        sizeAC = 1;
        sizeAD = 8;
        sizeAE = 5;
        sizeAF = 5;
        sizeAG = 84;
        sizeAH = 5;
        sizeAI = 5;
        sizeAJ = 5;
        sizeAK = 170;
        sizeAL = 10;
        sizeAM = 30;
        sizeAN = 7;
        sizeAO = 12;
        sizeAP = 9;
        sizeAQ = 24;
        sizeAR = 6;
        sizeAS = 14;
        sizeAT = 3;
        sizeAU = 36;
        sizeAV = 10;
        sizeAW = 7;
        sizeAX = 2;
        sizeAY = 30;
        sizeAZ = 7;
        sizeBa = 5;
        sizeBb = 7;
        sizeBc = 5;
        sizeBd = 10;
        sizeBe = 20;
        sizeBf = 40;
        sizeBg = 2;
        sizeBh = 170;
        sizeBi = 15;
        sizeBj = 7;
        sizeBk = 1;
        sizeBl = 20;
        sizeBm = 20;
        sizeBn = 20;
        sizeBo = 10;
        sizeBp = 100;
        sizeBq = 180;
        sizeBr = 5;
        sizeBs = 5;
                sizeBt = 3;
                sizeBu = 1;
                sizeBv = 5;
                sizeBw = 3;
                sizeBx = 2;
                sizeBy = 4;
                sizeBz = 4;
                sizeBA = 4;
                sizeBB = 4;
                sizeBC = 30;
                sizeBD = 36;
                sizeBE = 6;
                sizeBF = 6;
                sizeBG = 4;
                sizeBH = 2;
                sizeBI = 5;
                sizeBJ = 15;
                sizeBK = 8;
                sizeBL = 3;
                sizeBM = 2;
                // 20 here becomes the about screen body's margin when read through
                // Config.defaults.
                sizeBN = 20;
                sizeBO = 15;
    }
    
}
