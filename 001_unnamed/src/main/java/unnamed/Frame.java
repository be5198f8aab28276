/*
 * Declares Frame as an Item subtype with no members of its own.
 */
package unnamed;

public interface Frame extends Item
{	  
}
