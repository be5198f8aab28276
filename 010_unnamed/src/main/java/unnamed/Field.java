package unnamed;

/**
 * A row of a list screen that can be highlighted.
 */
public class Field extends Component {
}
