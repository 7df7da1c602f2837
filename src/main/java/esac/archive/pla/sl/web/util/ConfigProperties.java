/*
 * Reads settings from the "server" resource bundle for the default locale, loaded once at class
 * initialisation, and returns them by key.
 */
package esac.archive.pla.sl.web.util;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigProperties {
	
	private static Log LOG = LogFactory.getLog(ConfigProperties.class);
	
	private static ResourceBundle resourceBundle;
	
	private static final String PROPERTIES_FILE =  "server" ;
	
	static {
		LOG.info("Loading properties file '" +PROPERTIES_FILE +"'");
		resourceBundle = 
				ResourceBundle.getBundle(PROPERTIES_FILE, Locale.getDefault());
	}
	
	/**
	 * A key absent from the bundle makes getString throw MissingResourceException instead of
	 * returning null.
	 */
	public static String getProperty( String prop ) {
		return 
				( resourceBundle.getString( prop ) == null ) ? 
						null : resourceBundle.getString( prop ).toString();
	};
	
}
