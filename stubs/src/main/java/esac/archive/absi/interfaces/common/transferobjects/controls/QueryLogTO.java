/* Stand-in for the archive framework: one entry of the query log. */
package esac.archive.absi.interfaces.common.transferobjects.controls;

import java.io.Serializable;
import java.util.Date;

/**
 * Who queried the archive, from where and when.
 */
public class QueryLogTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String internetSite;
	private String dnsName;
	private String userName;
	private Date timestmp;

	public void setInternetSite(final String internetSite) {
		this.internetSite = internetSite;
	}

	public void setDnsName(final String dnsName) {
		this.dnsName = dnsName;
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	public void setTimestmp(final Date timestmp) {
		this.timestmp = timestmp;
	}

	@Override
	public String toString() {
		return "query " + timestmp + " user=" + userName + " site=" + internetSite + " dns=" + dnsName;
	}
}
