package unnamed;

/**
 * A node of packed numbers, made by AbstractFactory.createPackedNode.
 */
public interface PackedNode {
}
