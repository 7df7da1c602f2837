package esac.archive.pla.sl.web.servlet;

import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.modules.cl.aio.servlet.AIOServlet;
import esac.archive.pla.parser.ImageParser;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageFileUploadServlet extends AIOServlet {
	
	private static final long serialVersionUID = 628028460343316955L;
	private static Logger logger = Logger.getLogger(ImageFileUploadServlet.class);
	
	protected static final List<String> NOT_ALLOWED_CONTENT_TYPES = Arrays
			.asList(new String[] { "tar", "pdf", "java-archive", "java-jnlp", "html", "binary", "zip", "opendocument"});

	private static final int FILE_SIZE_THRESHOLD = 1024 * 1024; // 1 MB

	
	/**
	 * Handles the HTTP <code>GET</code> method (not supported).
	 * 
	 * @param req
	 *            servlet request
	 * @param resp
	 *            servlet response
	 * @throws ServletException
	 *             if a servlet-specific error occurs
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	protected final void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		logger.debug("");
		logger.debug("=====================================================================");
		logger.debug("Inside ImageFileUploadServlet.doGet()");
		logger.debug("GET not supported");
	}

	/**
	 * Handles the HTTP <code>POST</code> method.
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @throws ServletException
	 *             if a servlet-specific error occurs
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	@SuppressWarnings("unchecked")
	public final void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		logger.debug("");
		logger.debug("=====================================================================");
		logger.debug("Inside ImageFileUploadServlet.doPost()");

		if (ServletFileUpload.isMultipartContent(request)) {
			try {
				List<FileItem> multiparts = new ServletFileUpload(
						new DiskFileItemFactory()).parseRequest(request);
				for (FileItem item : multiparts) {
					if (!item.isFormField()) {

						JSONObject json = new JSONObject();
						
						String fileName = item.getName();
						logger.debug("Filename = " + fileName);
						if (fileName != null) {
							fileName = FilenameUtils.getName(fileName);
							logger.debug("Filename = " + fileName);
						}
						logger.debug("ContentType = " + item.getContentType());

						if (!isAllowedType(item.getContentType())) {

							JSONArray errors = new JSONArray();
							errors.put("Error uploading file. It has to be a text file.");
							json.put("error", errors);

						} else {
							
							try (InputStream is = item.getInputStream()) {

								json = performActionWithFileContent(is);

							} catch (RemoteServiceException e) {
								throw e;
							} catch (JSONException e) {
								JSONArray errors = new JSONArray();
								errors.put("Error parsing uploading file.");
								json.put("error", errors);
							} finally {
								item.delete();
							}
						}
						
						PlaUtils.sendHtmlResponse(response, null, json.toString());
						response.setStatus(HttpServletResponse.SC_OK);

						response.flushBuffer();
					}
				}
			} catch (Exception e) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
						"An error occurred processing Target List File: "
								+ e.getMessage());
			}
		}
	}

	/**
	 * Check if the type is allowed
	 * 
	 * @param type content type of the uploaded item
	 * @return false if the type contains any of the not allowed content types
	 */
	private Boolean isAllowedType(String type) {
		Boolean allow = true;

		for (String itemType : NOT_ALLOWED_CONTENT_TYPES) {
			if (type.contains(itemType)) {
				allow = false;
				break;
			}
		}

		return allow;
	}

	/**
	 * Generates an icon from the uploaded image and returns it Base64 encoded
	 * 
	 * @param source image content
	 * @return JSON with the encoded "image" or an "error" list
	 */
	protected final JSONObject performActionWithFileContent(InputStream source) throws RemoteServiceException, JSONException, IOException {
		
		JSONObject json = new JSONObject();
		
		try {
			byte[] image = ImageParser.generateIcon(source, 50);
			String imageEncoded = Base64.encodeBase64String(image);
			
			json.put("image", imageEncoded);
			
		} catch (IOException ioex) {
			JSONArray errors = new JSONArray();
			errors.put("Error parsing uploading file.");
			json.put("error", errors);
		}
		
		return json;
	}

}
