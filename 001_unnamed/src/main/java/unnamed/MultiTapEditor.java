package unnamed;

public final class MultiTapEditor extends AbstractListener {
    private boolean enabled = true;
    private MainScreen owner;
    private int pressCount;

    public MultiTapEditor(WidgetFactory owner2) {
        this.owner = (MainScreen)owner2;
    }

    private int measureTextHeight(LayoutMetrics layoutMetrics) {
        int dx = layoutMetrics.getBorderRight() + layoutMetrics.getMarginValue();
        if (layoutMetrics.getFont2() != null) {
            return dx + layoutMetrics.getFont2().getHeight();
        }
        return dx + layoutMetrics.getFont2().getHeight();
    }

    private void drawTextLine(GraphicsCanvas graphicsCanvas, String string, int n, int n2, LayoutMetrics layoutMetrics) {
        int n3 = this.measureTextHeight(layoutMetrics);
        n3 += Config.defaults.paddingTop;
        graphicsCanvas.setColor(n2);
        graphicsCanvas.drawString(string, n, n3, 20);
    }

    private void drawTextLine(GraphicsCanvas graphicsCanvas, String string, int n, LayoutMetrics layoutMetrics) {
        TextLayoutSource textLayoutSource = layoutMetrics.getFont2();
        String string2 = layoutMetrics.getCity();
        textLayoutSource.charsWidth(string.toCharArray(), 0, string.length());
        this.drawTextLine(graphicsCanvas, string, n + textLayoutSource.charsWidth(string2.substring(layoutMetrics.getLineHeight()).toCharArray(), 0, string2.length() - layoutMetrics.getLineHeight()), Config.defaults.labelColor, layoutMetrics);
    }

    private static int getItemHeight(LayoutMetrics layoutMetrics) {
        int dx = layoutMetrics.getFont2().getHeight();
        int dy = Config.defaults.paddingTop;
        return dx + dy + Config.defaults.paddingBottom;
    }

    private void fillBackground(GraphicsCanvas graphicsCanvas, int n, int n2, int n3, LayoutMetrics layoutMetrics) {
        graphicsCanvas.setColor(n3);
        graphicsCanvas.setClip(n, this.measureTextHeight(layoutMetrics), n2, MultiTapEditor.getItemHeight(layoutMetrics));
    }

    public final void dispatchUpdate(GraphicsCanvas graphicsCanvas, boolean bl, Item item) {
        LayoutMetrics layoutMetrics = (LayoutMetrics)item;
        boolean bl2 = item.isVisible();
        graphicsCanvas.setColor(-1);
        graphicsCanvas.setClip(0, 0, layoutMetrics.getWidth(), layoutMetrics.getHeight());
        int left = layoutMetrics.getBorderTop();
        if (bl2) {
            int iconX = Config.defaults.iconX;
            RouteHost image;
            if ((image = FontFactory.create(46, 0)) != null) {
                graphicsCanvas.drawImage(image, iconX, this.measureTextHeight(layoutMetrics) + MultiTapEditor.getItemHeight(layoutMetrics) / 2, 6);
            }
        }
        if (layoutMetrics.getFont2() != null) {
            graphicsCanvas.setFont(layoutMetrics.getFont2());
        }
        int n2 = layoutMetrics.getBorderTop();
        int n3 = layoutMetrics.getFontSize();
        if (layoutMetrics.isSelected() && (131072 & layoutMetrics.getZip()) == 0) {
            if (bl2) {
                graphicsCanvas.setColor(Config.defaults.activeBackgroundColor);
            } else {
                graphicsCanvas.setColor(-1);
            }
        } else {
            graphicsCanvas.setColor(Config.defaults.highlightColor);
        }
        int n4 = this.measureTextHeight(layoutMetrics);
        int n5 = MultiTapEditor.getItemHeight(layoutMetrics);
        graphicsCanvas.setClip(n2, n4, n3, n5);
        if (layoutMetrics.isVisible()) {
            graphicsCanvas.setColor(Config.defaults.focusedBorderColor);
        } else {
            graphicsCanvas.setColor(Config.defaults.borderColor);
        }
        graphicsCanvas.drawRect(n2, n4, n3 - 1, n5 - 1);
        String string = layoutMetrics.getLabel();
        TextLayoutSource font = graphicsCanvas.getFont();
        graphicsCanvas.setFont(layoutMetrics.getFont2());
        graphicsCanvas.setColor(Config.defaults.textColor);
        graphicsCanvas.drawString(string, left, layoutMetrics.getBorderRight(), 20);
        graphicsCanvas.setFont(font);
        if (bl2) {
            n4 = layoutMetrics.getBorderTop();
            n5 = layoutMetrics.getFontSize();
            n3 = layoutMetrics.getBorderRight();
            string = null;
            // input mode indicator
            switch (layoutMetrics.getZip()) {
                case 2: {
                    string = "123";
                    break;
                }
                case 1048576: 
                case 2097152: {
                    if (layoutMetrics.getType() == 2) {
                        string = "Abc";
                        break;
                    }
                    if (layoutMetrics.getType() == 1) {
                        string = "abc";
                        break;
                    }
                    if (layoutMetrics.getType() != 0) break;
                    string = "ABC";
                    break;
                }
            }
            if (string != null) {
                font = graphicsCanvas.getFont();
                graphicsCanvas.setFont(layoutMetrics.getFont2());
                graphicsCanvas.drawString(string, n4 + n5, n3 + 2, 24);
                graphicsCanvas.setFont(font);
            }
        }
        n2 = left + Config.defaults.paddingLeft;
        n3 = this.measureTextHeight(layoutMetrics) + Config.defaults.paddingTop;
        n4 = layoutMetrics.getFontSize() - Config.defaults.paddingLeft - Config.defaults.paddingRight;
        n5 = MultiTapEditor.getItemHeight(layoutMetrics) - Config.defaults.paddingTop - Config.defaults.paddingBottom;
        graphicsCanvas.clipRect(n2, n3, n4, n5);
        string = layoutMetrics.getCity();
        String string2 = layoutMetrics.getStreet();
        int n = layoutMetrics.getBorderWidth() - layoutMetrics.getFont2().charsWidth(layoutMetrics.getCity().toString().substring(0, layoutMetrics.getLineHeight()).toCharArray(), 0, layoutMetrics.getLineHeight()) + n2;
        if (layoutMetrics.getSeparatorChar() != '\u0000') {
            this.drawTextLine(graphicsCanvas, string.substring(layoutMetrics.getLineHeight(), layoutMetrics.getCaret()), n2, Config.defaults.textColor, layoutMetrics);
            this.fillBackground(graphicsCanvas, n, layoutMetrics.getFont2().charWidth(layoutMetrics.getSeparatorChar()) + 1, Config.defaults.cursorColor, layoutMetrics);
            this.drawTextLine(graphicsCanvas, String.valueOf(layoutMetrics.getSeparatorChar()), n, Config.defaults.cursorTextColor, layoutMetrics);
            if (layoutMetrics.getCaret() < string.length()) {
                this.drawTextLine(graphicsCanvas, string.substring(layoutMetrics.getCaret()), n + layoutMetrics.getFont2().charWidth(layoutMetrics.getSeparatorChar()), Config.defaults.textColor, layoutMetrics);
            }
            if (string2 != null && string2.length() > 0) {
                this.drawTextLine(graphicsCanvas, string2, n2 + graphicsCanvas.getFont().charWidth(layoutMetrics.getSeparatorChar()), layoutMetrics);
            }
        } else if (string.length() > 0) {
            if (layoutMetrics.isVisible()) {
                if (layoutMetrics.isBold()) {
                    this.drawTextLine(graphicsCanvas, string.substring(layoutMetrics.getLineHeight()), n2, Config.defaults.textColor, layoutMetrics);
                    if (string2 != null && string2.length() > 0) {
                        this.drawTextLine(graphicsCanvas, string2, n2, layoutMetrics);
                    }
                } else {
                    int width = layoutMetrics.getFont2().charsWidth(string.toCharArray(), 0, string.length());
                    if (width > layoutMetrics.getFontSize() - 6) {
                        width = layoutMetrics.getFontSize() - 6;
                    }
                    this.fillBackground(graphicsCanvas, n2, width, Config.defaults.selectionColor, layoutMetrics);
                    this.drawTextLine(graphicsCanvas, string, n2, Config.defaults.selectionTextColor, layoutMetrics);
                }
            } else {
                this.drawTextLine(graphicsCanvas, string.substring(layoutMetrics.getLineHeight()), n2, Config.defaults.textColor, layoutMetrics);
            }
        } else if (layoutMetrics.isVisible()) {
            if (string2 != null && string2.length() > 0) {
                this.drawTextLine(graphicsCanvas, string2, n2, layoutMetrics);
            } else if (layoutMetrics.getNote() != null && layoutMetrics.getNote().length() > 0) {
                string = layoutMetrics.getNote();
                layoutMetrics.getFont2().charsWidth(string.toCharArray(), 0, string.length());
                this.drawTextLine(graphicsCanvas, string, n2, Config.defaults.hintColor, layoutMetrics);
            }
        } else if (string2 != null && string2.length() > 0) {
            this.drawTextLine(graphicsCanvas, string2, n2, layoutMetrics);
        }
        graphicsCanvas.reset();
        if (!this.enabled) return;
        if (!layoutMetrics.isBold() && layoutMetrics.getCity().length() > 0) return;
        n3 = layoutMetrics.getBorderWidth() - layoutMetrics.getFont2().charsWidth(layoutMetrics.getCity().substring(0, layoutMetrics.getLineHeight()).toCharArray(), 0, layoutMetrics.getLineHeight());
        if (!bl2) return;
        // caret
        graphicsCanvas.setColor(Config.defaults.textColor);
        n = this.measureTextHeight(layoutMetrics);
        n4 = Config.defaults.paddingTop;
        if (layoutMetrics.getSeparatorChar() != '\u0000') {
            n5 = layoutMetrics.getFont2().charWidth(layoutMetrics.getSeparatorChar());
            graphicsCanvas.fillRect(n3 + n2 + n5, n + n4, n3 + n2 + n5, n + n4 + layoutMetrics.getFont2().getHeight() - 1);
            return;
        }
        graphicsCanvas.fillRect(n3 + n2, n + n4, n3 + n2, n + n4 + layoutMetrics.getFont2().getHeight() - 1);
    }

    public final boolean handleInput(ActionEvent actionEvent, Item item) {
        int n = actionEvent.value;
        boolean n2 = false;
        if (n == 52) {
            if (this.pressCount < 4) {
                ++this.pressCount;
                return false;
            }
            this.pressCount = 0;
            this.enabled = !this.enabled;
            item.clearItems();
            item.getStyle().refresh();
            n2 = false;
        } else if (actionEvent.value == 2) {
            int n3 = actionEvent.action;
            n = 0;
            if (n3 == 42) {
                n = 1;
            }
            n2 = false;
            if (n != 0) {
                // cycle the input mode
                AddressField addressForm = (LayoutMetrics)item;
                switch (addressForm.getZip()) {
                    case 2: {
                        addressForm.setZip(1048576);
                        addressForm.setType(2);
                        n2 = true;
                        break;
                    }
                    case 1048576: 
                    case 2097152: {
                        if (addressForm.getType() == 2) {
                            addressForm.setType(1);
                        } else if (addressForm.getType() == 1) {
                            addressForm.setType(0);
                        } else if (addressForm.getType() == 0) {
                            addressForm.setZip(2);
                        }
                        n2 = true;
                        break;
                    }
                    default: {
                        n2 = true;
                    }
                }
            }
        }
        return n2;
    }

    public final void configure(Item item) {
        item.setBounds(Config.defaults.originX, Config.defaults.originY, Config.defaults.fullWidth, 0);
        item.setMargin(3);
        // key maps: digits, upper case with digits, upper case, lower case with digits, lower case
        char[][][] object = new char[][][]{{{'0'}, {'1'}, {'2'}, {'3'}, {'4'}, {'5'}, {'6'}, {'7'}, {'8'}, {'9'}, {' '}, new char[0]}, {{'0'}, {'.', ',', '@', '1', '?', '!', '*', '#', '/', '-'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'}, {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}, {' '}, new char[0]}, {new char[0], {'.', ',', '@', '?', '!', '*', '#', '/', '-'}, {'A', 'B', 'C'}, {'D', 'E', 'F'}, {'G', 'H', 'I'}, {'J', 'K', 'L'}, {'M', 'N', 'O'}, {'P', 'Q', 'R', 'S'}, {'T', 'U', 'V'}, {'W', 'X', 'Y', 'Z'}, {' '}, new char[0]}, {{'0'}, {'.', ',', '@', '1', '?', '!', '*', '#', '/', '-'}, {'a', 'b', 'c', '2'}, {'d', 'e', 'f', '3'}, {'g', 'h', 'i', '4'}, {'j', 'k', 'l', '5'}, {'m', 'n', 'o', '6'}, {'p', 'q', 'r', 's', '7'}, {'t', 'u', 'v', '8'}, {'w', 'x', 'y', 'z', '9'}, {' '}, new char[0]}, {new char[0], {'.', ',', '@', '?', '!', '*', '#', '/', '-'}, {'a', 'b', 'c'}, {'d', 'e', 'f'}, {'g', 'h', 'i'}, {'j', 'k', 'l'}, {'m', 'n', 'o'}, {'p', 'q', 'r', 's'}, {'t', 'u', 'v'}, {'w', 'x', 'y', 'z'}, {' '}, new char[0]}};
        if (object[0] != null) {
            ((LayoutMetrics)item).setLabels(object[0]);
        }
        if (object[1] != null) {
            ((LayoutMetrics)item).setValues(object[1]);
        }
        if (object[2] != null) {
            ((LayoutMetrics)item).setNames(object[2]);
        }
        if (object[3] != null) {
            ((LayoutMetrics)item).setTitles(object[3]);
        }
        if (object[4] != null) {
            ((LayoutMetrics)item).setTexts(object[4]);
        }
        ((LayoutMetrics)item).setFont(this.owner.getSegment(8));
        ((LayoutMetrics)item).setFont(this.owner.getSegment(7));
    }

    public final void onBind(Item item) {
        LayoutMetrics layoutMetrics = (LayoutMetrics)item;
        if (layoutMetrics.getMinHeight() == 0 && layoutMetrics.getMinWidth() == 0 && layoutMetrics.getFont2() != null) {
            int dh = layoutMetrics.getFont2().getHeight() + layoutMetrics.getFont2().getHeight() + layoutMetrics.getMarginValue() + layoutMetrics.getBorderRight() + layoutMetrics.getBorderBottom() + Config.defaults.paddingTop + Config.defaults.paddingBottom;
            layoutMetrics.setHeight(dh);
            layoutMetrics.setWidth(Integer.MAX_VALUE);
        }
    }

}
