/* Stand-in for the archive framework: the base of the metadata result displays. */
package esac.archive.absi.modules.cl.aio.view;

import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.interfaces.MetadataDisplayInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds the response, its writer and the result a metadata display writes.
 */
public abstract class MetadataDisplay implements MetadataDisplayInterface {

	protected final HttpServletResponse response;
	protected final DataContainer dataContainerOutput;
	protected final PrintWriter printWriter;

	/**
	 * @param request the request
	 * @param response where the result is written
	 * @param dataContainerOutput the result
	 */
	public MetadataDisplay(final HttpServletRequest request, final HttpServletResponse response,
			final DataContainer dataContainerOutput) {
		this.response = response;
		this.dataContainerOutput = dataContainerOutput;
		try {
			this.printWriter = response.getWriter();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
