package esac.archive.pla.common.model.transferobjects;

import java.io.Serializable;

/**
 * A column of a map extension.
 */
public class MapExtensionColumnTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Integer mapExtensionColumnIndex;

	/**
	 * @param name column name
	 * @param mapExtensionColumnIndex position of the column, from 1
	 */
	public MapExtensionColumnTO(final String name, final Integer mapExtensionColumnIndex) {
		this.name = name;
		this.mapExtensionColumnIndex = mapExtensionColumnIndex;
	}

	/** @return the column name */
	public String getName() {
		return name;
	}

	/** @return the position of the column, from 1 */
	public Integer getMapExtensionColumnIndex() {
		return mapExtensionColumnIndex;
	}
}
