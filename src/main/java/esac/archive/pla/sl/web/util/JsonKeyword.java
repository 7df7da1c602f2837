/*
 * Shared string tokens for writing JSON text by hand: braces, brackets, quotes, separators, field
 * names, link keys and a substitute for periods.
 */
package esac.archive.pla.sl.web.util;

public class JsonKeyword {
	
	public static final String
	FILE_START = "{",
	FILE_END = "}",
	TOTAL_KEYWORD = "total",
	DATA_KEYWORD = "data",
	IDENTIFIER_KEYWORD = "identifier",
	DATA_BLOCK_START = "[",
	DATA_BLOCK_END = "]",
	DATA_ELEMENT_START = "{",
	DATA_ELEMENT_END = "}" ,
	END_OF_LINE = "\n",
	EQUALS = ":",
	QUOTES = "\"",
	EMPTY_SPACE = "     ",
	COMMA = ",",
	LINK_DOWNLOAD = "link:download",
	LINK_POSTCARD = "link:postcard",
	LINK_DETAILS = "link:details",
	PERIOD = ".",
	PERIOD_REPLACEMENT = "__";
	
	
	/**
	 * Throws so that no instance can be made, even through a subclass calling this constructor.
	 */
	protected JsonKeyword() {
		throw new UnsupportedOperationException();
	}
	
}
