/* Stand-in for the archive framework: one entry of the access log. */
package esac.archive.absi.interfaces.common.transferobjects.controls;

import java.io.Serializable;
import java.util.Date;

/**
 * Who accessed the archive, from where and when.
 */
public class AccessLogTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String internetSite;
	private String dnsName;
	private String environment;
	private Date timestmp;

	public void setInternetSite(final String internetSite) {
		this.internetSite = internetSite;
	}

	public void setDnsName(final String dnsName) {
		this.dnsName = dnsName;
	}

	public void setEnvironment(final String environment) {
		this.environment = environment;
	}

	public void setTimestmp(final Date timestmp) {
		this.timestmp = timestmp;
	}

	@Override
	public String toString() {
		return "access " + timestmp + " site=" + internetSite + " dns=" + dnsName + " env=" + environment;
	}
}
