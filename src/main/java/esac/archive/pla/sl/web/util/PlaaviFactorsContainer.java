/*
 * Carries a numeric factor, a mask string, an error-estimation string and a per-MapColumn string
 * matrix as one value. All four are set once in the constructor and only read through getters
 * afterwards. The map is kept as the same reference that was passed in.
 */
package esac.archive.pla.sl.web.util;

import esac.archive.pla.common.constants.PlaGeneralConstants.MapColumn;

import java.util.Map;

public class PlaaviFactorsContainer {
	
	private Double factor;
	private String mcMask, errorEstimation;
	
	private Map<MapColumn,String> csMatrix;
	
	public PlaaviFactorsContainer(	Double inputFactor,
									String inputMcMask,
									String inputErrorEstimation,
									Map<MapColumn,String> inputCsMatrix){
		this.factor = inputFactor;
		this.mcMask = inputMcMask;
		this.errorEstimation = inputErrorEstimation;
		this.csMatrix = inputCsMatrix;
	}

	public Double getFactor() {
		return factor;
	}

	public String getMcMask() {
		return mcMask;
	}

	public Map<MapColumn, String> getCsMatrix() {
		return csMatrix;
	}
	
	public String getErrorEstimation() {
		return errorEstimation;
	}
	
}
