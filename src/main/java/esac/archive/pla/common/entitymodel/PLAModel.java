/*
 * Gathers one shared instance of each archive entity into a single model object. The model exposes
 * them as public fields and, through an unmodifiable list, to a case-insensitive lookup by entity
 * name. PlaEntity.readResolve calls that lookup, so an entity read from a stream resolves back to
 * the instance held here. The list is built from the fields, so a new entity must be added both as
 * a field and to the list before it can be found.
 */
package esac.archive.pla.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The archive's data model: one field per entity.
 */
public final class PLAModel {

	/**
	 * Created when the class initialises. Building it calls each entity's getInstance, which
	 * initialises that entity class, with its attributes, first.
	 */
	private static final PLAModel INSTANCE = new PLAModel();

	/** Entities of the model. */
	public final EMap MAP = EMap.getInstance();
	public final ESource SOURCE = ESource.getInstance();
	public final ESourceList SOURCE_LIST = ESourceList.getInstance();
	public final ECatalogue CATALOGUE = ECatalogue.getInstance();
	public final ECosmology COSMOLOGY = ECosmology.getInstance();
	public final ECosmologyType COSMOLOGY_TYPE = ECosmologyType.getInstance();
	public final EDocument DOCUMENT = EDocument.getInstance();
	public final EDocumentMap DOCUMENT_MAP = EDocumentMap.getInstance();
	public final EDocumentSourceList DOCUMENT_SOURCE_LIST = EDocumentSourceList.getInstance();
	public final EDocumentCosmology DOCUMENT_COSMOLOGY = EDocumentCosmology.getInstance();
	public final EPostcardMap POSTCARD_MAP = EPostcardMap.getInstance();
	public final EPostcardSource POSTCARD_SOURCE = EPostcardSource.getInstance();
	public final EPostcardCosmology POSTCARD_COSMOLOGY = EPostcardCosmology.getInstance();
	public final EOd OD = EOd.getInstance();
	public final ERelease RELEASE = ERelease.getInstance();
	public final EDetectorSet DETECTOR_SET = EDetectorSet.getInstance();
	public final EFrequency FREQUENCY = EFrequency.getInstance();
	public final EOperationalFile OPERATIONAL_FILE = EOperationalFile.getInstance();
	public final EOperationalFileType OPERATIONAL_FILE_TYPE = EOperationalFileType.getInstance();
	public final EPosh POSH = EPosh.getInstance();
	public final EFile FILE = EFile.getInstance();
	public final ESourceListAssociatedProduct SOURCE_LIST_ASSOCIATED_PRODUCT = ESourceListAssociatedProduct.getInstance();
	public final EAncillaryData ANCILLARY_DATA = EAncillaryData.getInstance();
	public final ESoftware SOFTWARE = ESoftware.getInstance();
	public final ETimeLine TIMELINE = ETimeLine.getInstance();
	public final EScanningBeam SCANNING_BEAM = EScanningBeam.getInstance();
	public final ESimulatedMap SIMULATED_MAP = ESimulatedMap.getInstance();
	public final EHpr HPR = EHpr.getInstance();
	public final EMapExtension MAP_EXTENSION = EMapExtension.getInstance();

	/**
	 * Instance fields initialise in textual order, so this list must stay below the entity fields;
	 * placed above them it would hold nulls. Its 29 entries match the 29 entity fields.
	 */
	private final List<IEntity> entities = Collections.unmodifiableList(Arrays.<IEntity>asList(
			MAP,
			SOURCE,
			SOURCE_LIST,
			CATALOGUE,
			COSMOLOGY,
			COSMOLOGY_TYPE,
			DOCUMENT,
			DOCUMENT_MAP,
			DOCUMENT_SOURCE_LIST,
			DOCUMENT_COSMOLOGY,
			POSTCARD_MAP,
			POSTCARD_SOURCE,
			POSTCARD_COSMOLOGY,
			OD,
			RELEASE,
			DETECTOR_SET,
			FREQUENCY,
			OPERATIONAL_FILE,
			OPERATIONAL_FILE_TYPE,
			POSH,
			FILE,
			SOURCE_LIST_ASSOCIATED_PRODUCT,
			ANCILLARY_DATA,
			SOFTWARE,
			TIMELINE,
			SCANNING_BEAM,
			SIMULATED_MAP,
			HPR,
			MAP_EXTENSION));

	private PLAModel() {
	}

	/** @return the model */
	public static PLAModel getInstance() {
		return INSTANCE;
	}

	/** @return the entity of that name (any case), or null */
	public IEntity getEntity(final String name) {
		// Linear scan in list order. Entity names are distinct, so the first case-insensitive
		// match is the only one; for example, "od" returns OD.
		for (IEntity entity : entities) {
			if (entity.getEntityName().equalsIgnoreCase(name)) {
				return entity;
			}
		}
		// Reached for an unknown name and for null, since equalsIgnoreCase(null) returns false.
		return null;
	}
}
