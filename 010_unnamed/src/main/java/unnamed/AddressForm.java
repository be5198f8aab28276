package unnamed;

/**
 * The street and intersection entry form: a list screen of street, city, state and zip fields.
 */
public class AddressForm extends ListScreen {
}
