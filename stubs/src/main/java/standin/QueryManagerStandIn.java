/* Stand-in for the archive back end: the query manager (queries, logins, logs, news, ODs per region and per pixel). */
package standin;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.InvalidPasswordException;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.AccessLogTO;
import esac.archive.absi.interfaces.common.transferobjects.controls.QueryLogTO;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.geometry.Circle;
import esac.archive.absi.modules.common.querybean.geometry.IShape;
import esac.archive.pla.common.model.transferobjects.NewsTO;
import esac.archive.pla.common.model.transferobjects.controls.PlaUserTO;
import esac.archive.pla.common.model.utils.LongRangeList;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;
import esac.archive.pla.sl.web.util.PlaUtils;

import healpix.essentials.HealpixBase;
import healpix.essentials.Scheme;
import healpix.essentials.Vec3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Answers the query manager calls from the archive data set. Pixels of getOdsPerPixel are HEALPix RING pixels of
 * NSIDE 1024 in galactic coordinates.
 */
public class QueryManagerStandIn implements IQueryManagerPla {

	private static final Logger LOG = Logger.getLogger(QueryManagerStandIn.class);
	/** HEALPix resolution of the pixels getOdsPerPixel takes. */
	public static final int NSIDE = 1024;

	private final ArchiveData data;
	private final List<AccessLogTO> accessLogs = Collections.synchronizedList(new ArrayList<AccessLogTO>());
	private final List<QueryLogTO> queryLogs = Collections.synchronizedList(new ArrayList<QueryLogTO>());
	private final List<String> userActions = Collections.synchronizedList(new ArrayList<String>());
	private final List<NewsTO> news = Collections.synchronizedList(new ArrayList<NewsTO>());

	/** @param data the archive data set */
	QueryManagerStandIn(final ArchiveData data) {
		this.data = data;
	}

	@Override
	public IResultBean doExecuteQuery(final QueryBean query, final UserTO user) {
		return run(query, null, user == null ? null : user.getUserName());
	}

	@Override
	public IResultBean doAuthenticatedExecuteQuery(final QueryBean query, final UserTO user) throws AuthorizationException {
		return run(query, null, knownUser(user));
	}

	@Override
	public IResultBean doExecuteTwoStepsQuery(final QueryBean query, final IEntity coreEntity, final UserTO user) {
		return run(query, coreEntity, user == null ? null : user.getUserName());
	}

	@Override
	public IResultBean doAuthenticatedExecuteTwoStepsQuery(final QueryBean query, final IEntity coreEntity, final UserTO user)
		throws AuthorizationException {
		return run(query, coreEntity, knownUser(user));
	}

	private IResultBean run(final QueryBean query, final IEntity coreEntity, final String user) {
		IResultBean result = data.execute(query, coreEntity);
		LOG.info("query by " + user + (coreEntity == null ? "" : " (two steps, core " + coreEntity.getEntityName() + ")") + ": " + query
			+ " -> " + result.size() + " of " + result.getPaginationRB().getCountItems() + " rows");
		return result;
	}

	/** @return the user's name, decrypted when it is not a known name but one encrypted with the public key */
	private String knownUser(final UserTO user) throws AuthorizationException {
		String name = user == null ? null : user.getUserName();
		if (name != null && data.user(name) == null) {
			try {
				name = PlaUtils.decodeAndDecryptData(name);
			} catch (Exception e) {
				LOG.debug("user name is not encrypted: " + e);
			}
		}
		if (data.user(name) == null) {
			LOG.info("authenticated query refused: unknown user " + (user == null ? null : user.getUserName()));
			throw new AuthorizationException("Unknown user " + (user == null ? null : user.getUserName()));
		}
		return name;
	}

	@Override
	public UserTO doLogin(final UserTO user) throws UnknownUserException, InvalidPasswordException {
		JSONObject known = data.user(user.getUserName());
		if (known == null) {
			LOG.info("login refused: unknown user " + user.getUserName());
			throw new UnknownUserException("Unknown user " + user.getUserName());
		}
		if (!known.getString("PASSWORD").equals(user.getPassword())) {
			LOG.info("login refused: wrong password for " + user.getUserName());
			throw new InvalidPasswordException("Invalid password for user " + user.getUserName());
		}
		PlaUserTO logged = new PlaUserTO(user);
		logged.setEmail(known.getString("EMAIL"));
		List<Integer> levels = new ArrayList<Integer>();
		for (Object level : known.getJSONArray("LEVELS")) {
			levels.add((Integer) level);
		}
		logged.setAuthGroupLevels(levels);
		LOG.info("login of " + user.getUserName() + " (levels " + levels + ")");
		return logged;
	}

	@Override
	public void insertAccessLog(final AccessLogTO accessLog) {
		accessLogs.add(accessLog);
		LOG.info("access log: " + accessLog);
	}

	@Override
	public void insertQueryLog(final QueryLogTO queryLog) {
		queryLogs.add(queryLog);
		LOG.info("query log: " + queryLog);
	}

	@Override
	public void logUserAction(final UserTO user, final String userAction) {
		userActions.add((user == null ? null : user.getUserName()) + ":" + userAction);
		LOG.info("user action " + userAction + " by " + (user == null ? null : user.getUserName()));
	}

	@Override
	public void doIngestNews(final NewsTO newsItem, final boolean published) {
		if (published && newsItem.getPublished() == null) {
			newsItem.setPublished(new Date());
		}
		news.add(newsItem);
		LOG.info("news ingested" + (published ? " and published" : "") + ": \"" + newsItem.getTitle() + "\" by " + newsItem.getAuthor()
			+ (newsItem.getImage() == null ? "" : " with a " + newsItem.getImage().length + "-byte image"));
	}

	@Override
	public Map<Integer, LongRangeList> getIntersectingODs(final IShape roi, final List<Integer> frequencies) {
		Circle circle = (Circle) roi;
		double[] centre = Sky.vector(circle.getCenter().getLongitude().getDegrees(), circle.getCenter().getLatitude().getDegrees());
		Map<Integer, LongRangeList> result = new TreeMap<Integer, LongRangeList>();
		for (Map<String, Object> frequency : data.rows("FREQUENCY")) {
			Integer value = ((Number) frequency.get("VALUE")).intValue();
			if (frequencies == null || frequencies.isEmpty() || frequencies.contains(value)) {
				LongRangeList ods = ods(frequency, centre, circle.getRadius().getDegrees());
				if (!ods.isEmpty()) {
					result.put(value, ods);
				}
			}
		}
		LOG.info("ODs meeting " + roi + " at " + frequencies + ": " + result);
		return result;
	}

	@Override
	public LongRangeList getOdsPerPixel(final Integer pixel, final Integer frequency) {
		LongRangeList ods = new LongRangeList();
		try {
			Vec3 v = new HealpixBase(NSIDE, Scheme.RING).pix2vec(pixel);
			for (Map<String, Object> row : data.find("FREQUENCY", "VALUE", frequency)) {
				ods = ods(row, new double[] {v.x, v.y, v.z}, 0);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid pixel " + pixel + ": " + e.getMessage(), e);
		}
		LOG.info("ODs seeing pixel " + pixel + " (NSIDE " + NSIDE + ", RING) at " + frequency + " GHz: " + ods);
		return ods;
	}

	private LongRangeList ods(final Map<String, Object> frequency, final double[] position, final double radius) {
		LongRangeList ods = new LongRangeList();
		for (Map<String, Object> od : data.rows("OD")) {
			if (Sky.meets(od, frequency, position, radius)) {
				ods.add(((Number) od.get("OD_NUMBER")).longValue());
			}
		}
		return ods;
	}

	/** @return the access log entries received */
	public List<AccessLogTO> getAccessLogs() {
		return accessLogs;
	}

	/** @return the query log entries received */
	public List<QueryLogTO> getQueryLogs() {
		return queryLogs;
	}

	/** @return the user actions received, as "user:ACTION" */
	public List<String> getUserActions() {
		return userActions;
	}

	/** @return the news ingested */
	public List<NewsTO> getNews() {
		return news;
	}
}
