/* Stand-in for the archive framework: part of the query model's geometry. */
package esac.archive.absi.modules.common.querybean.geometry;

import java.io.Serializable;

/**
 * A region of the sky.
 */
public interface IShape extends Serializable {
}
