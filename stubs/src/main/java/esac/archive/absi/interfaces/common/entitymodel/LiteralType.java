/* Stand-in for the archive framework: the literal types of the data model's attributes. */
package esac.archive.absi.interfaces.common.entitymodel;

/**
 * Type of the values an attribute or a literal holds.
 */
public enum LiteralType {
	STRING, INTEGER, LONG, DOUBLE, BOOLEAN, DATE, BINARY
}
