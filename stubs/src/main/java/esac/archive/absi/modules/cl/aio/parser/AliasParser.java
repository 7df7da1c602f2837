/* Stand-in for the archive framework: reads the alias table of the context parameter project.aliasTable. */
package esac.archive.absi.modules.cl.aio.parser;

import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the alias elements (&lt;alias name="" value=""/&gt;) of an XML text.
 */
public class AliasParser {

	private final Hashtable<String, String> aliasTable = new Hashtable<String, String>();

	/** @param aliasTableXml XML text holding alias elements */
	public AliasParser(final String aliasTableXml) throws Exception {
		final NodeList aliases = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(aliasTableXml))).getElementsByTagName("alias");
		for (int i = 0; i < aliases.getLength(); i++) {
			final Element alias = (Element) aliases.item(i);
			aliasTable.put(alias.getAttribute("name"), alias.getAttribute("value"));
		}
	}

	/** @return alias name to the name it stands for */
	public Hashtable<String, String> getAliasTable() {
		return aliasTable;
	}
}
