package unnamed;

public final class TextSetCommand extends NodeObject {
	
	public TextSetCommand(ScriptEngine heightVar) {
		super(heightVar);
	}

	public final Function evaluate(CommandCall ek1) throws CommandException {
		
		// With no arguments the current text is returned. Without an assignment or a word, the key
		// code leaves everything unchanged.
		if (ek1.hasArguments()) {
			Function wn1 = ScriptEngine.parseOperand(ek1);
			if (wn1 instanceof KeyCode) {
				KeyCode m1 = (KeyCode)wn1;
				if (m1.isAssignment()) {
					
					//set the new ListView's text
					Function wn2 = ScriptEngine.parseValue(ek1);
					// A delegator is unwrapped once, and the value must be a StringValue.
					if (wn2 instanceof DelegatingCommand)
						wn2 = ((DelegatingCommand)wn2).wrapped;			
	
					String newText = ((StringValue)wn2).text;
					
					//set as the page's ListView text
					page.displayText = newText;
					
					//get the assigned ListView
					ListView lv = (ListView)page.focusTarget;
					if (lv != null) {
						if (lv instanceof WrappedText)
							((WrappedText)lv).text = newText;
						
						else if (lv instanceof InputItem)
							((InputItem)lv).setText(newText);
						
						else if (lv instanceof ChoiceItem)
							((ChoiceItem)lv).setText(newText);
						
					}
				} else if (m1.isWord()) { //nested Variable
					// A word is pushed back and evaluated on the current text as a string.
					ek1.push(new Character(m1.value));
					return new StringValue(page.displayText).evaluate(ek1);
				}
			} else throw new CommandException(ek1.position);
		} else return new StringValue(page.displayText);

		return this;
	}
	
	/**
	 * gets the displayed text of the page
	 * 
	 * @return displayed text
	 */
	public final String getText() {
		return page.displayText;
	}
	
	public final Object describe() {
		return getText();
	}
}
