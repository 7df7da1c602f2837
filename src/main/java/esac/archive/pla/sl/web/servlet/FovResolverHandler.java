package esac.archive.pla.sl.web.servlet;

import esac.archive.pla.sl.web.resolver.SimbadNameResolver;
import esac.archive.pla.sl.web.resolver.SimbadResult;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Gets as input the
 *  - name of the target - Returns a JSON object with the coordinates of the target resolved by Simbad
 */
//CHECKSTYLE.OFF: DesignForExtension
public class FovResolverHandler extends HttpServlet {

    /**
     * Default UID.
     */
    private static final long serialVersionUID = 6822165906450310663L;

    /**
     * Log4j logger object
     */
    private static final Logger LOGGER = Logger.getLogger(FovResolverHandler.class);

    /**
     * Simbad url
     */
    public static final String SIMBAD_URL = "http://simbad.u-strasbg.fr/simbad/sim-id?output.format=VOTABLE&Ident=";

    /**
     * Simbad mirror url
     */
    public static final String SIMBAD_URL_MIRROR = "http://simbad.harvard.edu/simbad/sim-id?output.format=VOTABLE&Ident=";

    /**
     * Output content type of the response
     */
    public static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Target name.
     */
    public static final String SERVLET_PARAM_TARGET_NAME = "TARGET_NAME";

    /**
     * Do Post: delegates to doGet.
     * @param req http request object
     * @param resp http response object
     * @throws ServletException error processing request
     * @throws IOException error reading parameters or sending response
     */
    public final void doPost(final HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {
        LOGGER.debug("Into ResolverServlet.doPost()");
        //Get the parameters
        this.doGet(req, resp);

        LOGGER.debug("End of ResolverServlet.doPost()");
    }


    /**
     * Doget.
     * @param request HTTP request
     * @param response HTTP response
     * @throws ServletException servlet exception
     * @throws IOException IO exception
     */
    public final void doGet(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        LOGGER.debug("Into ResolverServlet.doGet()");
        //get PrintWriter to write content back to Client
        final PrintWriter out = response.getWriter();
        try {
            final String targetName = request.getParameter(SERVLET_PARAM_TARGET_NAME);

            // TARGET_NAME param check
            if (targetName == null) {
                String warnMsg = "Param [" + SERVLET_PARAM_TARGET_NAME + "] must be specified in URL";
                LOGGER.log(Level.WARN, warnMsg);
                throw new IOException(warnMsg);
            }

            LOGGER.log(Level.INFO, "[TARGET_NAME, SERVICE] = [" + targetName + "]");

            // Calling Simbad
            final SimbadNameResolver resolver = new SimbadNameResolver(
                    SIMBAD_URL);
            final SimbadResult simbadResult = resolver
                    .callServiceAndParseResponse(targetName);
            final String jsonResult = PlaUtils.generateJsonResponse(simbadResult);
            response.setContentType(CONTENT_TYPE_JSON);
            out.println(jsonResult);
        } catch (Exception e) {
            // Log error
            LOGGER.log(Level.ERROR, "Error resolving coordinates", e);

            // Sending message back to caller
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            out.println("Target Resolver Service Not available");
            out.println("-------------------------------------");
            out.println("");
            out.println(e.toString());
        } finally {
            try {
                // Close writer
                out.flush();
                out.close();
            } catch (Exception e) {
                LOGGER.log(Level.ERROR, "Exception closing PrintWriter", e);
            }
        }

        LOGGER.debug("End of ResolverServlet.doGet()");
    }

}
//CHECKSTYLE.ON: DesignForExtension
