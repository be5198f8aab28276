package unnamed;

/**
 * Builds instruction text marked up with <bold> tags.
 */
public final class TurnInstructionFormatter {
	/**
	 * Generates text string of a turn-by-turn instruction according to specific turn, road name and index of
	 * the instruction number. The instruction text includes the action description with road name.
	 *
	 * @param index Instruction number.
	 * @param segType Integer value as the type code indicating turn action or road entrance/exit.
	 * @param name Road name in the instruction.
	 * @param indexOnly whether the instruction starts with the instruction number.
	 * @return the instruction text.
	 */
	public static String formatInstruction(int index, int segType, String name, boolean indexOnly) {
		// With indexOnly set, index 3 gives the prefix "<bold>3. </bold>". Otherwise the prefix is
		// empty.
		String number = indexOnly ? "<bold>"+index+". </bold>":"";
		String instruction = number;
		switch (segType)

		{
			case 0:
				// The name is appended as is, so a null name prints as "null".
				instruction+="<bold>Continue</bold> on "+name;
				break;

			case 1:
				instruction+="Turn <bold>Slight Right</bold> at "+name;
				break;
			case 2:
				instruction+="Turn <bold>Right</bold> at "+name;
				break;
			case 3:
				instruction+="Turn <bold>Hard Right</bold> at "+name;
				break;
			case 4:
				instruction+="Make a <bold>U-turn</bold> at "+name;
				break;

			case 5:
				instruction+="Turn <bold>Hard Left</bold> at "+name;
				break;
			case 6:
				instruction+="Turn <bold>Left</bold> at "+name;
				break;
			case 7:
				instruction+="Turn <bold>Slight Left</bold> at "+name;
				break;

            // Several codes share one text. Codes 12, 13 and 21 all produce the same Exit wording.
            case 10:
            case 11:
            case 14:
            case 15:
            case 16:
				instruction+="<bold>Merge</bold> onto "+name;
				break;
            case 12:
            case 13:
				instruction+="<bold>Exit</bold> onto "+name;
				break;
            case 20:

            	instruction+="<bold>Enter</bold> onto "+name;
			break;

            case 21:
				instruction+="<bold>Exit</bold> onto "+name;
				break;
            case 26:
				instruction+="Keep <bold>Left</bold> at "+name;
			break;

            case 27:
				instruction+="Keep <bold>Right</bold> at "+name;
			break;
            // An unknown segType returns only the number prefix, with no action and no road name.
            default:
            	;
		}

		return instruction;
	}
}
