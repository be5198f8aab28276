/*
 * Builds two screens and handles their commands. Call 300 is an edit form with start and end
 * address editors, a Reverse item, GET, and per-field source commands. Call 301 is a numbered step
 * list with icons, a header for the destination, and the total time. acceptEvent checks both
 * addresses for GET and copies them into outData, swaps the fields for Reverse, and passes the
 * selected step for SELECT. The editors and detailsMenu are kept in fields, so onShow, onProgress
 * and acceptEvent depend on the matching screen having been built first.
 */
package unnamed;

public final class RouteChangeForm extends BaseScreenFactory {
    
    /**
     * Indexed by the previous shape's roadClass; each row holds the two arguments for
     * FontFactory.create. A roadClass outside the 28 rows throws inside the caller's try block,
     * and that step is then drawn without an icon.
     */
    private static int[][] iconCodes = {{'e',0},{'i',0},{'h',0},{'j',0},{'l',0},{'j',4},{'h',4},{'i',4},{(byte)248,0},{(byte)247,0},{'g',0},{'g',0},{'f',4},{'f',0},{'g',0},{'g',0},{(byte)240,0},{'p',0},{'p',0},{'p',0},{'m',0},{'n',0},{(byte)234,0},{(byte)233,0},{(byte)232,0},{(byte)231,0},{'e',0},{'e',0}};
  
    private ScrollingText titleField;
    private AddressEditor startField;
    private AddressEditor endField;
    /**
     * Set by buildRouteDetails; command 604 reads its selected row, so SELECT works only after
     * screen 301 has been built.
     */
    private LocationDetailScreen detailsMenu;

    /**
     * Rebuilds the screen-300 title from the current travel mode, using the same text format as
     * buildScreen.
     */
    public final void onShow(int callId, AttributeMap args) {
        if (callId == 300) {
            String routeName = RouteOptions.modeName((byte) args.getInt(ScreenConstants.TRAVEL_MODE));
            titleField.setText(new StringBuffer().append(routeName).append(" Route (Change)").toString());
        }
    }

    /**
     * callId must be 300 or 301; any other value leaves content null before setModel is called.
     * The form registers itself as the model of either screen.
     */
    public final View buildScreen(int callId, AttributeMap args) {
        View content = null;
        switch (callId) {
            case 300: {
                AttributeMap data = args;
                int callIdx = callId;
                Screen image = BaseScreenFactory.createImageScreen(81, callIdx);
                content = image;
                ItemContainer root = image.getBodyContainer();
                Item bar = BaseScreenFactory.uiFactory.createInputField("Reverse", 0);
                root.addItem(bar);
                bar.setItems(new CommandEntry[]{BaseScreenFactory.createCommand(602, "Reverse")}, 1);
                ItemState start = (ItemState) data.get(ScreenConstants.START_LOCATION);
                ItemState dest = (ItemState) data.get(ScreenConstants.END_LOCATION);
                this.startField = new AddressEditor(this.display, BaseScreenFactory.uiFactory);
                // bar1 is the same item as bar0, the start editor's item, so its bounds are
                // rearranged from its own borders and it receives the same source menu as the end
                // item.
                Item bar0 = this.startField.build(this, root, "Start ", start);
                Item bar1 = bar0;
                bar0.setBounds(bar0.getBorderTop(), bar1.getBorderLeft(), 0, bar1.getBorderBottom());
                this.endField = new AddressEditor(this.display, BaseScreenFactory.uiFactory);
                Item bar2 = this.endField.build(this, root, "End ", dest);
                // All four source commands share id 801, and both editors get this same array.
                CommandEntry[] itemType = {BaseScreenFactory.createCommand(801, "Search"), BaseScreenFactory.createCommand(801, "Recent"), BaseScreenFactory.createCommand(801, "Favorites"), BaseScreenFactory.createCommand(801, "Contacts"), BaseScreenFactory.preferencesCommand, BaseScreenFactory.helpCommand, BaseScreenFactory.aboutCommand, BaseScreenFactory.exitCommand};
                bar1.setItems(itemType, 0);
                bar2.setItems(itemType, 0);
                int mode = data.getInt(ScreenConstants.TRAVEL_MODE);
                this.titleField = BaseScreenFactory.uiFactory.createHit(new StringBuffer().append(RouteOptions.modeName((byte) mode)).append(" Route (Change)").toString(), -1);
                this.titleField.setItems(new CommandEntry[]{BaseScreenFactory.uiFactory.createLabel(606, "CHANGE", 0)}, 1);
                root.addItem(this.titleField);
                root.setItems(new CommandEntry[]{BaseScreenFactory.backCommand}, 2);
                root.setItems(new CommandEntry[]{BaseScreenFactory.createCommand(601, "GET")}, 1);
                root.setItems(new CommandEntry[]{BaseScreenFactory.preferencesCommand, BaseScreenFactory.helpCommand, BaseScreenFactory.aboutCommand, BaseScreenFactory.exitCommand}, 0);
                root.setSelectedIndex(1);
            }
                break;
            case 301:
                content = buildRouteDetails(args);
                break;
            default:
                break;
        }
        content.setModel(this);
        return content;
    }

    /**
     * Clears both editors whatever the state, so screen 300 must already have been built.
     */
    protected final void onProgress(int state) {
        startField.clear();
        endField.clear();
    }

    public final void closeDisplay() {
        if (startField != null) {
            startField.close();
        }
        if (endField != null) {
            endField.close();
        }
        super.closeDisplay();
    }

    /**
     * Returning true lets the event continue and false keeps the form open. Only events whose
     * value is 1 are examined; every other value passes straight through.
     */
    protected final boolean acceptEvent(ActionEvent event, AttributeMap outData) {
        int actionId = event.action;
        if (event.value != 1) {
            return true;
        }
        switch (actionId) {
            case 601: {
                ItemState start = startField.getAddress();
                ItemState dest = endField.getAddress();
                startField.pendingEvent = event;
                endField.pendingEvent = event;
                // Start is checked first, so only one error shows at a time. An unresolved Current
                // Location asks for a fix, which repeats the command.
                if (start == null && CurrentLocation.enabled && CurrentLocation.currentLocationLabel.equals(startField.getText())) {
                    startField.submit(null);
                    return false;
                }
                if (start == null) {
                    startField.showStatus("Which locatin? [Start]");
                    return false;
                }
                if (dest == null) {
                    endField.showStatus("Which locatin? [End]");
                    return false;
                }
                outData.put(ScreenConstants.START_LOCATION, start);
                outData.put(ScreenConstants.END_LOCATION, dest);
            }
            break;
            case 602:
                AddressEditor.swapWith(startField, endField);
                return false;
            case 604: {
                // The row index is zero-based and the step is one-based: row 0, the Starting at
                // row, is sent as step 1.
                LocationDetailScreen menu = detailsMenu;
                int selIndex = menu.menu.getSelectedRow();
                outData.putInt(ScreenConstants.SELECTED_STEP, selIndex + 1);
            }
        }
        return true;
    }

    /**
     * Uses the linked entry's subtitle, plus any error text and message after a break. Without a
     * link, it uses the current-location label for a valid fix, or else the owner's name and
     * street line joined by a break: name A and street B give A<br>B. Returns an empty string when
     * none of these are present.
     */
    private static String describeLocation(ItemState state) {
        String str = "";
        if (state.linked != null) {
            str = new StringBuffer().append(str).append(state.linked.subtitle).toString();
            ErrorRecord errorInfo;
            if ((errorInfo = state.linked.image) != null) {
                str = new StringBuffer().append(str).append("<br>").append(errorInfo.getDisplayText()).append(". ").append(errorInfo.message).toString();
            }
        } else {
            if (CurrentLocation.isLocationValid(state)) {
                return CurrentLocation.currentLocationLabel;
            }
            ErrorRecord decodedPoi;
            if ((decodedPoi = state.owner) != null) {
                String name;
                if ((name = decodedPoi.getDisplayText()) != null && name.length() > 0) {
                    str = new StringBuffer().append(str).append(name).toString();
                }
                String details;
                if ((details = PoiUtil.formatStreetLine(decodedPoi)) != null && details.length() > 0) {
                    if (str.length() > 0) {
                        str = new StringBuffer().append(str).append("<br>").toString();
                    }
                    str = new StringBuffer().append(str).append(details).toString();
                }
            }
        }
        return str;
    }

    /**
     * Draws shapeCount + 1 rows: a start row, one turn row per inner index, and an arrival row.
     * With 3 shapes, rows 1 and 2 describe the turns using shapes 0 and 1, and 1 and 2, and row 3
     * is the arrival. The last step also fills the screen header with the destination.
     */
    private Screen buildRouteDetails(AttributeMap args) {
        LocationDetailScreen menu = new LocationDetailScreen(0, BaseScreenFactory.uiFactory);
        PlaceRenderer renderer = new PlaceRenderer(BaseScreenFactory.uiFactory);
        menu.menu.rowListener = renderer;
        detailsMenu = menu;
        MapLayerData route;
        if ((route = (MapLayerData) args.get(ScreenConstants.ROUTE)) != null) {
            for (int i = 0; i <= route.getShapeCount(); i++) {
                String label = new StringBuffer().append("<bold>").append(i + 1).append(". ").append("</bold>").toString();
                RouteHost icon = null;

                if (i != 0 && i != route.getShapeCount()) {
                    RouteShape before = route.getShape(i - 1);
                    RouteShape artery = route.getShape(i);
                    String stopInfo = "";
                    if (artery.getPoint(0) != null && artery.getPoint(0).getName() != null) {
                        stopInfo = new StringBuffer().append("<br>").append(artery.getPoint(0).getName()).append("</br>").toString();
                    }
                    // The instruction is built from the previous shape's roadClass and the first
                    // point name of the current shape.
                    label = TurnInstructionFormatter.formatInstruction(i + 1, before.roadClass, stopInfo, true);
                    try {
                        int[] mapping = RouteChangeForm.iconCodes[before.roadClass];
                        icon = FontFactory.create(mapping[0], mapping[1]);
                    } catch (Exception e) {
                    }
                } else if (i == 0) {
                    label = new StringBuffer().append(label).append("<bold>Starting at: ").append("</bold>").toString();
                    ItemState start = (ItemState) args.get(ScreenConstants.START_LOCATION);
                    if (start != null) {
                        label = new StringBuffer().append(label).append("<br>").append(describeLocation(start)).toString();
                    }
                    icon = FontFactory.create(0x6f, 0);
                } else if (i == route.getShapeCount()) {
                    label = new StringBuffer().append(label).append("<bold>Arriving at: ").append("</bold>").toString();
                    ItemState end = (ItemState) args.get(ScreenConstants.END_LOCATION);
                    if (end != null) {
                        label = new StringBuffer().append(label).append("<br>").append(describeLocation(end)).toString();
                        LocationDetailScreen details = detailsMenu;
                        String subtitle = null;
                        String caption;
                        // The caption falls back from the linked subtitle to the display text,
                        // then to location with provider, then to error code with subcode. The
                        // subtitle falls back to the end label and is hidden when empty.
                        if (end.linked != null) {
                            caption = end.linked.subtitle;
                            subtitle = end.linked.subtitle;
                        } else if ((caption = end.owner.getDisplayText()) == null || caption.length() == 0) {
                            if (end.owner.location != null && end.owner.location.length() > 0) {
                                caption = new StringBuffer().append(end.owner.location).append(", ").append(end.owner.provider).toString();
                            } else {
                                caption = new StringBuffer().append(end.owner.errorCode).append(", ").append(end.owner.errorSubcode).toString();
                            }
                        }
                        if (subtitle == null) {
                            subtitle = end.label;
                        }
                        LocationDetailScreen head = details;
                        head.titleLabel.setText(caption);
                        head.subtitleLabel.setText(subtitle);
                        if ((subtitle != null) && (subtitle.length() > 0)) {
                            head.subtitleLabel.setVisible(true);
                        } else {
                            head.subtitleLabel.setVisible(false);
                        }
                        head.refresh();
                        // A CALL command, -203, is added only when the destination has a phone
                        // number.
                        if (PoiUtil.getPhoneNumber(end) != null) {
                            ((Screen) detailsMenu).getBodyContainer().getItem(0).setItems(new CommandEntry[]{BaseScreenFactory.createCommand(-203, "CALL")}, 1);
                        }
                    }
                    icon = FontFactory.create(0x70, 0);
                }

                detailsMenu.draw(icon, label);
            }
        }

        Object summary;
        // The summary is shown only when it is a String; otherwise that line is empty.
        String time = (summary = args.get(ScreenConstants.ROUTE_SUMMARY)) != null && summary instanceof String ? (String) summary : "";
        long durationMs = route.getDuration(false, 0);
        int hours = 0;
        int minutes = 0;
        int totalSeconds;
        // any non-zero duration is shown as at least one minute
        if ((totalSeconds = (int) (durationMs / 1000L)) > 0) {
            minutes = 1;
        }
        String duration;
        // For 3900 s: 65 minutes becomes hours 1 and minutes 5, giving 01h :  05m. For 45 s: not
        // yet a minute, so the minimum of 1 applies and gives : 01m. Above 24 hours the hours get
        // no leading zero, so 90000 s gives 25h : 00m.
        if (totalSeconds >= 60) {
            if ((minutes = totalSeconds / 60) >= 60) {
                hours = minutes / 60;
                minutes = Math.max(0, minutes - (hours * 60));
            }
            if (hours > 24) {
                duration = new StringBuffer().append(hours).append("h :").append(minutes < 10 ? " 0" : "").append(minutes).append("m").toString();
            } else if (hours > 0) {
                duration = new StringBuffer().append("").append(hours < 10 ? "0" : "").append(hours).append("h : ").append(minutes < 10 ? " 0" : "").append(minutes).append("m").toString();
            } else {
                duration = new StringBuffer().append(":").append(minutes < 10 ? " 0" : "").append(minutes).append("m").toString();
            }
        } else if (hours > 0) {
            duration = new StringBuffer().append("").append(hours < 10 ? "0" : "").append(hours).append("h : ").append(minutes < 10 ? " 0" : "").append(minutes).append("m").toString();
        } else {
            duration = new StringBuffer().append(":").append(minutes < 10 ? " 0" : "").append(minutes).append("m").toString();
        }

        // The two header lines are the summary text and the formatted duration.
        detailsMenu.setAddressLines(new String[]{time, duration});
        ((Screen) detailsMenu).getBodyContainer().setItems(new CommandEntry[]{BaseScreenFactory.backCommand}, 2);
        ((Screen) detailsMenu).getBodyContainer().setItems(new CommandEntry[]{BaseScreenFactory.createCommand(604, "SELECT")}, 1);
        ((Screen) detailsMenu).getBodyContainer().setItems(new CommandEntry[]{BaseScreenFactory.createCommand(603, "Map"), BaseScreenFactory.createCommand(608, "Reverse Trip"), BaseScreenFactory.createCommand(605, "Edit Locations"), BaseScreenFactory.helpCommand, BaseScreenFactory.aboutCommand}, 0);
        return detailsMenu;
    }
}
