package esac.archive.pla.common.model.utils;

import esac.archive.pla.common.constants.PlaGeneralConstants.MapColumn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cut of products (maps, or timelines) to a square region of the sky.
 */
public class RepMapQueryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double roiLon;
	private final double roiLat;
	private final double roiWidth;
	private final List<MapItem> mapList = new ArrayList<MapItem>();

	/**
	 * @param roiLon galactic longitude of the centre (degrees)
	 * @param roiLat galactic latitude (degrees)
	 * @param roiWidth width (degrees)
	 */
	public RepMapQueryBean(final double roiLon, final double roiLat, final double roiWidth) {
		this.roiLon = roiLon;
		this.roiLat = roiLat;
		this.roiWidth = roiWidth;
	}

	public double getRoiLon() {
		return roiLon;
	}

	public double getRoiLat() {
		return roiLat;
	}

	public double getRoiWidth() {
		return roiWidth;
	}

	/** @return the products to cut */
	public List<MapItem> getMapList() {
		return mapList;
	}

	/** A product to cut and, per extension, the columns to keep. */
	public static class MapItem implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String oid;
		private final Map<Integer, List<ColumnInfoWrapper>> columnsPerExtension = new LinkedHashMap<Integer, List<ColumnInfoWrapper>>();

		/** @param oid the product's OID */
		public MapItem(final String oid) {
			this.oid = oid;
		}

		public String getOid() {
			return oid;
		}

		public Map<Integer, List<ColumnInfoWrapper>> getColumnsPerExtension() {
			return columnsPerExtension;
		}
	}

	/** A column to keep, with the map-making factors to apply to it, if any. */
	public static class ColumnInfoWrapper implements Serializable {

		private static final long serialVersionUID = 1L;

		private final Integer columnIndex;
		private PlaaviMetadata plaaviMetadata;

		/** @param columnIndex index of the column in its extension */
		public ColumnInfoWrapper(final Integer columnIndex) {
			this.columnIndex = columnIndex;
		}

		public Integer getColumnIndex() {
			return columnIndex;
		}

		public PlaaviMetadata getPlaaviMetadata() {
			return plaaviMetadata;
		}

		public void setPlaaviMetadata(final PlaaviMetadata plaaviMetadata) {
			this.plaaviMetadata = plaaviMetadata;
		}
	}

	/** The factors the map-making service computed for a column. */
	public class PlaaviMetadata implements Serializable {

		private static final long serialVersionUID = 1L;

		private final Double factor;
		private final String filters;
		private final String mcMask;
		private Map<MapColumn, String> csMatrix;
		private String errorEstimation;

		/**
		 * @param factor factor to multiply the column by
		 * @param filters request the factor comes from
		 * @param mcMask mask, or null
		 */
		public PlaaviMetadata(final Double factor, final String filters, final String mcMask) {
			this.factor = factor;
			this.filters = filters;
			this.mcMask = mcMask;
		}

		public Double getFactor() {
			return factor;
		}

		public String getMcMask() {
			return mcMask;
		}

		public void setCsMatrix(final Map<MapColumn, String> csMatrix) {
			this.csMatrix = csMatrix;
		}

		public String getErrorEstimation() {
			return errorEstimation;
		}

		public void setErrorEstimation(final String errorEstimation) {
			this.errorEstimation = errorEstimation;
		}
	}
}
