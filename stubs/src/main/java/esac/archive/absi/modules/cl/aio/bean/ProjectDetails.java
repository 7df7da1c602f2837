/* Stand-in for the archive framework: the project a request runs for. */
package esac.archive.absi.modules.cl.aio.bean;

import java.io.Serializable;

/**
 * The project's name.
 */
public class ProjectDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String projectName;

	/** @param projectName the project's name */
	public ProjectDetails(final String projectName) {
		this.projectName = projectName;
	}
}
