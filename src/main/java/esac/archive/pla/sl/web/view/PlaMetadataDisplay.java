/*
 * Renders a query result container as a metadata response in VOTable, JSON or CSV form. show()
 * upper-cases the requested resource class and maps it to an entity of the PLA model. From that
 * entity it takes the primary and order-by attribute names that every view is built with. It then
 * sets the content type, plus an attachment header for VOTable and CSV, and chooses the view
 * through one of the init methods. Depending on the entity it attaches download and postcard link
 * templates before calling write(), and any failure there is rethrown as an unchecked archive
 * exception.
 */
package esac.archive.pla.sl.web.view;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.model.exceptions.RuntimeArchiveNestedException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.view.MetadataDisplay;
import esac.archive.pla.common.entitymodel.EAncillaryData;
import esac.archive.pla.common.entitymodel.ECosmology;
import esac.archive.pla.common.entitymodel.EFile;
import esac.archive.pla.common.entitymodel.EHpr;
import esac.archive.pla.common.entitymodel.EMap;
import esac.archive.pla.common.entitymodel.ESimulatedMap;
import esac.archive.pla.common.entitymodel.ESource;
import esac.archive.pla.common.entitymodel.ESourceList;
import esac.archive.pla.common.entitymodel.ETimeLine;
import esac.archive.pla.common.entitymodel.PLAModel;
import esac.archive.pla.ifcs.query.client.QueryConstants;
import esac.archive.pla.sl.web.util.PlaConstants;
import esac.archive.pla.sl.web.util.PlaUtils;
import esac.archive.pla.sl.web.view.impl.CsvView;
import esac.archive.pla.sl.web.view.impl.JsonView;
import esac.archive.pla.sl.web.view.impl.VoTableView;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public final class PlaMetadataDisplay extends MetadataDisplay {
	//
	// Private Static Fields
	//
	// Logger
	private static Logger logger = Logger.getLogger(PlaMetadataDisplay.class);

	//
	// Constructor
	//
	public PlaMetadataDisplay(final HttpServletRequest request,
			final HttpServletResponse response,
			final DataContainer inputDataContainerOutput) {

		super(request, response, inputDataContainerOutput);
		logger.info("Into PlaMetadataDisplay()");

	}

	//
	// Public Methods
	//
	@Override
	public void show() {
		// The upper-cased name serves both the model lookup and the exact equals checks against
		// entity names further down, so those names must match in upper case.
		String resourceClass = dataContainerOutput.getResourceClass().toUpperCase();
		IEntity resourceClassEntity = PLAModel.getInstance().getEntity(resourceClass);

		// An unknown resource class fails here, before any header is set or anything is written.
		if (resourceClassEntity == null)
				throw new IllegalArgumentException("ResourceClass [" + resourceClass
						+ "] could not be mapped to an Entity in PLA model.");
		// The primary attribute's complete name becomes the view's oid key, and the order-by
		// attribute's complete name becomes its id key.
		String oidKey = resourceClassEntity.getPrimaryAttribute().getCompleteName();
		String idKey = resourceClassEntity.getOrderByAttribute().getCompleteName();

		MetadataView metadataView;

		// Return types are compared case-insensitively. JSON is the only format sent without a
		// Content-Disposition header.
		if (dataContainerOutput.getReturnType().equalsIgnoreCase(PlaConstants.RETURN_TYPE_VOTABLE)) {

			response.setContentType(PlaConstants.CONTENT_TYPE_VOTABLE);
			response.addHeader(PlaConstants.CONTENT_DISPOSITION_HEADER, PlaConstants.CONTENT_DISPOSITION_VOTABLE);
			metadataView = initVOTableView(oidKey, idKey);

		} else if (dataContainerOutput.getReturnType().equalsIgnoreCase(PlaConstants.RETURN_TYPE_JSON)) {

			response.setContentType(PlaConstants.CONTENT_TYPE_JSON);
			metadataView = initJsonView(oidKey, idKey, resourceClass);

		} else if (dataContainerOutput.getReturnType().equalsIgnoreCase(PlaConstants.RETURN_TYPE_CSV)) {

			response.setContentType(PlaConstants.CONTENT_TYPE_CSV);
			response.addHeader(PlaConstants.CONTENT_DISPOSITION_HEADER, PlaConstants.CONTENT_DISPOSITION_CSV);
			metadataView = initCsvView(oidKey, idKey);

		} else {

			// An unsupported return type throws before any view is created, so no body is
			// produced.
			throw new IllegalArgumentException("Return Type ["
					+ dataContainerOutput.getReturnType() + "] not implemented");

		}

		// The first matching branch wins. A map entity gets both a download and a postcard link, a
		// source entity gets only a postcard link, and a resource class that matches no branch
		// gets neither.
		if (resourceClass.equals(ESourceList.getInstance().getEntityName())) {

			metadataView.setRetrieveURL(buildDataDownloadLink(ESourceList.getInstance()));

		} else if (PlaUtils.isMapEntity(resourceClass)) {

			metadataView.setRetrieveURL(buildDataDownloadLink(EMap.getInstance()));
			// The postcard link uses the map's OID attribute directly, while the download link
			// goes through the entity's primary attribute.
			metadataView.setPostcardURL(buildPostcardLink(EMap.getInstance().MAP_OID));

		} else if (PlaUtils.isSourceEntity(resourceClass)) {

			metadataView.setPostcardURL(buildPostcardLink(ESource.getInstance().SOURCE_OID));

		} else if (resourceClass.equals(ECosmology.getInstance().getEntityName())) {

			metadataView.setRetrieveURL(buildDataDownloadLink(ECosmology.getInstance()));
			metadataView.setPostcardURL(buildPostcardLink(ECosmology.getInstance().COSMOLOGY_OID));
		}
		else if (PlaUtils.isToiEntity(resourceClass)) {

			metadataView.setRetrieveURL(buildDataDownloadLink(ETimeLine.getInstance()));

		} else if (resourceClass.equals(EFile.getInstance().getEntityName())) {

			metadataView.setRetrieveURL(buildDataDownloadLink(EFile.getInstance()));
		} 
		else if (resourceClass.equals(ESimulatedMap.getInstance().getEntityName())) {

			metadataView.setRetrieveURL(buildDataDownloadLink(ESimulatedMap.getInstance()));
		} 
		else if (resourceClass.equals(EHpr.getInstance().getEntityName())) {

			metadataView.setRetrieveURL(buildDataDownloadLink(EHpr.getInstance()));
		} 
		else if (resourceClass.equals(EAncillaryData.getInstance().getEntityName())) {
		
			metadataView.setRetrieveURL(buildDataDownloadLink(EAncillaryData.getInstance()));
		}

		// Any exception from write() is logged at info level and wrapped in
		// RuntimeArchiveNestedException, so callers see only an unchecked exception.
		try {
			metadataView.write();

		} catch (final Exception e) {
			logger.info("Exception in PlaMetadataDisplay.show()", e);
			throw new RuntimeArchiveNestedException(e);
		}

	}

	// postcardURL - link to a list of products for the
	// particular metadata
	private String buildPostcardLink(Attribute idAttribute) {

		// For an attribute whose complete name is N, the result is DATA_GET_ACTION followed by
		// RetrievalType=POSTCARD&N=@N@. Nothing is inserted between the action prefix and the
		// first parameter.
		StringBuilder postcard = new StringBuilder();

		postcard.append(QueryConstants.HttpGetAction.DATA_GET_ACTION);
		postcard.append("RetrievalType");
		postcard.append("=");
		postcard.append("POSTCARD");
		postcard.append("&");
		postcard.append(idAttribute.getCompleteName());
		postcard.append("=");
		postcard.append("@");
		postcard.append(idAttribute.getCompleteName());
		postcard.append("@");

		return postcard.toString();

	}

	// retrieveURL - link to download a products of a
	// particular metadata
	private String buildDataDownloadLink(IEntity entity) {

		// This builds the same template as the postcard link but without the RetrievalType
		// parameter: for a primary attribute named N, the result is DATA_GET_ACTION followed by
		// N=@N@.
		StringBuilder downloadLink = new StringBuilder();
		Attribute idAttribute = entity.getPrimaryAttribute();

		downloadLink.append(QueryConstants.HttpGetAction.DATA_GET_ACTION);
		downloadLink.append(idAttribute.getCompleteName());
		downloadLink.append("=");
		downloadLink.append("@");
		downloadLink.append(idAttribute.getCompleteName());
		downloadLink.append("@");

		return downloadLink.toString();

	}

	//
	// Private Methods
	//
	private MetadataView initJsonView(final String oidKey, final String idKey, final String resourceClass) {

		logger.info("Into PlaMetadataDisplay.initJsonView()");

		IResultBean resultBean = dataContainerOutput.getResultBean();
		// The JSON view writes to the inherited printWriter. Unlike the other two views, it
		// receives the resource class and gets no streamed-format flag.
		JsonView jsonView = new esac.archive.pla.sl.web.view.impl.JsonView(
				printWriter, resultBean, oidKey, idKey, resourceClass);
		logger.info("End of PlaMetadataDisplay.initJsonView()");
		return jsonView;
	}

	private MetadataView initVOTableView(final String oidKey, final String idKey) {

		logger.info("Into PlaMetadataDisplay.initVOTableView()");

		IResultBean resultBean = dataContainerOutput.getResultBean();
		VoTableView voTableView = new esac.archive.pla.sl.web.view.impl.VoTableView(
				printWriter, resultBean, oidKey, idKey);
		// The streamed flag is copied from the container so the view can adapt its output to
		// paged, streamed downloads.
		voTableView.setStreamedFormat(dataContainerOutput.isStreamedFormat());
		logger.info("End of PlaMetadataDisplay.initVOTableView()");
		return voTableView;
	}

	private MetadataView initCsvView(final String oidKey, final String idKey) {

		logger.info("Into PlaMetadataDisplay.initCsvView()");

		IResultBean resultBean = dataContainerOutput.getResultBean();
		CsvView csvView = new esac.archive.pla.sl.web.view.impl.CsvView(
				printWriter, resultBean, oidKey, idKey);
		// In streamed mode CsvView prints its header only on page 1, so later pages can be
		// appended to the first.
		csvView.setStreamedFormat(dataContainerOutput.isStreamedFormat());
		logger.info("End of PlaMetadataDisplay.initCsvView()");
		return csvView;

	}
}
