/*
 * Builds the screens for picking addresses, listing favorites, editing Home, Work or a named
 * favorite, and showing a place's details, each chosen by an integer action code. It also reads
 * user input back into an AttributeMap when an event arrives. buildScreen fills the fields
 * titleField, phoneField and addressEditor while it builds a form. acceptEvent, onProgress and
 * closeDisplay later read those fields, so they act on whichever form was built most recently.
 * Detail screens store the shown place in PlaceStore so that the event handler can hand it on.
 */
package unnamed;

import java.util.Vector;

public final class FavoritesScreen extends BaseScreenFactory {
   private AddressField titleField;
   private AddressField phoneField;
   private AddressEditor addressEditor;
   /**
    * These two text styles are applied to the label and the value of every LabelItem in the
    * favorites list (action 801).
    */
   private TextLayoutSource labelStyle = uiFactory.getSegment(5);
   private TextLayoutSource valueStyle = uiFactory.getSegment(1);

   /**
    * Any action outside 800–808 leaves screen null, so the final setModel call throws a
    * NullPointerException. acceptEvent later branches on the same codes, read back through the
    * screen's getState().
    */
   public final View buildScreen(int action, AttributeMap attributes) {
      Screen screen = null;
      switch(action) {
      case 800: {
         screen = createImageScreen(82, action);
         ItemContainer container1, form = screen.getBodyContainer();
         container1 = uiFactory.getBounds(0);
         // ADDRESS_LIST must be a non-null Vector of ItemState. Items are added in Vector order,
         // so a selected index maps straight back to a list position.
         Vector addresses = (Vector)attributes.get(ScreenConstants.ADDRESS_LIST);
         for(int i = 0; i < addresses.size(); i++) {
            ItemState address = (ItemState)addresses.elementAt(i);
            Item item = uiFactory.createToggle(PoiUtil.getAddressText(address, true), false, 0);
            // Each toggle gets three command groups keyed 2, 1 and 0: back, SELECT with code 401,
            // then home and exit.
            item.setItems(new CommandEntry[] {backCommand}, 2);
            item.setItems(new CommandEntry[] { uiFactory.createLabel(401, "SELECT", 0)
            }, 1);
            item.setItems(new CommandEntry[] { homeCommand, exitCommand }, 0);
            container1.addItem(item);
         }

         form.addItem((Item) container1);
         break;
      }
      case 801: {
         screen = createImageScreen(71, action);
         ItemContainer container = screen.getBodyContainer();
         attributes.remove(ScreenConstants.PENDING_FAVORITE);
         int ordinal = 0;

         // The add menu is item 0 of the body, and the places container added below it becomes
         // item 1.
         Item list = createChoiceMenu("Add a Favorite");
         list.setItems(new CommandEntry[] {backCommand}, 2);
         list.setItems(new CommandEntry[] { uiFactory.createLabel(420, "ADD", 0)
         }, 1);
         list.setItems(new CommandEntry[] { homeCommand, exitCommand }, 0);
         container.addItem(list);

         ItemContainer out;
         out = uiFactory.getBounds(0);
         out.setVisibleFlag(false);
         // Home and Work are always the first two entries, each with its own SELECT/Edit codes
         // (425/427 and 426/428). Saved favorites follow and share the codes 402, 422 and 421.
         ItemState address = PlaceStore.getHomePlace();
         LabelItem add;
         add = new LabelItem("Home", address, labelStyle, valueStyle, 0, uiFactory);
         add.setItems(new CommandEntry[] {backCommand}, 2);
         add.setItems(new CommandEntry[] { uiFactory.createLabel(425, "SELECT", 0)
         }, 1);
         add.setItems(new CommandEntry[] {
          uiFactory.createLabel(427, "Edit", 0), homeCommand, exitCommand
         }, 0);
         out.addItem(add);
         ItemState work = PlaceStore.getCurrentPlace();
         add = new LabelItem("Work", work, labelStyle, valueStyle, 0, uiFactory);
         add.setItems(new CommandEntry[] {backCommand}, 2);
         add.setItems(new CommandEntry[] {
          uiFactory.createLabel(426, "SELECT", 0)
         }, 1);
         add.setItems(new CommandEntry[] {
          uiFactory.createLabel(428, "Edit", 0), homeCommand, exitCommand
         }, 0);
         out.addItem(add);
         Vector places = (Vector)attributes.get(ScreenConstants.FAVORITE_LIST);
         for(int i = 0; i < places.size(); i++) {
            ItemState place = (ItemState)places.elementAt(i);
            add = new LabelItem(null, place, labelStyle, valueStyle,
             0, uiFactory);
            add.setItems(new CommandEntry[] {backCommand}, 2);
            add.setItems(new CommandEntry[] { uiFactory.createLabel(402, "SELECT", 0)
             }, 1);
            add.setItems(new CommandEntry[] {
             uiFactory.createLabel(422, "Edit", 0),
             uiFactory.createLabel(421, "Delete", 0), homeCommand, exitCommand
            }, 0);
            out.addItem(add);
         }

         container.addItem((Item) out);

         // Index 1 is the places container, so focus starts on the places rather than on the add
         // menu.
         container.setSelectedIndex(1);
         break;
      }
      case 802:
      case 803: {
         ItemState address1;
         boolean optional = true;
         int title;
         Object key;
         // Action 802 edits Home with Ok code 414, and 803 edits Work with 416. Both pass
         // optional=true, which turns on the editor's autoLocate.
         if(action == 802) {
            key = ScreenConstants.HOME_ADDRESS;
            title = 414;
            screen = createImageScreen(70, action);
         } else {
            key = ScreenConstants.WORK_ADDRESS;
            title = 416;
            screen = createImageScreen(78, action);
         }

         // The stored address may be null. buildAddressForm then gives the editor no address and
         // leaves the phone field blank.
         address1 = (ItemState)attributes.get(key);

         buildAddressForm(screen.getBodyContainer(), address1, title, "Address",
                          optional);
         break;
      }
      case 804: {
         screen = createImageScreen(71, action);
         ItemContainer form1 = screen.getBodyContainer();
         // NEW_FAVORITE may be absent, in which case the title field starts empty. The title field
         // accepts up to 50 characters.
         ItemState address2 = (ItemState)attributes.get(ScreenConstants.NEW_FAVORITE);
         String text2 = "";
         if(address2 != null) {
            String label = null;
            text2 = address2.title;
         }
         titleField = uiFactory.createText("Name/Title", text2, 50, 2097152,
          "", -1);
         CommandEntry commands[] = {
          abcCommand, abcLowerCommand, abcUpperCommand, numbersCommand, clearCommand, homeCommand, exitCommand, helpCommand
         };
         titleField.setItems(commands, 0);
         form1.addItem(titleField);
         // A new favorite uses Ok code 418 with autoLocate on. Editing a favorite (action 805)
         // uses 423 with autoLocate off.
         buildAddressForm(form1, address2, 418, "Address",  true);
         break;
      }
      case 805: {
         screen = createImageScreen(71, action);
         ItemContainer form2 = screen.getBodyContainer();
         ItemState address3 = (ItemState)attributes.get(ScreenConstants.EDITED_FAVORITE);
         String text3 = "";
         if(address3 != null) {
            String label = null;
            text3 = address3.title;
         }
         titleField = uiFactory.createText("Name/Title", text3, 50, 2097152,
          "", -1);
         CommandEntry commands1[] = {
          abcCommand, abcLowerCommand, abcUpperCommand, numbersCommand, clearCommand, homeCommand, exitCommand, helpCommand
         };
         titleField.setItems(commands1, 0);
         screen.getBodyContainer().addItem(titleField);
         buildAddressForm(form2, address3, 423, "Address",  false);
         break;
      }
      case 806:
         // No group name is given here, so the heading comes from the place itself or falls back
         // to "Favorite".
         screen = createFavoriteForm(null,
                                     (ItemState)attributes.get(ScreenConstants.SELECTED_ADDRESS),
                                     action);
         break;
      case 807:
      case 808: {
         String name = null;
         Object key;
         // Action 807 shows Home under the heading "Home", and 808 shows Work under "Work".
         if(action == 807) {
            key = ScreenConstants.HOME_ADDRESS;
            name = "Home";
         } else {
            key = ScreenConstants.WORK_ADDRESS;
            name = "Work";
         }
         screen = createFavoriteForm(name,
                                     (ItemState)attributes.get(key), action);
      }
      }
      screen.setModel(this);
      return screen;
   }

   /**
    * place must be non-null, since place.linked is read directly. Storing it in
    * PlaceStore.selected before the panel is built lets acceptEvent hand the same place on for
    * actions 806–808.
    */
   private static Screen createFavoriteForm(String groupName,
                                            ItemState place,
                                            int action) {
      PlaceStore.getInstance().selected = place;
      DirectionsPanel panel = new DirectionsPanel(806, true, uiFactory);
      String heading = groupName;
      // The heading falls back in order: group name, the place's name, then "Favorite".
      if(heading == null) {
         heading = PoiUtil.getNameText(place);
      }
      if(heading == null) {
         heading = "Favorite";
      }

      int start = -1;
      Object pairs = null;
      // The linked record supplies the start value (its priority) and three optional properties.
      // Without a linked record, start stays -1, the two texts stay null and addLine stays false.
      if(place.linked != null) {
         start = place.linked.priority;
      }

      String directions = null;
      String description = null;
      boolean addLine = false;
      if(place.linked != null) {
         directions = (String)place.linked.getProperty("paymentMethods");
         description = (String)place.linked.getProperty("generalInfo");
         Boolean flag = (Boolean)place.linked.getProperty("isAdvertised");
         if(flag != null) {
            addLine = flag.booleanValue();
         }
      }

      panel.update(heading, start,
                   PoiUtil.getRegionName(place),
                   PoiUtil.getFormattedAddress(place),
                   PoiUtil.getPhoneNumber(place),
                   PoiUtil.getOpenHours(place.linked),
                   directions, description,
                   addLine);
      ItemContainer list = panel.getSecondaryLayer();
      list.setItems(new CommandEntry[] {backCommand}, 2);
      // The Edit command's code depends on the action: 806 gives 429, 807 gives 430, and anything
      // else, in practice 808, keeps 431.
      int action2 = 431;
      if(action == 806) {
         action2 = 429;
      } else if(action == 807) {
         action2 = 430;
      }

      list.setItems(new CommandEntry[] { uiFactory.createLabel(action2, "Edit", 0), homeCommand, helpCommand }, 0);

      return panel;
   }

   /**
    * Each call replaces addressEditor and phoneField with new objects, so later reads see only the
    * latest form. The Ok command carries the caller's action code, which comes back as
    * event.action in acceptEvent (414, 416, 418 or 423).
    */
   private void buildAddressForm(ItemContainer form, ItemState address,
                                 int action, String prompt, boolean optional) {
      addressEditor = new AddressEditor(display, uiFactory);
      addressEditor.showChooseLocation = false;
      addressEditor.fullAddress = true;
      addressEditor.autoLocate = optional;
      CommandEntry commands[] = {
       abcCommand, abcLowerCommand, abcUpperCommand, numbersCommand, clearCommand, homeCommand, exitCommand, helpCommand
      };
      addressEditor.build(this, form, prompt, address).setItems(commands, 0);
      String phone = "";
      // The phone field is prefilled from the address's label and limited to 10 characters.
      if(address != null && address.label != null) {
         phone = address.label;
      }
      phoneField = uiFactory.createText("Phone", phone, 10, 2,
       "", -1);
      form.addItem(phoneField);
      form.insertItem(backCommand, 2);
      form.setItems(new CommandEntry[] {
       createCommand(action, "Ok")
      }, 1);
      commands = new CommandEntry[] {
       clearCommand, homeCommand, exitCommand, helpCommand
      };
      form.setItems(commands, 0);
   }

   /**
    * The Home and Work forms (802 and 803) create no title field, so only other codes clear it.
    * addressEditor and phoneField must already hold a built form, or the calls below throw a
    * NullPointerException.
    */
   protected final void onProgress(int eventCode) {
      if(eventCode != 802 && eventCode != 803) {
         titleField.setCity("");
      }
      addressEditor.clear();
      phoneField.setCity("");
   }

   /**
    * The null check lets this be called before any address form has been built.
    */
   public final void closeDisplay() {
      if(addressEditor != null) {
         addressEditor.close();
      }
   }

   /**
    * Returns false only when the address editor yields no address. In that case the event is
    * stored on the editor and submit(null) is called before returning. Every other path returns
    * true.
    */
   protected final boolean acceptEvent(ActionEvent event,
                                       AttributeMap data) {
      Screen source = (Screen)event.sender;
      int action = source.getState();
      if(action == 800) {
         Item item = source.getBodyContainer().getCurrent();
         if(item instanceof EventListener) {
            int index = ((EventListener)item).getSelectedIndex();
            data.put(ScreenConstants.SELECTED_INDEX, index);
         }
      } else if(action == 801) {
         Item item = source.getBodyContainer().getCurrent();
         if(item instanceof EventListener) {
            // The current item here is the places container, where Home and Work take indices 0
            // and 1. Subtracting 2 turns a saved favorite's position into its index in
            // FAVORITE_LIST. For example, the third favorite at index 4 becomes 2, while Home and
            // Work become -2 and -1.
            int index = ((EventListener)item).getSelectedIndex() - 2;
            data.put(ScreenConstants.SELECTED_INDEX, index);
         }
      } else if(action >= 806 && action <= 808) {
         // CALL on a place's details dials the place createFavoriteForm recorded.
         data.put(ScreenConstants.PLACE, PlaceStore.getInstance().selected);
      } else if(action == 804 || action == 805 || action == 802 ||
                action == 803) {
         // Only the four Ok codes copy form data. Any other event action on these forms adds
         // nothing to data and still returns true.
         switch(event.action) {
         case 414:
         case 416:
         case 418:
         case 423: {
            // Home and Work have no name field, so FAVORITE_NAME is set only for favorites
            // (actions 804 and 805).
            if(action != 802 && action != 803) {
               String loc = titleField.getCity();
               data.put(ScreenConstants.FAVORITE_NAME, loc);
            }

            ItemState address = addressEditor.getAddress();
            addressEditor.pendingEvent = event;
            if(address == null) {
               addressEditor.submit(null);
               return false;
            }

            data.put(ScreenConstants.SELECTED_ADDRESS, address);

            String state2 = phoneField.getCity();
            data.put(ScreenConstants.PHONE_NUMBER, state2);

            break;
         }
         }
      }

      return true;
   }

   /**
    * Builds one row: an unfocusable spacer with maximum height, a "+" icon sized to
    * Config.defaults.iconColor in both dimensions, and the given text. buildScreen uses it as the
    * "Add a Favorite" entry at the top of the favorites list.
    */
   public final ItemContainer createChoiceMenu(String text) {
      ItemContainer out = uiFactory.getCache(0);
      Item spacer = uiFactory.getCache(0);
      spacer.setHeight(Integer.MAX_VALUE);
      spacer.setFocusable(false);
      out.setListener(uiFactory.getPalette(1));
      out.addItem(spacer);
      Item icon = uiFactory.createHit("+", 0);
      icon.setFontStyle(uiFactory.getSegment(7));
      icon.setBounds(0, 1, 0, 0);
      icon.setSize(Config.defaults.iconColor, Config.defaults.iconColor);
      icon.setFocusable(false);
      out.addItem(icon);
      ScrollingText label = uiFactory.createHit(text, 0);
      label.setBounds(0, 8, 0, 0);
      out.addItem(label);
      out.setBounds(0, 0, 3, 2);
      return out;
   }
}
