/* Stand-in for the archive framework: the user a request runs for. */
package esac.archive.absi.interfaces.common.transferobjects.controls;

import java.io.Serializable;

/**
 * A user's credentials and where the request comes from.
 */
public class UserTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String password;
	private String internetSite;
	private String dnsName;
	private String environment;
	private String origin;

	public UserTO(final String userName, final String password) {
		this.userName = userName;
		this.password = password;
	}

	/** @param user user whose fields are copied */
	public UserTO(final UserTO user) {
		this(user.userName, user.password);
		this.internetSite = user.internetSite;
		this.dnsName = user.dnsName;
		this.environment = user.environment;
		this.origin = user.origin;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public String getInternetSite() {
		return internetSite;
	}

	public void setInternetSite(final String internetSite) {
		this.internetSite = internetSite;
	}

	public String getDnsName() {
		return dnsName;
	}

	public void setDnsName(final String dnsName) {
		this.dnsName = dnsName;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(final String environment) {
		this.environment = environment;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(final String origin) {
		this.origin = origin;
	}
}
