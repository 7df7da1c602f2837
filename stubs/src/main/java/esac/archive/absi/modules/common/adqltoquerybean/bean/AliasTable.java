/* Stand-in for the archive framework: the project's name aliases for queries. */
package esac.archive.absi.modules.common.adqltoquerybean.bean;

import java.util.Hashtable;

/**
 * Aliases (alias -> model name) that queries may use instead of model names.
 */
public final class AliasTable {

	private static Hashtable<?, ?> aliasTable;

	private AliasTable() {
	}

	/** @param table the aliases, alias -> model name */
	public static void setALIAS_TABLE(final Hashtable<?, ?> table) {
		aliasTable = table;
	}

	/** @return the aliases, or null when none are set */
	public static Hashtable<?, ?> getALIAS_TABLE() {
		return aliasTable;
	}
}
