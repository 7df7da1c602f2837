/* Stand-in for the archive framework: the plain display of retrieved data. */
package esac.archive.absi.modules.cl.aio.view;

import esac.archive.absi.modules.cl.aio.interfaces.DataDisplayInterface;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

/**
 * Writes the data locations as a JSON list.
 */
public class DataDisplay implements DataDisplayInterface {

	private final HttpServletResponse response;
	private final RetrievalResultbean retrievalResultbean;

	public DataDisplay(final HttpServletResponse response, final RetrievalResultbean retrievalResultbean) {
		this.response = response;
		this.retrievalResultbean = retrievalResultbean;
	}

	@Override
	public void show() throws IOException {
		response.setContentType("application/json");
		response.getWriter().print(new JSONArray(retrievalResultbean.getDataLocationsArray().stream().map(String::valueOf).toArray()));
	}
}
