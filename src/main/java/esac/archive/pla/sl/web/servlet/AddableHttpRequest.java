package esac.archive.pla.sl.web.servlet;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.log4j.Logger;

/**
 * In tomcat HTTPServletRequest most of its methods are final so we can't overload the cache manager client's getParameter() method
 * To avoid this, we will use the wrapper pattern (a variation of the Decorator for the HTTPServletRequest class) to override the methods that invoke getParameter(),
 * this is getParameter() itself, getParameterMap()).
 * Warning: Not all the methods checked!, we only have marked those of interest to us. Feel free to add any missing method. 
 */
public class AddableHttpRequest extends HttpServletRequestWrapper {

	/**
	 * Logger
	 */
	static Logger logger = Logger.getLogger(AddableHttpRequest.class);

	/**
	 * Map with the parameters to add
	 */
	private Map<String, String[]> params = new HashMap<String, String[]>();

	/**
	 * List with the parameters to remove
	 */
	private List<String> paramsToDelete = new ArrayList<String>();

	/**
	 * Default constructor.
	 * @param request http request
	 */
	public AddableHttpRequest(HttpServletRequest request) {
		super(request);
	}

	/**
	 * Overrides the getParameterMap() method to add the extra parameters stored in paramMap map.
	 * @return parameters to add
	 */
	@Override
	public Map<String, String[]> getParameterMap() {

		// The map to return
		Map <String, String[]> newMap;

		// Get the original request object from the original decorator a version of the wrapper.
		HttpServletRequest req = (HttpServletRequest) super.getRequest();

		// Take all the parameters of the original request map
		Map<String, String[]> originalMap = req.getParameterMap();

		// Initialize the  returning map
		newMap = new HashMap<String, String[]>();

		// Copying all the key,values of the original request map not marked for deletion into the returning map
		for (String key: originalMap.keySet()) {
			if (!paramsToDelete.contains(key)) {
				newMap.put(key, originalMap.get(key));
			}
		}

		// Adding the map of extra parameters into the returning map
		for (String key: params.keySet()) {
                    newMap.put(key, params.get(key));
                }

		// Return
		return newMap;
	}

	/**
	 * Gets the complete parameter names (took from overriden getParameterMap())
	 * @return page parameter names
	 */
	public Enumeration<String> getParameterNames() {
		return new Vector<String>(getParameterMap().keySet()).elements();
	}

	/**
	 * Gets a request parameter given an id (took from overriden getParameterMap())
	 */
	@Override
	public String getParameter(String key) {
		String[] values = getParameterValues(key);
		return values == null ? null : values[0];
	}

	/**
	 * Gets a parameter values given its name (took from overriden getParameterMap())
	 * @param name parameter name
	 * @return parameter values
	 */
	public String[] getParameterValues(String name) {

		Map<String, String[]> paramMap = this.getParameterMap();
		if (!paramMap.containsKey(name)) {
			return null;
		}
		return paramMap.get(name);
	}

	/**
	 * Adds a new parameter name/value. If a parameter with the name given as
	 * parameter already exists, it is REPLACED with the new value.
	 * @param name parameter name
	 * @param value parameter value
	 */
	public void addParameter(String name, String[] value) {
		params.put(name, value);
	}

	/**
	 * Marks a parameter of the original request to be removed
	 * @param name parameter name
	 */
	public void removeParameter(String name) {
		paramsToDelete.add(name);
	}


}
