/*
 * Completes address fields as the user types. applyText records each field by its id, 100 to 105,
 * and commitKey looks up the typed text of one field in PlaceStore and writes the rest of the
 * match into that field and, for ids 100 and 101, into the following fields. When no match is
 * found or the text is empty, every registered field is cleared. Every path of commitKey returns
 * false.
 */
package unnamed;

public final class TextCompletion extends AddressInputHandler {

	private AddressField query;
	private AddressField locality;
	private AddressField state;
	private AddressField postcode;
	private AddressField one;
	private AddressField two;
	private boolean modeSwitched;

	protected final boolean commitKey(int keyType, String content) {
		switch( keyType ) {
			case 100:
				// a trailing space switches the input mode of the first field
				if( !this.modeSwitched && this.query != null
						&& this.query.getZip() == 2
						&& content.length() >= 1
						&& content.charAt(content.length() - 1) == 32) {
					this.query.setZip(1048576);
					this.query.setType(2);
					this.modeSwitched = true;
				}
				// Typing a numeric text after the switch restores mode 2, so the switch can happen
				// again after the next trailing space.
				if( this.modeSwitched && AddressInputHandler.isNumeric(content) ) {
					this.modeSwitched = false;
					this.query.setZip(2);
				}
				// The query completes other fields only while locality, state and postcode are all
				// empty; as soon as one holds text, all fields are cleared.
				if( content.length() != 0 && isFieldEmpty(this.locality)
						&& isFieldEmpty(this.state) && isFieldEmpty(this.postcode) ) {
					ItemState place = PlaceStore.getInstance().findPlaceByLabel(content);
					if( place != null ) {
						ErrorRecord record = PoiUtil.toRecord(place);
						// Cuts off the typed prefix: typing Ma with display text Main St leaves in
						// St. The display text must be at least as long as the typed text.
						String text = record.getDisplayText().substring(content.length());
						this.query.setStreet(text);
						this.locality.setStreet(record.provider);
						this.state.setStreet(record.source);
						this.postcode.setStreet(record.message);

						return false;
					} else {
						clearFields();
					}
				} else {
					clearFields();

					return false;
				}

				break;
			case 101:
				if( content.length() != 0 && isFieldEmpty(this.state)
						&& isFieldEmpty(this.postcode) ) {
					ItemState place = PlaceStore.getInstance().findPlaceByTitle(content);
					if( place != null ) {
						ErrorRecord record = PoiUtil.toRecord(place);
						String text = record.provider.substring(content.length());
						this.locality.setStreet(text);
						this.state.setStreet(record.source);

						return false;
					} else {
						clearFields();
					}
				} else {
					clearFields();

					return false;
				}

				break;

			case 102:
				if( content.length() != 0 ) {
					String match = null;
					match = PlaceStore.getInstance().findByState(content);
					// The match must be strictly longer than the typed text: typing CA with match
					// CA leaves nothing to add, so the fields are cleared.
					if( match != null && match.length() > content.length() ) {
						String text = match.substring(content.length());
						this.state.setStreet(text);
					} else {
						clearFields();

						return false;
					}
				} else {
					clearFields();

					return false;
				}

				break;
			case 103:
				if( content.length() != 0 ) {
					String match = null;
					match = PlaceStore.getInstance().findByZip(content);
					if( match != null && match.length() > content.length() ) {
						String text = match.substring(content.length());
						this.postcode.setStreet(text);
					} else {
						clearFields();

						return false;
					}
				} else {
					clearFields();

					return false;
				}

				break;
			case 104:
			case 105:
				if( content.length() != 0 ) {
					String match = null;
					match = PlaceStore.getInstance().findAlias(content);
					if( match != null ) {
						// Ids 104 and 105 share this lookup and differ only in the field that gets
						// the suffix.
						String suffix = match.substring(content.length());
						if( 104 == keyType ) {
							this.one.setStreet(suffix);
						} else {
							this.two.setStreet(suffix);
						}
					} else {
						clearFields();

						return false;
					}
				} else {
					clearFields();

					return false;
				}
				break;
			default:
				return false;
		}

		return false;
	}

	protected final void applyText(AddressField field) {
		// A field with an id outside 100 to 105 is not recorded.
		switch( field.getId() ) {
			case 100:
				this.query = field;
				break;
			case 101:
				this.locality = field;
				break;
			case 102:
				this.state = field;
				break;
			case 103:
				this.postcode = field;
				break;
			case 104:
				this.one = field;
				break;
			case 105:
				this.two = field;
		}

	}

	private static boolean isFieldEmpty(AddressField field) {
		// A field that was never registered counts as empty, as does a null or empty city text.
		if( field == null ) {
			return true;
		}

		String s = field.getCity();
		if( s == null || s.length() <= 0 ) {
			return true;
		} else {
			return false;
		}
	}

	private void clearFields() {
		if( this.query != null ) {
			this.query.setStreet(null);
		}

		if( this.locality != null ) {
			this.locality.setStreet(null);
		}

		if( this.state != null ) {
			this.state.setStreet(null);
		}

		if( this.postcode != null ) {
			this.postcode.setStreet(null);
		}

		if( this.one != null ) {
			this.one.setStreet(null);
		}

		if( this.two != null ) {
			this.two.setStreet(null);
		}

	}

	protected final void onClear() {
		clearFields();
	}

	protected final boolean onBack() {
		boolean flag = false;
		// Each call is put before the || so that every field's appendPending runs even after one
		// returns true.
		flag = AddressInputHandler.appendPending(this.query);
		flag = AddressInputHandler.appendPending(this.locality) || flag;
		flag = AddressInputHandler.appendPending(this.state) || flag;
		flag = AddressInputHandler.appendPending(this.postcode) || flag;
		flag = AddressInputHandler.appendPending(this.one) || flag;
		flag = AddressInputHandler.appendPending(this.two) || flag;

		return flag;
	}

}
