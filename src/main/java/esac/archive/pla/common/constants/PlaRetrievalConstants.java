package esac.archive.pla.common.constants;

/**
 * Constants of data retrieval.
 */
public final class PlaRetrievalConstants {

	private PlaRetrievalConstants() {
	}

	/**
	 * Kinds of product a retrieval element asks for.
	 */
	public enum PlaProductType {
		MAP, SOURCE_LIST, SOURCE, OP_FILE, POSH, GENERIC_FILE, DOCUMENT, SOURCE_LIST_ASSOCIATED_PRODUCT, COSMO,
		ANC_DATA, SW_FILE, TOI, SCANNING_BEAM, SIMULATED_MAP, HPR,
		REP_MAP, REP_MAP_ALL, REP_BEAM, REP_BEAM_ALL, REP_BEAM_PREV_IMG, REP_MAP_AND_BEAM, BEAM, TOI_CUTTING,
		PLAAVI_BANDPASS_OP
	}
}
