/* Stand-in for the archive framework: part of the query model (QueryBean). */
package esac.archive.absi.modules.common.querybean;

import java.io.Serializable;

/**
 * A search condition.
 */
public interface Condition extends Serializable {
}
