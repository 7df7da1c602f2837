/*
 * Holds the punctuation and key names used to assemble JSON output: braces and brackets for the
 * document and data blocks, the separators, and key names for totals, averages, the resource class
 * and links. All members are static constants.
 */
package esac.archive.pla.sl.web.view.impl;

public class JsonKeyword {
    public static final String FILE_START  = "{";
	public static final String FILE_END    = "}";

	public static final String TOTAL_KEYWORD    = "total";
	public static final String SOURCE_DATA_AVERAGE = "sourceDataAverage";
	public static final String CURRENT_DATA_AVERAGE = "currentDataAverage";
	public static final String RESOURCE_CLASS = "resourceClass";
	
	public static final String DATA_KEYWORD     = "data";
	
	public static final String IDENTIFIER_KEYWORD     = "identifier";	
	public static final String DATA_BLOCK_START = "[";
	public static final String DATA_BLOCK_END   = "]";

	public static final String DATA_ELEMENT_START = "{";
	public static final String DATA_ELEMENT_END   = "}";
	public static final String END_OF_LINE      = "\n";
	public static final String EQUALS           = ":";
	public static final String QUOTES           = "\"";
	public static final String EMPTY_SPACE      = "     ";
	public static final String COMMA            = ",";

	public static final String LINK_DOWNLOAD = "dataAccessReference";
	public static final String LINK_POSTCARD = "quickLook";
	public static final String LINK_DETAILS = "navigationLink";
	
	
	public static final String PERIOD             = ".";
	public static final String PERIOD_REPLACEMENT = "__";

	
	/**
	 * The constructor always throws, so neither this class nor any subclass can be instantiated.
	 */
	protected JsonKeyword()
	{
		throw new UnsupportedOperationException();
	}



}
