package esac.archive.pla.common.constants;

/**
 * General constants of the archive.
 */
public final class PlaGeneralConstants {

	private PlaGeneralConstants() {
	}

	/**
	 * Stokes parameter a map column holds: temperature (I) or polarisation (Q, U).
	 */
	public enum MapColumn {
		I, Q, U;

		/** @return the Stokes parameter of a column name (I_STOKES, TEMPERATURE, Q_STOKES, U_STOKES...), or null */
		public static MapColumn getColumnTypeByName(final String columnName) {
			String name = columnName == null ? "" : columnName.trim().toUpperCase();
			if (name.equals("I") || name.startsWith("I_") || name.startsWith("TEMP")) {
				return I;
			}
			if (name.equals("Q") || name.startsWith("Q_")) {
				return Q;
			}
			if (name.equals("U") || name.startsWith("U_")) {
				return U;
			}
			return null;
		}
	}
}
