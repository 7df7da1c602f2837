/*
 * Shared constants for the PLA web layer: regex patterns that check numeric request values, an
 * error message template, paths on the PLAAVI job service, the response types and download
 * headers, and the job status enum. The PLAAVI server address is read once from ConfigProperties
 * when the class loads, while every other value is a literal.
 */
package esac.archive.pla.sl.web.util;

public class PlaConstants {

    /**
     * DECIMAL_NUMBER_FORMAT captures an unsigned integer or decimal, and the signed variant allows
     * a leading minus. ROI_CENTER_FORMAT needs an unsigned first value, a comma and a signed
     * second value: "120.5, -30" matches, but "-120,30" does not, and neither does "120,30 "
     * because no whitespace is allowed before the end. FREQ_LIST_FORMAT accepts digit groups with
     * optional commas, such as "30,44,70".
     */
    public static String 
        DECIMAL_NUMBER_FORMAT = "(\\d+(?:\\.\\d+)?)",
        SIGNED_DECIMAL_NUMBER_FORMAT = "(\\-?\\d+(?:\\.\\d+)?)",
        ROI_CENTER_FORMAT = 
            "^\\s*" + DECIMAL_NUMBER_FORMAT + 
            "\\s*\\,\\s*" + 
            SIGNED_DECIMAL_NUMBER_FORMAT + "$",
        FREQ_LIST_FORMAT = "^\\s*(?:(\\d++)\\s*\\,?)+$";
    
	/**
	 * The indexed placeholders {0} and {1} are filled in order, first with the value's name and
	 * then with the expected format.
	 */
	public static String
        ERROR_MSG_NULL_OR_INVALID = "{0} is null or has an invalid format;expected {1}";
        
    public static final String 
    	EQUALS = "=",   
    	REPLACEMENT_CHARACTER = "@", 
    	AMPERSAND = "&", 
    	UI_ORIGIN = "UI",
        AIO_ORIGIN = "AIO",	        
        PLAAVI_SERVER_URL = 
        		ConfigProperties.getProperty("plaavi.server"),
        PLAAVI_JOBS_CONTEXT = "/api/jobs",
        PLAAVI_JOBS_RESUBMIT = "/api/jobs/@job@/resubmit",
        PLAAVI_JOBS_POSTCARD = "/api/postcards/@postcard@/image",
        PLAAVI_JOBS_CANCEL = "/api/jobs/@job@/cancel",
        PLAAVI_ERROR_ID = "ERR", 
        PLAAVI_VAL_LABEL = "validation",
        PLAAVI_ID_LABEL = "_id",
        MISSION_NAME = "Planck",
        MISSION_URL = "http://www.cosmos.esa.int/web/planck/pla",
        PLAAVI_JOB_TYPE_MM = "smm",	   
        ALL_OPTION = "All",
        PLA_OP_URL_SERVER = "pla.esac.esa.int", 
        DEF_PAGE = "1",
        DEF_PAGE_SIZE = "100",                  
        RETURN_TYPE_VOTABLE="VOTABLE",
        RETURN_TYPE_JSON="JSON",
        RETURN_TYPE_CSV="CSV",
        CONTENT_TYPE_VOTABLE = "application/x-votable+xml", 
        CONTENT_TYPE_BINARY = "application/octet-stream",
        CONTENT_TYPE_JSON = "application/json",
        CONTENT_TYPE_HTML = "text/html",
        CONTENT_TYPE_CSV = "text/csv",
        CONTENT_DISPOSITION_HEADER = "Content-disposition",
        CONTENT_DISPOSITION_FILE = "attachment; filename=\"%s\"",
        CONTENT_DISPOSITION_CSV = "attachment;filename=PLA-Results.csv",
        CONTENT_DISPOSITION_VOTABLE = "attachment;filename=PLA-Results.xml",
        PLAAVI_JOB_CONFIG_FILE_PARAM = "psmConfig";
        
        
        
    /**
     * The status values a PLAAVI job can report.
     */
    public enum PLAAVI_JOBS_STATUS {

        FAILED, 

        PENDING, 

        SUBMITTED;
    }
}
