/*
 * Builds a retrieval request from the items of a product query and checks it out as a shopping
 * basket, keeping the basket request id. execute calls prepare, which rewrites the query's result
 * bean into a new one item by item. That new bean becomes a RetrievalBean carrying TAR compression
 * and the user's name. execute then passes this bean to the server's checkout and stores the
 * returned id. The is... helpers read each item's ProductType attribute to decide how it is
 * rewritten.
 */
package esac.archive.pla.sl.web.servlet.data;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.request.DataRequest;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.pla.common.constants.PlaRetrievalConstants.PlaProductType;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.util.HashSet;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class PlaAsyncDataRequest extends DataRequest {

	private static final long serialVersionUID = 1556279867983410961L;
	static Logger logger = Logger.getLogger(PlaAsyncDataRequest.class);

	/**
	 * Fixed to TAR and passed unchanged into every RetrievalBean this class builds.
	 */
	private String compression = "TAR";
	/**
	 * Stays null until execute finishes the checkout.
	 */
	private String shoppingBasketRequestId;

	private RetrievalBean retrievalBean;

	public PlaAsyncDataRequest(DataContainer dataContainerInput, ProjectDetails projectDetails, UserTO userTO) {
		super(dataContainerInput, projectDetails, userTO);
	}

	public void prepare() throws Exception {
		retrievalBean = createRetrievalBean(getUserTO(), compression, getDataContainerInput());
	}

	@Override
	public void execute() throws Exception {
		// prepare must run first, because the checkout below uses the retrievalBean field it sets,
		// and that field is null before then.
		prepare();

		logger.info("getDataContainerInput().getRequestType()" + getDataContainerInput().getRequestType());

		logger.info("RetrievalBeam: " + PlaUtils.dumpRetrievalBean(retrievalBean));

		// doShoppingBasketCheckOut
		shoppingBasketRequestId = EnvironmentDefs.getProjectClassesFactory()
				.getServer().doShoppingBasketCheckOut(retrievalBean,
						getUserTO());

	}

	private RetrievalBean createRetrievalBean(UserTO userTO,
			String compression, DataContainer dataContainerInput)
					throws Exception {

		final IResultBean originalResultBean = dataContainerInput
				.getResultBean();

		final IResultBean decomposedResultBean = new ResultBean();

		HashSet<RetrievalElement> retrievalElementSet = null;

		// Each item falls into one of three cases, checked in order: a map-and-beam cut, a
		// multi-attribute item of another type, or anything else, which is passed through as is.
		while (originalResultBean.hasNextItem()) {

			final ResultBeanItem resultBeanItem = (ResultBeanItem) originalResultBean
					.nextItem();

			// Cut Map and Beam action (Both ProductType have to be considered)
			if (isCutMapAndBeamAction(resultBeanItem)) {

				// Example: an item with ProductType REP_MAP_AND_BEAM and a position attribute
				// becomes two items with the same position, one typed REP_MAP and one REP_BEAM.
				// Separate copies are needed so the two ProductType values don't overwrite each
				// other.
				final ResultBeanItem rbItemMap = cloneRbItem(resultBeanItem);

				rbItemMap.setAttribute("ProductType",
						PlaProductType.REP_MAP.name());

				decomposedResultBean.addItem(rbItemMap);

				final ResultBeanItem rbItemBeam = cloneRbItem(resultBeanItem);

				rbItemBeam.setAttribute("ProductType",
						PlaProductType.REP_BEAM.name());

				decomposedResultBean.addItem(rbItemBeam);

			} else if (!(isMapCuttingAction(resultBeanItem)
					|| isRetrievalBeamAction(resultBeanItem)
					|| isToiCuttingAction(resultBeanItem))
					&& resultBeanItem.getAttributes().size() >= 2) {
				// Generate a ResultBeanItem for each Map and for each Plane.
				for (Object keyRBean : resultBeanItem.getAttributes().keySet()) {
					final ResultBeanItem item = new ResultBeanItem();
					item.setAttribute(keyRBean, resultBeanItem
							.getAttribute(keyRBean));
					decomposedResultBean.addItem(item);
				}
			} else {
				// Single-attribute items and the excluded types are added as the same object, not
				// as a copy.
				decomposedResultBean.addItem(resultBeanItem);
			}

		}

		// The project factory turns only the rewritten items into the element set; the original
		// result bean is not passed on.
		retrievalElementSet = EnvironmentDefs.getProjectClassesFactory()
				.getRetrievalBeanFactory()
				.getRetrievalElementSet(decomposedResultBean);

		return new RetrievalBean(userTO.getUserName(), compression,
				retrievalElementSet);
	}

	/**
	 * True for the four map and beam cutting types; an item with no ProductType gives false.
	 */
	public Boolean isMapCuttingAction(ResultBeanItem resultBeanItem) {
		final PlaProductType retrievalType = getProductType(resultBeanItem);
		return (PlaProductType.REP_MAP.equals(retrievalType)
				|| PlaProductType.REP_MAP_ALL.equals(retrievalType)
				|| PlaProductType.REP_BEAM.equals(retrievalType)
				|| PlaProductType.REP_BEAM_ALL.equals(retrievalType));
	}

	public Boolean isRetrievalBeamAction(ResultBeanItem resultBeanItem) {
		final PlaProductType retrievalType = getProductType(resultBeanItem);
		return (PlaProductType.BEAM.equals(retrievalType));
	}

	public Boolean isToiCuttingAction(ResultBeanItem resultBeanItem) {
		final PlaProductType retrievalType = getProductType(resultBeanItem);
		return (PlaProductType.TOI_CUTTING.equals(retrievalType));
	}

	/**
	 * Copying into a Hashtable throws NullPointerException if any attribute key or value is null.
	 * valueOf throws IllegalArgumentException for a ProductType string that names no constant.
	 * Either exception aborts execute.
	 */
	public Boolean isCutMapAndBeamAction(ResultBeanItem resultBeanItem) {
		final Hashtable<String, Object> modelHashtable = new Hashtable<String, Object>(
				resultBeanItem.getAttributes());
		final Object productType = modelHashtable.get("ProductType");
		if (productType == null) {
			return false;
		}

		final PlaProductType retrievalType = PlaProductType.valueOf(productType
				.toString());
		return PlaProductType.REP_MAP_AND_BEAM.equals(retrievalType);
	}

	/**
	 * Returns null when the attribute is absent, so the equals checks in the callers yield false
	 * instead of failing.
	 */
	private PlaProductType getProductType(ResultBeanItem resultBeanItem) {
		final Hashtable<String, Object> modelHashtable = new Hashtable<String, Object>(
				resultBeanItem.getAttributes());
		final Object productType = modelHashtable.get("ProductType");
		return productType == null ? null : PlaProductType.valueOf(productType
				.toString());
	}

	public String getShoppingBasketRequestId() {
		return shoppingBasketRequestId;
	}

	/**
	 * Copies every attribute pair into a fresh item, so each copy made for a map-and-beam cut can
	 * take its own ProductType.
	 */
	private ResultBeanItem cloneRbItem(final ResultBeanItem item) {

		final ResultBeanItem clonedRbItem = new ResultBeanItem();

		for (Object key : item.getAttributes().keySet()) {

			clonedRbItem.setAttribute(key, item.getAttributes().get(key));
		}

		return clonedRbItem;
	}

}
