/*
 * Entity subclass that adds only a public int value.
 */
package unnamed;

public final class Tally extends Entity {
    public int value;
}
