package esac.archive.pla.ifcs.query.client;

/**
 * Constants of the client queries.
 */
public final class QueryConstants {

	private QueryConstants() {
	}

	/**
	 * Paths of the HTTP actions the clients call.
	 */
	public enum HttpGetAction {
		DATA_GET_ACTION("product-action?"),
		PLAAVI_UPLOAD_MASK_ACTION("plaavi-upload-mask-action"),
		PLAAVI_UPLOAD_BANDPASS_ACTION("plaavi-upload-bandpass-action");

		private final String action;

		HttpGetAction(final String action) {
			this.action = action;
		}

		/** @return the action path */
		@Override
		public String toString() {
			return action;
		}
	}
}
