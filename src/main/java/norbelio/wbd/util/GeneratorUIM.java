/*
 * Servlet module that runs one generation for a project and writes plain-text progress to the
 * response. appServletCode checks the help, project, webapp and base request parameters, printing
 * the parameter list, with a 400 status when a mandatory one is missing, before handing off to
 * doGenerate. doGenerate sets up a WbdGenerator for the latest approved versions, opens its
 * summary log, loads the filter configuration and runs two passes in order: registration and
 * planning, then transformations. It finishes by writing timing and error totals and closing the
 * logs.
 */
package norbelio.wbd.util;

import com.dinaa.DinaaException;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.ui.UimResult;
import com.dinaa.xpc.XpcException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.ServletUiModule;
import norbelio.repository.RepositoryException;
import norbelio.wbd.VersionSelector_latestApproved;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdException;
import norbelio.wbd.WbdGenerator;
import norbelio.wbd.WbdLibrary;
import norbelio.wbd.WbdVersionSelector;

public class GeneratorUIM extends ServletUiModule
{
    private static final long serialVersionUID = 3355482622989794170L;
    static Logger logger = LoggerFactory.getLogger(GeneratorUIM.class);
    
    
    /**************************************************************************************
     * Constants
     *************************************************************************************/
    public static byte MAJOR_VERSION_NUMBER = 1;
    /**
     * Printed after the major number in the syntax banner, giving 1.2.
     */
    public static byte MINOR_VERSION_NUMBER = 2;
    

    
    /**************************************************************************************
     * Application Servlet
     *************************************************************************************/
	public GeneratorUIM() throws UiModuleException
	{
	}
	
	/**
	 * Always returns null and writes its whole answer to the response; a help parameter with any
	 * value shows the syntax and keeps the default status.
	 */
	@Override
	public UimResult appServletCode(HttpServletRequest req,
			HttpServletResponse res, UimHelper uh)
			throws ServletException, IOException, DinaaException
	{
        res.setContentType("text/plain");
        PrintWriter pw = res.getWriter();
        logger.info("Starting GeneratorUIM");
        System.out.println("Starting GeneratorUIM");
        
        /*
         * Check the parameters
         */
        String help = uh.getRequestValue("help");
        if (help != null)
        	return syntax(pw, res, false);
        
        // Initialised before the project lookup below, which goes through the same cache.
        WbdCache.initialiseIfNecessary();
        
        String projectParam = uh.getRequestValue("project");
        // Missing or empty mandatory parameters print the syntax with a 400 status, while an
        // unknown project or a base path that does not exist get a short message and a 400
        // instead.
        if (projectParam == null || projectParam.equals("")) {
        	return syntax(pw, res, true);
		}
		WbdLibrary project = WbdCache.getProject(projectParam);
		if (project == null) {
			res.setStatus(HttpServletResponse.SC_BAD_REQUEST);	
			pw.println("Unknown project '" + projectParam + "'.");
			return null;
		}
        
        String webapp = uh.getRequestValue("webapp");
        if (webapp == null || webapp.equals("")) {
        	return syntax(pw, res, true);
		}
        
        String base = uh.getRequestValue("base");
        if (base == null || base.equals("")) {
        	return syntax(pw, res, true);
		}
        File baseDir = new File(base);
		if (!baseDir.exists()) {
			res.setStatus(HttpServletResponse.SC_BAD_REQUEST);	
			pw.println("Unknown directory specified by 'base' parameter: " + base);
			return null;
		}
        
        // Go ahead
        doGenerate(uh, pw, project, webapp, base);
        return null;
	}
	
	
    /*******************************************************************************************
     * Display the syntax.
     ******************************************************************************************/
	private UimResult syntax(PrintWriter pw, HttpServletResponse res, boolean wasError)
	{
		// Display a title
		pw.println("GeneratorUIM " + MAJOR_VERSION_NUMBER + "." + MINOR_VERSION_NUMBER + " test A");
		pw.println("");
		pw.println("Available Parameters:");
		pw.println("");
		pw.println(" project - [mandatory] the project being generated.");
		pw.println("");
		pw.println(" webapp  - [mandatory] the webapp that will be used in URLs.");
		pw.println("");
		pw.println(" base    - [mandatory] In the Controller, this is normally the launchpad");
		pw.println("           directory. The following directories are created as needed.");
		pw.println("");
		pw.println("              {base}/logs");
		pw.println("              {base}/work      - files created by filters during generation.");
		pw.println("              {base}/longterm  - IF CREATED, MUST NEVER BE REMOVED.              <====== Please note!");
		pw.println("              {base}/deploy    - default place for deployment image.");
		pw.println("");
		pw.println(" config  - configuration file. Defaults to {base}/config/filters.xml");
		pw.println("");
		pw.println(" buildId - used to name logfiles. Defaults to a timestamp.");
		pw.println("");
		pw.println(" deploy  - where final files are placed. May be a webapp directory, but don't use ttsvr.");
		pw.println("");
		pw.println(" onlyInstallNavpoints - do not install anything except navpoints.");
		pw.println("");
		pw.println(" quiet   - minimal messages. Particularly useful with multiple concurrent generates.");
		pw.println("");
		pw.println("");
		pw.println("");
		pw.println("");

		// Only error calls set 400; help requests keep the default status. Null is returned so
		// that callers can return this call's value directly.
		if (wasError) {
			res.setStatus(HttpServletResponse.SC_BAD_REQUEST);	
		}
		return null;
	}


    /*******************************************************************************************
     * Do the generation
     * 
     * @param uh
     * @param servletOutput
     * @param project
     * @param webapp
     * @param basedir
     * @throws WbdException 
     * @throws XpcException 
     * @throws RepositoryException 
     ******************************************************************************************/
    private void doGenerate(UimHelper uh, PrintWriter servletOutput, WbdLibrary project, String webapp, String basedir) throws WbdException, XpcException,
            RepositoryException
    {
        /*
         * Start an empty generation.
         */
        WbdVersionSelector vs = new VersionSelector_latestApproved();
        WbdGenerator generator = new WbdGenerator(vs, WbdGenerator.GenerationMode.CONTROLLER, project);
        generator.setOutputType(WbdGenerator.OutputType.JSP);
        generator.setWebappName(webapp);
        generator.setBaseDirectory(basedir);
        
        // Check whether we should use minimal messages
        boolean minimalMessages = uh.getRequestValue("quiet") != null ? true : false ;
        if (minimalMessages) {
            generator.minimalMessages();
        }
        
		// Set the buildId, to form the suffix of the log filenames
		String timeString = timeString();
		String buildId = uh.getRequestValue("buildId");
		if (buildId == null || buildId.equals(""))
			buildId = timeString;
		generator.setBuildId(buildId);
        
        // Look for and load the configuration file
        String config = uh.getRequestValue("config");
        // Prints the raw parameter, so a missing config shows as config=null before the default is
        // applied.
        if (!minimalMessages) {
            servletOutput.println("config=" + config);
            servletOutput.flush();
        }
        
        // With no config, {base}/config/filters.xml is used, so base /srv/lp gives
        // /srv/lp/config/filters.xml; a given config must be absolute. Both errors here return a
        // 400 before any log is open, so nothing needs closing.
        if (config == null) {
        	config = basedir + "/config/filters.xml";
        } else if (!config.startsWith("/")) {
            uh.getResponse().setStatus(HttpServletResponse.SC_BAD_REQUEST);
            servletOutput.println("Error: parameter 'config' must be a full path (start with '/')");
            return;
        }
        File configFile = new File(config);
        if (!configFile.exists()) {
            uh.getResponse().setStatus(HttpServletResponse.SC_BAD_REQUEST);
            servletOutput.println("Error: unknown configuration file: " + config);
            return;
        }
        // The file name after the last slash, such as filters.xml, shown in the START and END
        // boxes.
        int pos = config.lastIndexOf("/");
        String shortConfig = pos >= 0 ? config.substring(pos + 1) : config;
        
        // Log the start
        String logsDir = generator.logDirectoryForThisBuild();
        // From here on every early return closes the summary log first.
        generator.openSummaryLogfile(servletOutput);
        long startAt = System.currentTimeMillis();
        
        if (minimalMessages) {
            servletOutput.println("+----------------------------------------------------------------------------------------+");
            servletOutput.println("| START: " + shortConfig);
            servletOutput.println("|        " + new Date(startAt));
            servletOutput.println("|        logs in " + logsDir);
            servletOutput.println("`-----------------------------------------------------------------------------------------");
            servletOutput.println();
            servletOutput.flush();
        } else {
            generator.summaryLog("Started generation at " + new Date(startAt));
        }
        
        // Load the filters, stopping if that fails.
        if (!generator.loadFilters(config)) {
            generator.closeSummaryLogfile();
            return;
        }
        
        // Optional deployment directory
        String deploy = uh.getRequestValue("deploy");
        // deploy is optional, but when given it must be absolute; rejecting it closes the already
        // open summary log before returning.
        if (deploy != null) {
            if (!deploy.startsWith("/")) {
                uh.getResponse().setStatus(HttpServletResponse.SC_BAD_REQUEST);
                servletOutput.println("Error: parameter 'deploy' must be a full path (start with '/')");
                generator.closeSummaryLogfile();
                return;
            }
            generator.setDeployDirectory(deploy);
        }
        
        // Check for "installNavpoints" instructions.
        if (uh.getRequestValue("onlyinstallnavpoints") != null || uh.getRequestValue("onlyInstallNavpoints") != null) {
        	generator.summaryLog();
        	generator.summaryLog();
        	generator.summaryLog("** PLEASE NOTE: This generate will only install the generated navpoints (onlyInstallNavpoints set).");
        	generator.summaryLog();
            generator.setOnlyInstallNavpoints();
        }

        // completed stays false when either pass throws, so the finally block closes the summary
        // and transformation logs while the exception carries on upward; on success the logs stay
        // open for the statistics below.
        boolean completed = false;
        try {
            //
            // PASS 1 - Gather information about assets.
            generator.summaryLog();
            generator.summaryLog("PASS 1 - Registering, generating, planning transformations");
            generator.summaryLog("----------------------------------------------------------");
            // Pass 1 receives the request helper; pass 2 runs only after pass 1 has returned
            // without throwing.
            generator.pass1_registerGeneratePlan(uh);

            //
            // PASS 2 - Do the transformations.
            generator.summaryLog();
            generator.summaryLog("PASS 2 - Doing the Transformations");
            generator.summaryLog("----------------------------------");
            generator.pass2_doTransformations();

            // Write out other logs
            if (!generator.onlyInstallNavpoints()) {
                // The asset-transformations log is opened, written and closed right away.
                PrintWriter printWriter = generator.openLogfile("asset-transformations");
                generator.showAssetTransformations(printWriter);
                printWriter.close();
            }
            completed = true;
        } finally {
            if (!completed) {
                generator.closeSummaryLogfile();
                generator.closeTransformationLogfiles();
            }
        }

        //
        // Statistics and finishing the logfiles.
        long endAt = System.currentTimeMillis();
        long duration = endAt - startAt;
        int totalErrors = generator.numTotalErrors();
        // duration is in milliseconds, so 125400 ms gives 125400/1000/60 = 2 minutes and
        // (125400/1000)%60 = 5 seconds.
        long minutes = duration / 1000 / 60;
        long seconds = (duration / 1000) % 60;
        
        
        // The totals go into the summary log before it and the transformation logs are closed, so
        // the close calls have to stay after these lines.
        generator.summaryLog();
        generator.summaryLog("----------------------------------------------------------");
        generator.summaryLog("Total of " + totalErrors + " generation errors in thread.");
        Date now = new Date();
        generator.summaryLog("End of generation: " + now);
        generator.summaryLog(duration + " ms = " + minutes + " minutes, " + seconds + " seconds.");
        generator.summaryLog("----------------------------------------------------------");
        generator.closeSummaryLogfile();
        generator.closeTransformationLogfiles();
        
        if (minimalMessages) {
            servletOutput.println("*-------------------------------------------------------------------------+");
            servletOutput.println("* " + "END: " + shortConfig);
            servletOutput.println("*      " + "Total of " + totalErrors + " errors in thread.");
            servletOutput.println("*      " + new Date());
            servletOutput.println("*      " + duration + " ms = " + minutes + " minutes, " + seconds + " seconds.");
            servletOutput.println("***************************************************************************");
            servletOutput.println();
            servletOutput.flush();
        }
        
        // An empty marker file named ERRORS= followed by the count, such as ERRORS=3, is created
        // in the build's log directory; any failure to create it is ignored.
        if (totalErrors > 0) {
			// Put a unique file with the error count to easily identify failed generations. 
			String path = logsDir + "/ERRORS=" + totalErrors;
			try {
				PrintWriter pw = new PrintWriter(path);
				pw.close();     	
			} catch (Exception e) {}
        }
    }
    
    /*******************************************************************************************
     * @return a timestamp, used as the default build id
     ******************************************************************************************/
    private String timeString()
	{
		// Builds year:month:day-hour:minute followed by am or pm, with month, day, hour and minute
		// padded to two digits, so month 3 becomes 03. The hour is on the 24-hour clock, so 14:05
		// ends in 14:05pm and 09:30 ends in 09:30am.
		Calendar now = Calendar.getInstance();
		String year = "" + now.get(Calendar.YEAR);
		String month = "" + (now.get(Calendar.MONTH) + 1);
		if (month.length() < 2)
			month = "0" + month;
		String day = "" + now.get(Calendar.DATE);
		if (day.length() < 2)
			day = "0" + day;
		String hour = "" + now.get(Calendar.HOUR_OF_DAY);
		if (hour.length() < 2)
			hour = "0" + hour;
		String minute = "" + now.get(Calendar.MINUTE);
		if (minute.length() < 2)
			minute = "0" + minute;
		String ampm = now.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm";
		String name = year + ":" + month + ":" + day + "-" + hour + ":" + minute + ampm;
		return name;
	}
}
