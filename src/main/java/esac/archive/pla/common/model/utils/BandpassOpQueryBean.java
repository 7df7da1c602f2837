package esac.archive.pla.common.model.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * A bandpass correction: each frequency map with its correction map, optionally cut to a region.
 */
public class BandpassOpQueryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> freqToCorrMap;
	private boolean zodiMaps;
	private RepMapQueryBean repMapQueryBean;

	/** @param freqToCorrMap frequency map OID to correction map OID */
	public BandpassOpQueryBean(final Map<String, String> freqToCorrMap) {
		this.freqToCorrMap = freqToCorrMap;
	}

	public Map<String, String> getFreqToCorrMap() {
		return freqToCorrMap;
	}

	public boolean isZodiMaps() {
		return zodiMaps;
	}

	public void setZodiMaps(final boolean zodiMaps) {
		this.zodiMaps = zodiMaps;
	}

	/** @return the cut to apply, or null */
	public RepMapQueryBean getRepMapQueryBean() {
		return repMapQueryBean;
	}

	public void setRepMapQueryBean(final RepMapQueryBean repMapQueryBean) {
		this.repMapQueryBean = repMapQueryBean;
	}
}
