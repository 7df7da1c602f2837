package esac.archive.pla.ifcs.model.client;

/**
 * The user details a client receives, by key.
 */
public enum UserEntity {
	USERNAME_ATTRIBUTE("USERNAME"),
	EMAIL_ATTRIBUTE("EMAIL"),
	RELEASES_ATTRIBUTE("RELEASES"),
	PLAAVI_ACTIVE_ATTRIBUTE("PLAAVI_ACTIVE"),
	ADMIN_ACTIVE_ATTRIBUTE("ADMIN_ACTIVE");

	private final String attributeId;

	UserEntity(final String attributeId) {
		this.attributeId = attributeId;
	}

	/** @return the key of the detail */
	public String getAttributeId() {
		return attributeId;
	}
}
