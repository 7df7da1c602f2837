/* Stand-in for the archive framework: the web application's settings (web.xml context parameters). */
package esac.archive.absi.modules.cl.aio.util;

import esac.archive.absi.modules.cl.aio.factory.ProjectClassesFactory;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * The settings read once from the context parameters project.name, project.archiveModel,
 * project.classesFactory, project.defaultUsername, project.defaultPassword, project.streamedFormats
 * and project.maxRecords.
 */
public final class EnvironmentDefs {

	private static String project;
	private static String archiveModel;
	private static ProjectClassesFactory projectClassesFactory;
	private static String defaultUsername;
	private static String defaultPassword;
	private static final List<String> STREAMED_FORMATS = new ArrayList<String>();
	private static int maximumRecordsLimit;

	private EnvironmentDefs() {
	}

	/**
	 * Reads the settings from the context parameters, the first time only.
	 * @param context the web application's context
	 */
	public static synchronized void init(final ServletContext context) throws ReflectiveOperationException {
		if (projectClassesFactory != null) {
			return;
		}
		project = context.getInitParameter("project.name");
		archiveModel = context.getInitParameter("project.archiveModel");
		defaultUsername = context.getInitParameter("project.defaultUsername");
		defaultPassword = context.getInitParameter("project.defaultPassword");
		for (final String format : context.getInitParameter("project.streamedFormats").split(",")) {
			STREAMED_FORMATS.add(format.trim().toUpperCase());
		}
		maximumRecordsLimit = Integer.parseInt(context.getInitParameter("project.maxRecords").trim());
		projectClassesFactory = (ProjectClassesFactory) Class.forName(context.getInitParameter("project.classesFactory"))
				.getDeclaredConstructor().newInstance();
	}

	/** @return the project's name */
	public static String getPROJECT() {
		return project;
	}

	/** @return the class name of the archive's data model */
	public static String getARCHIVE_MODEL() {
		return archiveModel;
	}

	/** @return the project's classes factory */
	public static ProjectClassesFactory getProjectClassesFactory() {
		return projectClassesFactory;
	}

	/** @return the default (guest) user's name */
	public static String getDEFAULT_USERNAME() {
		return defaultUsername;
	}

	/** @return the default (guest) user's password */
	public static String getDEFAULT_AIOPASSWORD() {
		return defaultPassword;
	}

	/** @return the return types written page by page, upper case */
	public static List<String> getStreamedFormats() {
		return STREAMED_FORMATS;
	}

	/** @return the most records one answer may hold */
	public static int getDEFAULT_MAXIMUM_RECORDS_LIMIT() {
		return maximumRecordsLimit;
	}
}
