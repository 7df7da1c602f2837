/* Stand-in for the archive framework: part of the query model (QueryBean). */
package esac.archive.absi.modules.common.querybean;

import java.io.Serializable;

/**
 * Something a query selects: an entity, an attribute or a function.
 */
public interface SelectionItem extends Serializable {
}
