/* Stand-in for the archive framework: part of the query model (QueryBean). */
package esac.archive.absi.modules.common.querybean;

/**
 * A function in the selection, known by its alias.
 */
public class FunctionItem implements SelectionItem {

	private static final long serialVersionUID = 1L;

	private final Alias alias;

	/** @param aliasName name the function's column is known by */
	public FunctionItem(final String aliasName) {
		this.alias = new Alias(aliasName);
	}

	/** @return the alias */
	public Alias getAlias() {
		return alias;
	}

	/** The name a function's column is known by. */
	public static class Alias implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private final String name;

		/** @param name the alias name */
		public Alias(final String name) {
			this.name = name;
		}

		/** @return the alias name */
		public String getName() {
			return name;
		}
	}
}
