package unnamed;

public final class TextSetCommand extends NodeObject {
	
	public TextSetCommand(ScriptEngine node) {
		super(node);
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		
		// With no arguments the current text is returned. Without an assignment or a word, the token
		// leaves everything unchanged.
		if (execution.hasArguments()) {
			Function operand = ScriptEngine.parseOperand(execution);
			if (operand instanceof Token) {
				Token token = (Token)operand;
				if (token.isAssignment()) {
					
					//set the new ListView's text
					Function value = ScriptEngine.parseValue(execution);
					// A delegator is unwrapped once, and the value must be a StringValue.
					if (value instanceof DelegatingCommand)
						value = ((DelegatingCommand)value).wrapped;			
	
					String newText = ((StringValue)value).text;
					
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
				} else if (token.isWord()) { //nested Variable
					// A word is pushed back and evaluated on the current text as a string.
					execution.push(new Character(token.value));
					return new StringValue(page.displayText).evaluate(execution);
				}
			} else throw new CommandException(execution.position);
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
