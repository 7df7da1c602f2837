package esac.archive.pla.sl.web.resolver;

	/**
	 * Object containing the simbad response. Following fields are only
	 * contained:
	 * [name/ra/dec/galdimMajAxis/galdimMinAxis,...]
	 *
	 */
	public class SimbadResult {

		/**
		 * Name that was resolved
		 */
		String name;

		/**
		 * Right Ascension in decimal degrees for object resolved
		 */
		String raDeg;

		/**
		 * Declination in decimal degrees for object resolved
		 */
		String decDeg;

		/**
		 * Major axis in decimal degrees for galaxy  in object resolved
		 */
		String galdimMajAxis;
		
		/**
		 * Minor axis in decimal degrees for galaxy  in object resolved
		 */
		String galdimMinAxis;
		
		/**
		 * Angle in decimal degrees for galaxy  in object resolved
		 */
		String galdimAngle;

		/**
		 * Gets name
		 * @return name
		 */
		public final String getName() {
			return name;
		}

		/**
		 * Sets name
		 * @param inputName name to set
		 */
		public final void setName(final String inputName) {
			this.name = inputName;
		}

		/**
		 * Gets  Right ascension in decimal degrees
		 * @return Right ascension
		 */
		public final String getRaDeg() {
			return raDeg;
		}

		/**
		 * Sets Right Ascension
		 * @param inputRaDeg  Right Ascension in decimal degrees
		 */
		public final void setRaDeg(final String inputRaDeg) {
			this.raDeg = inputRaDeg;
		}

		/**
		 * Gets Declination of object
		 * @return Declination of object
		 */
		public final String getDecDeg() {
			return decDeg;
		}

		/**
		 * Sets Declination in decimal degrees
		 * @param inputDecDeg  Declination in decimal degrees
		 */
		public final void setDecDeg(final String inputDecDeg) {
			this.decDeg = inputDecDeg;
		}

		/**
		 * Gets major axis in decimal degrees of galaxy in object
		 * @return major axis in decimal degrees of galaxy in object
		 */
		public final String getGaldimMajAxis() {
			return galdimMajAxis;
		}

		/**
		 * Sets major axis in decimal degrees of galaxy in object
		 * @param inputGaldimMajAxis major axis in decimal degrees of galaxy in object
		 */
		public final void setGaldimMajAxis(final String inputGaldimMajAxis) {
			this.galdimMajAxis = inputGaldimMajAxis;
		}
		
		/**
		 * Gets minor axis in decimal degrees of galaxy in object
		 * @return minor axis in decimal degrees of galaxy in object
		 */
		public final String getGaldimMinAxis() {
			return galdimMinAxis;
		}

		/**
		 * Sets minor axis in decimal degrees of galaxy in object
		 * @param inputGaldimMinAxis minor axis in decimal degrees of galaxy in object
		 */
		public final void setGaldimMinAxis(final String inputGaldimMinAxis) {
			this.galdimMinAxis = inputGaldimMinAxis;
		}
		
		
		/**
		 * Gets angle in  degrees of galaxy in object
		 * @return angle in decimal degrees of galaxy in object
		 */
		public final String getGaldimAngle() {
			return galdimAngle;
		}

		/**
		 * Sets angle in decimal degrees of galaxy in object
		 * @param inputGaldimAngle Angle in decimal degrees of galaxy in object
		 */
		public final void setGaldimAngle(final String inputGaldimAngle) {
			this.galdimAngle = inputGaldimAngle;
		}
		
		@Override
		public final String toString() {
			return "SimbadResult [name=" + name + ", raDeg="
					+ raDeg + ", decDeg=" + decDeg + ", galdimMajAxis=" + galdimMajAxis
					+ ", galdimMinAxis="+ galdimMinAxis 
					+ ", galdimAngle="+ galdimAngle 
					+ "]";
		}

		/**
		 * Builds a JSON representation for the parsed result
		 * @return  JSON representation of SimbadResult
		 */
		public final String toJsonString() {
			final StringBuffer jsonString = new StringBuffer();
			jsonString.append("{");
			jsonString.append("\"");
			jsonString.append("name");
			jsonString.append("\"");
			jsonString.append(":");
			jsonString.append("\"");
			jsonString.append(this.getName());
			jsonString.append("\"");
			jsonString.append(",");
			jsonString.append("\"");
			jsonString.append("raDeg");
			jsonString.append("\"");
			jsonString.append(":");
			jsonString.append("\"");
			jsonString.append(this.getRaDeg());
			jsonString.append("\"");
			jsonString.append(",");
			jsonString.append("\"");
			jsonString.append("decDeg");
			jsonString.append("\"");
			jsonString.append(":");
			jsonString.append("\"");
			jsonString.append(this.getDecDeg());
			jsonString.append("\"");
			jsonString.append(",");
			jsonString.append("\"");
			jsonString.append("galdimMajAxis");
			jsonString.append("\"");
			jsonString.append(":");
			jsonString.append("\"");
			jsonString.append(this.getGaldimMajAxis());
			jsonString.append("\"");
			jsonString.append(",");
			jsonString.append("\"");
			jsonString.append("galdimMinAxis");
			jsonString.append("\"");
			jsonString.append(":");
			jsonString.append("\"");
			jsonString.append(this.getGaldimMinAxis());
			jsonString.append("\"");
			jsonString.append(",");
			jsonString.append("\"");
			jsonString.append("galdimAngle");
			jsonString.append("\"");
			jsonString.append(":");
			jsonString.append("\"");
			jsonString.append(this.getGaldimAngle());
			jsonString.append("\"");
			jsonString.append("}");
			return jsonString.toString();
		}
	}
