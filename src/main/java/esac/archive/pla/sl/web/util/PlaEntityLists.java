/*
 * A fixed lookup from model column names to the product type that a value in that column
 * retrieves. The class is a static holder only. The map is filled once, in an instance initializer
 * of an anonymous HashMap subclass, when the class is first used. Every key comes from the
 * PLAModel singleton, so the model must be available by then.
 */
package esac.archive.pla.sl.web.util;

import esac.archive.pla.common.constants.PlaRetrievalConstants.PlaProductType;
import esac.archive.pla.common.entitymodel.PLAModel;

import java.util.HashMap;
import java.util.Map;

public class PlaEntityLists {

	/**
	 * Throws so that no instance can be made, not even by a subclass calling this constructor
	 * through super().
	 */
	protected PlaEntityLists() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Columns usable as retrieval parameters to obtain associated products,
	 * mapped to the product type they retrieve.
	 */
	public static final Map<String, PlaProductType> ASSOCIATE_PRODUCT_TYPES = new HashMap<String, PlaProductType>(){
		// The anonymous subclass inherits HashMap's Serializable, so it declares its own serial
		// version id.
		private static final long serialVersionUID = -5533311135141841416L;
		{
			// Each key is a column's complete name, as getCompleteName() gives it. Both the
			// human-readable identifier and the OID of an entity map to the same type, so a client
			// can give either one. If two calls produced the same key, the later put would replace
			// the earlier one. The field is final, but the map is still a HashMap that put can
			// change.
			put(PLAModel.getInstance().SOURCE_LIST.NAME.getCompleteName(),
					PlaProductType.SOURCE_LIST);
			put(PLAModel.getInstance().SOURCE_LIST.SOURCE_LIST_OID.getCompleteName(), 
					PlaProductType.SOURCE_LIST);
			put(PLAModel.getInstance().SOURCE.NAME.getCompleteName(), 
					PlaProductType.SOURCE);
			put(PLAModel.getInstance().SOURCE.SOURCE_OID.getCompleteName(), 
					PlaProductType.SOURCE);
			// A catalogue name resolves to SOURCE_LIST products; CATALOGUE has no product type of
			// its own here.
			put(PLAModel.getInstance().CATALOGUE.NAME.getCompleteName(), 
					PlaProductType.SOURCE_LIST);
			put(PLAModel.getInstance().MAP.MAP_ID.getCompleteName(), 
					PlaProductType.MAP);
			put(PLAModel.getInstance().MAP.MAP_OID.getCompleteName(), 
					PlaProductType.MAP);
			// The map type column is also a retrieval key, so a request by map type retrieves MAP
			// products.
			put(PLAModel.getInstance().MAP.TYPE.getCompleteName(), 
					PlaProductType.MAP);
			put(PLAModel.getInstance().OPERATIONAL_FILE.OPERATIONAL_FILE_OID.getCompleteName(), 
					PlaProductType.OP_FILE);
			put(PLAModel.getInstance().OPERATIONAL_FILE.FILE_ID.getCompleteName(), 
					PlaProductType.OP_FILE);
			put(PLAModel.getInstance().OPERATIONAL_FILE_TYPE.NAME.getCompleteName(), 
					PlaProductType.OP_FILE);
			put(PLAModel.getInstance().POSH.TYPE.getCompleteName(), 
					PlaProductType.POSH);
			put(PLAModel.getInstance().POSH.FILE_ID.getCompleteName(), 
					PlaProductType.POSH);
			put(PLAModel.getInstance().FILE.FILE_ID.getCompleteName(), 
					PlaProductType.GENERIC_FILE);
			put(PLAModel.getInstance().FILE.FILE_OID.getCompleteName(), 
					PlaProductType.GENERIC_FILE);
			put(PLAModel.getInstance().DOCUMENT.DOCUMENT_ID.getCompleteName(), 
					PlaProductType.DOCUMENT);
			put(PLAModel.getInstance().DOCUMENT.DOCUMENT_OID.getCompleteName(), 
					PlaProductType.DOCUMENT);
			put(PLAModel.getInstance().SOURCE_LIST_ASSOCIATED_PRODUCT.FILE_ID.getCompleteName(), 
					PlaProductType.SOURCE_LIST_ASSOCIATED_PRODUCT);
			put(PLAModel.getInstance().SOURCE_LIST_ASSOCIATED_PRODUCT.SOURCE_LIST_ASSOCIATED_PRODUCT_OID.getCompleteName(), 
					PlaProductType.SOURCE_LIST_ASSOCIATED_PRODUCT);
			put(PLAModel.getInstance().COSMOLOGY.FILE_ID.getCompleteName(), 
					PlaProductType.COSMO);
			put(PLAModel.getInstance().COSMOLOGY.COSMOLOGY_OID.getCompleteName(), 
					PlaProductType.COSMO);
			put(PLAModel.getInstance().COSMOLOGY_TYPE.NAME.getCompleteName(), 
					PlaProductType.COSMO);
			put(PLAModel.getInstance().ANCILLARY_DATA.ANCILLARY_DATA_OID.getCompleteName(), 
					PlaProductType.ANC_DATA);
			put(PLAModel.getInstance().ANCILLARY_DATA.FILE_ID.getCompleteName(), 
					PlaProductType.ANC_DATA);
			put(PLAModel.getInstance().SOFTWARE.FILE_ID.getCompleteName(), 
					PlaProductType.SW_FILE);
			put(PLAModel.getInstance().SOFTWARE.SOFTWARE_OID.getCompleteName(), 
					PlaProductType.SW_FILE);
			// Timeline columns resolve to the TOI product type.
			put(PLAModel.getInstance().TIMELINE.TIMELINE_ID.getCompleteName(), 
					PlaProductType.TOI);
			put(PLAModel.getInstance().TIMELINE.TIMELINE_OID.getCompleteName(), 
					PlaProductType.TOI);
			put(PLAModel.getInstance().TIMELINE.TYPE.getCompleteName(), 
					PlaProductType.TOI);
			put(PLAModel.getInstance().SCANNING_BEAM.FILE_ID.getCompleteName(), 
					PlaProductType.SCANNING_BEAM);
			put(PLAModel.getInstance().SCANNING_BEAM.SCANNING_BEAM_OID.getCompleteName(), 
					PlaProductType.SCANNING_BEAM);
			put(PLAModel.getInstance().SIMULATED_MAP.FILE_ID.getCompleteName(), 
					PlaProductType.SIMULATED_MAP);
			put(PLAModel.getInstance().SIMULATED_MAP.SIMULATED_MAP_OID.getCompleteName(), 
					PlaProductType.SIMULATED_MAP);
			put(PLAModel.getInstance().HPR.FILE_ID.getCompleteName(), 
					PlaProductType.HPR);
			put(PLAModel.getInstance().HPR.HPR_OID.getCompleteName(), 
					PlaProductType.HPR);
		}
	};
}
