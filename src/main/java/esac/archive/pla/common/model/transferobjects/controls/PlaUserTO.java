package esac.archive.pla.common.model.transferobjects.controls;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.pla.common.model.transferobjects.ReleaseTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A user of the archive, with e-mail, visible releases and role levels.
 */
public class PlaUserTO extends UserTO {

	private static final long serialVersionUID = 1L;

	private String email;
	private List<ReleaseTO> releases;
	private List<Integer> authGroupLevels = new ArrayList<Integer>();

	/** @param user user whose fields are copied */
	public PlaUserTO(final UserTO user) {
		super(user);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public List<ReleaseTO> getReleases() {
		return releases;
	}

	public void setReleases(final List<ReleaseTO> releases) {
		this.releases = releases;
	}

	/** @return the role levels (PLAAVI 4, admin 3); empty when none */
	public List<Integer> getAuthGroupLevels() {
		return authGroupLevels;
	}

	public void setAuthGroupLevels(final List<Integer> authGroupLevels) {
		this.authGroupLevels = authGroupLevels;
	}
}
