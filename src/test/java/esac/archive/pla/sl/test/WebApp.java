package esac.archive.pla.sl.test;

import esac.archive.pla.sl.server.util.PlaSlUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.Cookie;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.StandIn;

/**
 * The web application as a container runs it from web.xml (context parameters, listeners, servlets
 * loaded on start, one instance per servlet name, joined to its url-patterns), with the stand-in
 * back end started once per JVM and the JVM's HTTP proxy set to the stand-in's HTTP port.
 */
public final class WebApp {

	/** The stand-in's HTTP port, the web app's proxy. */
	public static final int HTTP_PORT = 8090;
	/** The stand-in's HTTP address. */
	public static final String STANDIN = "http://localhost:" + HTTP_PORT;

	private static final MockServletContext CONTEXT = new MockServletContext();
	private static final List<EventListener> LISTENERS = new ArrayList<EventListener>();
	private static final Map<String, Servlet> ROUTES = new HashMap<String, Servlet>();

	static {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(HTTP_PORT));
		System.setProperty("http.nonProxyHosts", "localhost|127.0.0.1");
		try {
			StandIn.start();
			final Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File("src/main/webapp/WEB-INF/web.xml"));
			for (final Element p : elements(xml, "context-param")) {
				CONTEXT.addInitParameter(text(p, "param-name"), text(p, "param-value"));
			}
			for (final Element l : elements(xml, "listener")) {
				final EventListener listener = (EventListener) Class.forName(text(l, "listener-class"))
						.getDeclaredConstructor().newInstance();
				if (listener instanceof ServletContextListener) {
					((ServletContextListener) listener).contextInitialized(new ServletContextEvent(CONTEXT));
				}
				LISTENERS.add(listener);
			}
			final Map<String, Servlet> byName = new HashMap<String, Servlet>();
			for (final Element s : elements(xml, "servlet")) {
				final Servlet servlet = (Servlet) Class.forName(text(s, "servlet-class")).getDeclaredConstructor().newInstance();
				servlet.init(new MockServletConfig(CONTEXT, text(s, "servlet-name")));
				byName.put(text(s, "servlet-name"), servlet);
			}
			for (final Element m : elements(xml, "servlet-mapping")) {
				ROUTES.put(text(m, "url-pattern"), byName.get(text(m, "servlet-name")));
			}
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private WebApp() {
	}

	private static List<Element> elements(final Document xml, final String tag) {
		final List<Element> list = new ArrayList<Element>();
		final NodeList nodes = xml.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	private static String text(final Element parent, final String tag) {
		return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	/** Makes sure the web app and the stand-in run. */
	public static void start() {
		// the static initializer does it
	}

	/** @return a request to the route, with parameters given as name, value pairs (a name may repeat) */
	public static MockHttpServletRequest request(final String method, final String path, final String... params) {
		final MockHttpServletRequest request = new MockHttpServletRequest(CONTEXT, method, path);
		request.setServletPath(path);
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		return request;
	}

	/** @return the answer of a GET with parameters (name, value pairs) and the cookies */
	public static MockHttpServletResponse get(final String path, final Cookie[] cookies, final String... params) {
		final MockHttpServletRequest request = request("GET", path, params);
		if (cookies != null && cookies.length > 0) {
			request.setCookies(cookies);
		}
		return call(request);
	}

	/** @return the answer of a GET with parameters (name, value pairs) */
	public static MockHttpServletResponse get(final String path, final String... params) {
		return get(path, null, params);
	}

	/** @return the answer of a POST of a body of that content type */
	public static MockHttpServletResponse post(final String path, final String contentType, final byte[] body,
			final Cookie... cookies) {
		final MockHttpServletRequest request = request("POST", path);
		request.setContentType(contentType);
		request.setContent(body);
		if (cookies.length > 0) {
			request.setCookies(cookies);
		}
		return call(request);
	}

	/** @return the answer of a multipart POST of one file part */
	public static MockHttpServletResponse upload(final String path, final String fileName, final String contentType,
			final byte[] content, final Cookie... cookies) {
		final String boundary = "----part" + System.nanoTime();
		final byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
		final byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		final byte[] body = new byte[head.length + content.length + tail.length];
		System.arraycopy(head, 0, body, 0, head.length);
		System.arraycopy(content, 0, body, head.length, content.length);
		System.arraycopy(tail, 0, body, head.length + content.length, tail.length);
		return post(path, "multipart/form-data; boundary=" + boundary, body, cookies);
	}

	/**
	 * Runs the request through the servlet mapped to its servlet path, with the request listeners around
	 * it; an exception the servlet lets out is answered 500, as a container does.
	 */
	public static MockHttpServletResponse call(final MockHttpServletRequest request) {
		final Servlet servlet = ROUTES.get(request.getServletPath());
		if (servlet == null) {
			throw new IllegalArgumentException("No route " + request.getServletPath());
		}
		final MockHttpServletResponse response = new MockHttpServletResponse();
		final ServletRequestEvent event = new ServletRequestEvent(CONTEXT, request);
		for (final EventListener l : LISTENERS) {
			if (l instanceof ServletRequestListener) {
				((ServletRequestListener) l).requestInitialized(event);
			}
		}
		try {
			servlet.service(request, response);
		} catch (Exception e) {
			if (!response.isCommitted()) {
				response.setStatus(500);
			}
		} finally {
			for (final EventListener l : LISTENERS) {
				if (l instanceof ServletRequestListener) {
					((ServletRequestListener) l).requestDestroyed(event);
				}
			}
		}
		return response;
	}

	/** @return the login cookie the web app gives that user */
	public static Cookie login(final String user, final String password) {
		final MockHttpServletResponse response = get("/login-action", "SUBMIT", "LOGIN", "USERNAME", user, "PASSWORD", PlaSlUtils.encrypt(password));
		if (response.getStatus() != 200 || response.getCookies().length != 1) {
			throw new IllegalStateException("login of " + user + " failed: " + response.getStatus() + " " + body(response));
		}
		return response.getCookies()[0];
	}

	/** @return the body of the answer as a JSON object */
	public static JSONObject json(final MockHttpServletResponse response) {
		return new JSONObject(body(response));
	}

	/** @return the body of the answer as UTF-8 text */
	public static String body(final MockHttpServletResponse response) {
		try {
			return response.getContentAsString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
