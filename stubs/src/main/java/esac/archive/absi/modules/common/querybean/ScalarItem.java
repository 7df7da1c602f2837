/* Stand-in for the archive framework: part of the query model (QueryBean). */
package esac.archive.absi.modules.common.querybean;

/**
 * An operand with one value per row: an attribute or a literal.
 */
public interface ScalarItem extends SelectionItem {
}
