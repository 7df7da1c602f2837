/*
 * Receives a news item as a JSON object in the POST body and hands it to the back end for
 * ingestion, while GET only logs that it is unsupported and writes nothing. doPost reads the whole
 * body into one string, parses it, copies the fields into a NewsTO, stamps the publication time
 * and calls the query manager. JSON failures send a 500 error and then also throw an IOException,
 * while back-end and other failures send a 500 error only.
 */
package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.pla.common.model.transferobjects.NewsTO;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class InsertNewsServlet extends HttpServlet {

    private static final long serialVersionUID = -4376561921506996230L;
    private static final Logger logger = Logger.getLogger(InsertNewsServlet.class);

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        logger.debug("");
        logger.debug("=====================================================================");
        logger.debug("Inside InsertNewsServlet.doGet()");
        logger.debug("GET not supported");
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        logger.debug("");
        logger.debug("=====================================================================");
        logger.debug("Inside InsertNewsServlet.doPost()");

        // Lines are joined without their line breaks, which JSON accepts as whitespace between
        // tokens.
        StringBuilder jsonBuff = new StringBuilder();
        String line = null;
        try {
            BufferedReader reader = request.getReader();
            while ((line = reader.readLine()) != null) {
                jsonBuff.append(line);
            }
        } catch (Exception e) {
            throw new IOException("Error reading the request body", e);
        }
        logger.debug("Request JSON string :" + jsonBuff.toString());

        try {
            JSONObject jsonObject = new JSONObject(jsonBuff.toString());

            NewsTO newsTO = new NewsTO();

            // JSONObject.get throws JSONException when the key is absent, so title, description
            // and author are in effect required: a body missing one ends in the JSONException
            // handler, and a non-string value throws ClassCastException and ends in the generic
            // handler.
            String title = (String) jsonObject.get("title");
            if (title != null) {
                newsTO.setTitle(title);
            }

            String description = (String) jsonObject.get("description");
            if (description != null) {
                newsTO.setDescription(description);
            }

            String author = (String) jsonObject.get("author");
            if (author != null) {
                newsTO.setAuthor(author);
            }

            // link and image are optional and are read only after has confirms the key.
            if (jsonObject.has("link")) {
                String link = (String) jsonObject.get("link");
                newsTO.setLink(link);
            }

            if (jsonObject.has("image")) {
                String imageStr = (String) jsonObject.get("image");
                // The image arrives as a Base64 string and is stored as decoded bytes, the same
                // encoding ImageFileUploadServlet returns in its "image" field.
                byte[] image = Base64.decodeBase64(imageStr);
                newsTO.setImage(image);
            }
            
            // The publication time is set by the server, not taken from the body.
            newsTO.setPublished(new Date());
            
            PlaBackEndUtils.getQueryManager().doIngestNews(newsTO, true);

            response.setStatus(HttpServletResponse.SC_OK);

        } catch (JSONException e) {
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    "An error occurred inserting New: " + e.getMessage());
            // This is thrown after sendError has already produced the error response, so the
            // container sees the failure as well.
            throw new IOException("Error parsing JSON ");
        } catch (RemoteServiceException e) {
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    "An error occurred inserting New: " + e.getMessage());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    "An error occurred inserting New: " + ex.getMessage());
        }
    }

}
