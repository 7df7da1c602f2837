/*
 * Turns each item of a query result bean into a retrieval element for the archive retrieval
 * module. getRetrievalElementSet walks the items, copies each item's attributes and passes them
 * through convertHashTable, which copies every key, infers or converts ProductType to the
 * PlaProductType enum, and fills RetrievalType. For rep map, rep beam, beam and TOI cutting
 * product types, formatRetrievalBeanIfProceeds swaps the plain attributes for a smaller table
 * holding a query bean built from the JSON SETTINGS value. The first converted item's
 * RetrievalType is carried into later conversions as their default.
 */
package esac.archive.pla.sl.web.factory;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.modules.cl.aio.exceptions.MalformedException;
import esac.archive.absi.modules.cl.aio.interfaces.RetrievalBeanFactoryInterface;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.pla.common.constants.PlaRetrievalConstants;
import esac.archive.pla.common.model.utils.EffectiveBeamsQueryBean;
import esac.archive.pla.common.model.utils.RepMapQueryBean;
import esac.archive.pla.sl.web.util.PlaEntityLists;
import esac.archive.pla.sl.web.util.PlaUtils;
import esac.archive.pla.sl.web.util.PlaaviFactorsContainer;
import esac.archive.pla.sl.web.util.PlaaviUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlaRetrievalBeanFactory implements RetrievalBeanFactoryInterface {

	// Class private constants
	private static final Logger LOG = Logger.getLogger(PlaRetrievalBeanFactory.class);

	/**
	 * Constructor
	 */
	public PlaRetrievalBeanFactory() {
		LOG.debug("[PlaRetrievalBeanFactory] Into PlaRetrievalBeanFactory()");
	}

	/**
	 * Reads the bean through hasNextItem/nextItem and returns one element per item; elements that
	 * RetrievalElement's equality treats as equal are kept once by the HashSet.
	 */
	@Override
	public final HashSet<RetrievalElement> getRetrievalElementSet(final IResultBean resultBean) {

		LOG.info("In PlaRetrievalBeanFactory.getRetrievalElementSet()");
		final HashSet<RetrievalElement> retrievalElementSet = new HashSet<RetrievalElement>();

        // Shared across loop passes: null until the first item is converted, then that item's
        // RetrievalType, used by convertHashTable as the fallback for later items that carry none.
        String defRetrievalType = null;

		try {
			// Transform query data pairs to retrieval data pairs
			while (resultBean.hasNextItem()) {

				final ResultBeanItem resultBeanItem = (ResultBeanItem) resultBean.nextItem();
                // The Hashtable copy constructor throws NullPointerException on a null key or
                // value, which the catch below wraps like any other failure.
                final Hashtable<String,Object> modelHashtable = new Hashtable<String, Object>(resultBeanItem.getAttributes());
                final Hashtable<String,Object> convertedHashtable = convertHashTable(modelHashtable, defRetrievalType);

                // Only the first item sets the default; e.g. item 1 with "X" and item 2 with no
                // RetrievalType both end up "X", while if item 1 has none it becomes "PRODUCT" and
                // so does every later item lacking one.
                if (defRetrievalType == null){
                    defRetrievalType = convertedHashtable.get("RetrievalType").toString();
                }

				LOG.info("[getRetrievalElementSet]ResultBeanItem converted ==>" + convertedHashtable.get("RetrievalType"));
				final RetrievalElement retrievalElement = new RetrievalElement(convertedHashtable);
				retrievalElementSet.add(retrievalElement);

			}

			return retrievalElementSet;

		} catch (Exception e) {
			LOG.error("[PlaRetrievalBeanFactory] Exception in PlaRetrievalBeanFactory.getRetrievalElementSet()", e);
			throw new RuntimeException(e);
		}
	}

	private final Hashtable<String, Object> convertHashTable(final Hashtable<String, Object> modelHashtable, String defRetrievalType) throws Exception {
		
		// We check first if there are data identifiers in the request
		if (modelHashtable.size() < 1) {
			// An item with no attributes is rejected before any conversion is tried.
			throw new MalformedException("Malformed retrieval request: none data identifiers.");
		}
		
		final Hashtable<String, Object> returnHashtable = new Hashtable<String, Object>();
        
        for (Iterator<String> it = modelHashtable.keySet().iterator(); it.hasNext();) {
        	final String key = it.next();
        	// Values are cast to String, so a non-String attribute throws ClassCastException; when
        	// two keys differ only in case, the first one met in enumeration order supplies the
        	// value for both.
        	String value = getValueIgnoreCase(modelHashtable, key);
			returnHashtable.put(key, value);
			LOG.info("[convertHashTable] key/value: " + key + " === " + value);
			
			// An explicit "ProductType" key always wins, because its own put above is
			// unconditional while an inferred value is only set while the slot is still empty;
			// among several associate keys, the one met first in Hashtable order, which is
			// unspecified, decides.
			if (returnHashtable.get("ProductType") == null 
				&& PlaEntityLists.ASSOCIATE_PRODUCT_TYPES.keySet().contains(key)) {
				returnHashtable.put("ProductType", PlaEntityLists.ASSOCIATE_PRODUCT_TYPES.get(key));
				LOG.info("ProductType: " + PlaEntityLists.ASSOCIATE_PRODUCT_TYPES.get(key));
			}
		}
        
        if (returnHashtable.get("ProductType") == null) {
        	throw new MalformedException("Malformed retrieval request:  missing ProductType parameter.");
        } 

		// Check if ProductType can be converted to enumerated
		if (!(returnHashtable.get("ProductType") instanceof PlaRetrievalConstants.PlaProductType)) {
			returnHashtable.put("ProductType",
					PlaRetrievalConstants.PlaProductType.valueOf(returnHashtable.get("ProductType").toString()));
		}
		
		// Looked up case-insensitively in the original attributes; an absent key and an empty
		// value both give "" and so both fall back to the default.
		String retrievalType = getValueIgnoreCase(modelHashtable, "RetrievalType"); 
        if (retrievalType.length() == 0 && defRetrievalType != null) {
        	retrievalType = defRetrievalType;
        } else if (retrievalType.length() == 0) {
        	retrievalType = "PRODUCT";
        }
        
        returnHashtable.put("RetrievalType", retrievalType);

		return formatRetrievalBeanIfProceeds(returnHashtable);
    }
	
	/**
	 * Linear scan of the keys on every call, returning "" rather than null when no key matches.
	 */
	private static String getValueIgnoreCase(final Hashtable<String, Object> originHashtable, final String key) {
		// Hash is not case sensitive
		Enumeration<String> e = originHashtable.keys();
		while (e.hasMoreElements()) {
			String thisKey = e.nextElement();
			if (thisKey.equalsIgnoreCase(key)) {
				return (String) originHashtable.get(thisKey);
			}
		}
		return "";
	}

	/**
	 * Three enum constants count as rep beam cutting.
	 */
	private Boolean isRepBeamProductType(final PlaRetrievalConstants.PlaProductType productType) {
		return PlaRetrievalConstants.PlaProductType.REP_BEAM.equals(productType)
				|| PlaRetrievalConstants.PlaProductType.REP_BEAM_ALL.equals(productType)
				|| PlaRetrievalConstants.PlaProductType.REP_BEAM_PREV_IMG.equals(productType);
	}

	private Boolean isBeamProductType(final PlaRetrievalConstants.PlaProductType productType) {
		return PlaRetrievalConstants.PlaProductType.BEAM.equals(productType);
	}

	private Boolean isToiCuttingProductType(final PlaRetrievalConstants.PlaProductType productType) {
		return PlaRetrievalConstants.PlaProductType.TOI_CUTTING.equals(productType);
	}

	/**
	 * Other product types pass through unchanged with all their attributes; the four handled types
	 * get a new table with only ProductType, RetrievalType and the built query bean, so SETTINGS
	 * and PLAAVI_FILTERS are consumed here and not forwarded.
	 */
	private Hashtable<String, Object> formatRetrievalBeanIfProceeds(final Hashtable<String, Object> inputTable) throws Exception {

		PlaRetrievalConstants.PlaProductType productType = (PlaRetrievalConstants.PlaProductType) inputTable.get("ProductType");

		if (!PlaUtils.isRepMapProductType(productType) && !isRepBeamProductType(productType) && !isBeamProductType(productType) && !isToiCuttingProductType(productType)) {
			return inputTable;
		}

		Hashtable<String, Object> returnHashtable = new Hashtable<String, Object>();

		returnHashtable = new Hashtable<String, Object>();
		returnHashtable.put("ProductType", productType);
		returnHashtable.put("RetrievalType", inputTable.get("RetrievalType"));

		if (PlaUtils.isRepMapProductType(productType)) {
			completeRBForMapCutting(returnHashtable, inputTable);
		} else if (isRepBeamProductType(productType)) {
			completeRBForBeamCutting(returnHashtable, inputTable);
		} else if (isBeamProductType(productType)) {
			completeRBForBeamRetrieval(returnHashtable, inputTable);
		} else if (isToiCuttingProductType(productType)) {
			completeRBForToiCutting(returnHashtable, inputTable);
		}

		return returnHashtable;

	}

	private void completeRBForMapCutting(final Hashtable<String, Object> returnHashtable, final Hashtable<String, Object> inputTable) throws Exception {

		// SETTINGS is matched with exact case, unlike the case-insensitive lookups elsewhere, and
		// its text must parse as a JSON object.
		if (!inputTable.containsKey("SETTINGS")) {
			throw new IllegalArgumentException("[PlaUtils.buildBasicRepMapQueryBean] The input object is null.");
		}

		final JSONObject settings = new JSONObject(inputTable.get("SETTINGS").toString());
		// The second argument is false here and true for rep beam cutting.
		final RepMapQueryBean query = PlaUtils.buildBasicRepMapQueryBean(settings, false);
		// Factors are attached to the query's column objects before the bean is stored, so the
		// stored bean carries them.
		addPlaaviFactorsIfProceeds(inputTable, query);
		returnHashtable.put("REP_MAP_QUERY_BEAN", query);
	}

	private void addPlaaviFactorsIfProceeds(Hashtable<String, Object> inputTable, final RepMapQueryBean query) throws Exception {

		String plaaviFilters = getValueIgnoreCase(inputTable, "PLAAVI_FILTERS");
		// A missing, empty or blank PLAAVI_FILTERS value leaves the query untouched.
		if (plaaviFilters != null && plaaviFilters.trim().length() > 0) {
			// Expected as a JSON array of objects, each with a "columns" array and a
			// "plaavifilters" value; org.json throws JSONException when either key is missing.
			final JSONArray array = new JSONArray(plaaviFilters);

			for (int i = 0; i < array.length(); i++) {
				final JSONObject arrayItem = array.getJSONObject(i);
				final JSONArray columnsArray = arrayItem.getJSONArray("columns");
				final Object itemFilters = arrayItem.get("plaavifilters");

				if (columnsArray == null || itemFilters == null) {
					throw new IllegalStateException(
							"[addPlaaviFactorsIfProceeds]Invalid format of PLAAVI_FILTERS,  columns or plaavifilters parameters are null");
				}

				final PlaaviFactorsContainer plaaviFactor = PlaaviUtils.retrievePlaaviFactor(itemFilters.toString());
				// Only the first map of the query receives factors; an empty map list makes get(0)
				// throw.
				final RepMapQueryBean.MapItem uniqueMap = query.getMapList().get(0);
				List<RepMapQueryBean.ColumnInfoWrapper> columns = new ArrayList<RepMapQueryBean.ColumnInfoWrapper>();

				// Only the columns of the last extension are kept
				for (Integer extensionId : uniqueMap.getColumnsPerExtension().keySet()) {
					columns = uniqueMap.getColumnsPerExtension().get(extensionId);
				}

				for (RepMapQueryBean.ColumnInfoWrapper columnItem : columns) {
					// Matches by searching the serialised JSON text for the quoted index: columns
					// ["1","3"] serialises with "3" in quotes, so column index 3 matches, but a
					// numeric entry [3] has no quotes and matches nothing.
					if (columnsArray.toString().contains("\"" + columnItem.getColumnIndex() + "\"")) {
						// Each matching column gets its own metadata object built from the same
						// factor container; error estimation is only set when the container has
						// one.
						final RepMapQueryBean.PlaaviMetadata plaaviData = query.new PlaaviMetadata(plaaviFactor.getFactor(), itemFilters.toString(), plaaviFactor.getMcMask());
						plaaviData.setCsMatrix(plaaviFactor.getCsMatrix());
						if (plaaviFactor.getErrorEstimation() != null) {
							plaaviData.setErrorEstimation(plaaviFactor.getErrorEstimation());
						}
						// A later array item naming the same column calls this setter again for
						// that column.
						columnItem.setPlaaviMetadata(plaaviData);
						LOG.info("[addPlaaviFactorsIfProceeds] adding factor: " + plaaviFactor + " for column " + columnItem.getColumnIndex());
					}
				}
				
			}
		}

	}

	/**
	 * Builds both a rep map bean and a single-type effective beams bean from the same settings
	 * object.
	 */
	private void completeRBForBeamCutting(final Hashtable<String, Object> returnHashtable, final Hashtable<String, Object> inputTable) throws Exception {

		if (!inputTable.containsKey("SETTINGS")) {
			throw new IllegalArgumentException("[PlaUtils.buildBasicRepMapQueryBean] The input object is null.");
		}

		final JSONObject settings = new JSONObject(inputTable.get("SETTINGS").toString());
		returnHashtable.put("REP_MAP_QUERY_BEAN", PlaUtils.buildBasicRepMapQueryBean(settings, true));
		returnHashtable.put("EFFECTIVE_BEAMS_QUERY_BEAN", PlaUtils.buildEffBeamsQuery(settings, EffectiveBeamsQueryBean.QueryType.SINGLE));
	}

	private void completeRBForBeamRetrieval(final Hashtable<String, Object> returnHashtable, final Hashtable<String, Object> inputTable) throws Exception {

		if (!inputTable.containsKey("SETTINGS")) {
			throw new IllegalArgumentException("[PlaUtils.buildBasicRepMapQueryBean] The input object is null.");
		}

		final JSONObject settings = new JSONObject(inputTable.get("SETTINGS").toString());
		EffectiveBeamsQueryBean.QueryType effBeamsQueryType = EffectiveBeamsQueryBean.QueryType.SINGLE;

		// If we find some roi parameter, then we are in a different query type
		if (!settings.isNull("ROI_WIDTH")) {
			effBeamsQueryType = EffectiveBeamsQueryBean.QueryType.MULTIPLE;
		}

		returnHashtable.put("EFFECTIVE_BEAMS_QUERY_BEAN", PlaUtils.buildEffBeamsQuery(settings, effBeamsQueryType));
	}

	private void completeRBForToiCutting(final Hashtable<String, Object> returnHashtable, final Hashtable<String, Object> inputTable) throws Exception {

		if (!inputTable.containsKey("SETTINGS")) {
			throw new IllegalArgumentException("[completeRBForToiCutting.buildToiCuttingQueryBean] The input object SETTINGS can't be null.");
		}

		final JSONObject settings = new JSONObject(inputTable.get("SETTINGS").toString());
		// TOI cutting stores its bean under its own key and builds no rep map or effective beams
		// bean.
		returnHashtable.put("TOI_CUTTING_QUERY_BEAN", PlaUtils.buildToiCuttingQueryBean(settings));
	}
}
