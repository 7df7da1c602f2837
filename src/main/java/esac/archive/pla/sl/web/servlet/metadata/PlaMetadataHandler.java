/*
 * Answers metadata query requests. POST goes to GET, and the request is logged and wrapped so
 * default parameters can be added. It is then translated into a DataContainer that either draws
 * the class diagram of the resource class or is executed and rendered. Execution goes through
 * processRequest, which strips credential conditions from the where query before running a
 * MetadataRequest; subclasses override it to change the request type. Streamed return types are
 * fetched in a loop that moves the pagination forward in the shared input container, and errors
 * inside the query flow are rendered to the response through the project's error display.
 */
package esac.archive.pla.sl.web.servlet.metadata;

import esac.archive.absi.interfaces.common.model.exceptions.QuotaExceededException;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.factory.ProjectClassesFactory;
import esac.archive.absi.modules.cl.aio.interfaces.MetadataDisplayInterface;
import esac.archive.absi.modules.cl.aio.request.MetadataRequest;
import esac.archive.absi.modules.cl.aio.servlet.MetadataHandler;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.absi.modules.cl.aio.view.MetadataErrorDisplay;
import esac.archive.absi.modules.cl.aio.view.UMLDisplay;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.pla.sl.web.servlet.AddableHttpRequest;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PlaMetadataHandler extends MetadataHandler{

    private static final long serialVersionUID = -3691522785489663712L;

    private static final Logger LOG = Logger.getLogger(PlaMetadataHandler.class);

    /**
     * Logs any failure of the framework initialisation and rethrows it unchanged, so the container
     * still sees the servlet fail to start.
     */
    @Override
    public final void init() throws ServletException {
        LOG.debug("Into PlaMetadataHandler.init()");
        try {
            super.init();
        }
        catch (Exception e) {
            LOG.error("Exception in PlaMetadataHandler.init()", e);
            throw e;
        }
    }

    /**
     * This is final, so every POST follows whatever doGet a subclass defines.
     */
    public final void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        LOG.debug("Into PlaMetadataHandler.doPost()");
        doGet(request, response);
    }

    /**
     * Servlet and IO exceptions keep their type, and anything else is wrapped in a
     * ServletException. Most query failures never reach here because plaDoGet renders them itself;
     * what does arrive comes from the steps before its try block or from building the error
     * display.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        LOG.debug("Into PlaMetadataHandler.doGet()");

        try {

            PlaUtils.dumpRequestMap(request, LOG, getClass());

            plaDoGet(request,response);
        }
        catch (ServletException se) {
            LOG.error("ServletException in PlaMetadataHandler.doGet()", se);
            throw se;
        }
        catch (IOException ioe) {
            LOG.error("IOException in PlaMetadataHandler.doGet()", ioe);
            throw ioe;
        }
        catch (Exception e) {
            LOG.error("Exception in PlaMetadataHandler.doGet()", e);
            throw new ServletException(e);
        }
    }

    public void plaDoGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // The AddableHttpRequest type is required because setDefaultInputParams casts the wrapper
        // to it to add parameters.
        HttpServletRequestWrapper wrappedRequest = new AddableHttpRequest(request);
        setDefaultInputParams(wrappedRequest);


        ProjectClassesFactory projectClassesFactory = EnvironmentDefs.getProjectClassesFactory();

        // Assigned before the try, so the catch block can still read a return type if translation
        // fails; that return type is then this empty container's.
        DataContainer dataContainerInput = new DataContainer();

        try {

            dataContainerInput = Translator.getMetadataQuery(wrappedRequest);

            // A METADATA format asks for the class diagram of the resource class rather than for
            // data, and no query is run.
            if (dataContainerInput.getFormat().equals("METADATA")) {

                // Display the diagram
                String resourceClass = dataContainerInput.getResourceClass();
                String returnType = dataContainerInput.getReturnType();

                UMLDisplay umlDisplay = new UMLDisplay(response, resourceClass, returnType);
                umlDisplay.show();
                return;

            } else {

                ProjectDetails projectDetails = new ProjectDetails(EnvironmentDefs.getPROJECT());

                String returnType = dataContainerInput.getReturnType().toUpperCase();

                // Streaming is switched on only when the request keeps the default pagination and
                // the upper-cased return type is one of the configured streamed formats.
                if (dataContainerInput.getDefaultPagination() && (EnvironmentDefs.getStreamedFormats().contains(returnType))) {
                    dataContainerInput.setStreamedFormat(true);
                }


                UserTO userTO = PlaUtils.getPlaUserDetails(wrappedRequest, PlaUtils.getOrigin(wrappedRequest));


                // Streamed formats are fetched and displayed page by page
                boolean recordsPending = true;
                boolean firstCycle = true;
                // Runs at least once; later passes happen only for streamed formats while the
                // previous page reported records pending.
                while ((dataContainerInput.isStreamedFormat() && recordsPending) || firstCycle ) {

                    DataContainer dataContainerOutput = processRequest(dataContainerInput, projectDetails, userTO);

                    // A count above the configured limit aborts the request only if the requested
                    // page size also exceeds that limit or the output is streamed. For example,
                    // with a limit of 1000 and 1500 matching records, a non-streamed request with
                    // page size 100 is displayed, while the same request streamed throws. The
                    // exception is caught below and rendered as an error.
                    if ((dataContainerOutput.getPaginationRB().getCountItems().intValue() > EnvironmentDefs.getDEFAULT_MAXIMUM_RECORDS_LIMIT())
                            && ((dataContainerInput.getPaginationQB().getPageSize().intValue() > EnvironmentDefs.getDEFAULT_MAXIMUM_RECORDS_LIMIT())
                                    || dataContainerInput.isStreamedFormat()
                                    )) {

                        throw new QuotaExceededException("Maximum number of records exceeded");

                    }
                    else {
                        displayResult(wrappedRequest, response, dataContainerOutput);


                        // Updates the condition to continue with the loop
                        recordsPending = Translator.areRecordsPending(dataContainerOutput.getPaginationRB());

                        // The next page is written back into the shared input container, so the
                        // next processRequest call fetches it.
                        PaginationQB newPaginationInput = Translator.getNextPagination(dataContainerInput.getPaginationQB());
                        dataContainerInput.setPaginationQB(newPaginationInput);

                        firstCycle = false;

                    }

                }

            }
        } catch (Throwable invokingThrowable) {

            Exception invokingException;

            try {

                // Needed since getCause returns a Throwable, and MetadataErrorDisplay
                // expects an exception, or it fails with ClassCastException
                invokingException = (Exception) invokingThrowable;

                // The cause is used when there is one. If the throwable or its cause is not an
                // Exception, the cast fails and the original throwable is wrapped in a new
                // Exception instead.
                if (invokingThrowable.getCause() != null) {
                    invokingException = (Exception) invokingThrowable.getCause();
                }

            } catch (ClassCastException cc) {
                invokingException = new Exception(invokingThrowable);
            }

            // The error is rendered in the return type read from the input container.
            MetadataErrorDisplay metadataErrorDisplay = (MetadataErrorDisplay)projectClassesFactory.getMetadataErrorDisplay(wrappedRequest, response, invokingException, dataContainerInput.getReturnType());

            try {

                // A failure while showing the error is only logged, so plaDoGet still returns
                // normally after an error.
                metadataErrorDisplay.show();
            } catch (Exception showException) {
                LOG.error("Exception showing metadataErrorDisplay:", showException);
            }

            LOG.error("Error during query", invokingThrowable);
        }
    }

    /**
     * Fills in defaults on the wrapped request before translation. For example, with
     * RESOURCE_CLASS=observation and no SELECTED_FIELDS, SELECTED_FIELDS becomes OBSERVATION, and
     * an empty or blank RETURN_TYPE becomes JSON.
     */
    private void setDefaultInputParams(HttpServletRequestWrapper wrappedRequest) {

        // If RETURN_TYPE is not set, we will return JSON as default
        String returnType = Translator.getValueNotNull(wrappedRequest, "RETURN_TYPE");
        if(returnType.trim().isEmpty()){
            ((AddableHttpRequest)wrappedRequest).addParameter("RETURN_TYPE", new String[]{"JSON"});
        }

        // If SELECTED_FIELDS is not set, we will return as default the resource class
        String selectedFields = Translator.getValueNotNull(wrappedRequest, "SELECTED_FIELDS");
        if(selectedFields.trim().isEmpty()){
            String resourceClass = Translator.getValueNotNull(wrappedRequest, "RESOURCE_CLASS").toUpperCase();
            ((AddableHttpRequest)wrappedRequest).addParameter("SELECTED_FIELDS", new String[]{resourceClass});
        }
    }

    /**
     * Rendering is handed to the display that the project factory picks for this output; in the
     * streamed loop this is called once per page.
     */
    protected void displayResult(HttpServletRequest request, HttpServletResponse response, DataContainer dataContainerOutput) throws Exception {
        ProjectClassesFactory projectClassesFactory = EnvironmentDefs.getProjectClassesFactory();
        MetadataDisplayInterface metadataDisplay = projectClassesFactory.getMetadataDisplay(request, response, dataContainerOutput);
        metadataDisplay.show();
    }

    /**
     * Credentials are stripped before the MetadataRequest is built, so the request runs on the
     * cleaned where query, and its output container is returned to plaDoGet.
     */
    public DataContainer processRequest(DataContainer dataContainerInput, ProjectDetails projectDetails, UserTO userTO) throws Exception {

        removeCredentialsFromWhereQuery(dataContainerInput);

        MetadataRequest metadataRequest = new MetadataRequest(dataContainerInput, projectDetails, userTO);
        metadataRequest.execute();
        return metadataRequest.getDataContainerOutput();
    }


    /**
     * Removes the "USERNAME" and "PASSWORD" conditions, together with a
     * preceding AND, from the WHERE_QUERY of the input, so the credentials
     * are not carried on into the query and its response.
     */
    protected void removeCredentialsFromWhereQuery(DataContainer dataContainerInput) {

        // Each pattern matches an optional AND followed by whitespace, then a NAME=value condition
        // in parentheses whose value holds no closing parenthesis.
        String userPattern = "(?:AND\\s+)?\\(USERNAME\\=[^\\)]+\\)";
        String pwdPattern = "(?:AND\\s+)?\\(PASSWORD\\=[^\\)]+\\)";




        String originalWhereQuery = dataContainerInput.getWhereQuery();

        String updatedWhereQuery = dataContainerInput.getWhereQuery();


        Pattern pattern = Pattern.compile(userPattern);
        Matcher matcher = pattern.matcher(originalWhereQuery);

        // Only the first match of each pattern is removed, and the password condition is searched
        // for only after a username condition was found. For example, "(A=1) AND (USERNAME=u) AND
        // (PASSWORD=p)" becomes "(A=1)  AND (PASSWORD=p)" and then "(A=1)  ".
        if(matcher.find()){

            updatedWhereQuery = originalWhereQuery.substring(0, matcher.start()) +
                                originalWhereQuery.substring(matcher.end(),originalWhereQuery.length());



            Pattern pattern2 = Pattern.compile(pwdPattern);
            Matcher matcher2 = pattern2.matcher(updatedWhereQuery);

            if(matcher2.find()){

                updatedWhereQuery = updatedWhereQuery.substring(0, matcher2.start()) +
                                    updatedWhereQuery.substring(matcher2.end(),updatedWhereQuery.length());
            }


            LOG.info("Metadataquery contains credentials that has been removed;" + " final query " + updatedWhereQuery );

        }

        // Written back even when nothing matched, in which case the where query is unchanged.
        dataContainerInput.setWhereQuery(updatedWhereQuery);
    }
}
