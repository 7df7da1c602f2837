/*
 * Serves recent news as JSON: on every GET or POST it fetches each configured RSS feed in list
 * order, keeps at most the first four entries of each, and writes them as records of title, link,
 * relative age, description and feed title. Feeds are parsed with Rome's SyndFeedInput under
 * ten-second connect and read timeouts, and a feed that fails is logged and skipped so the others
 * still appear. Nothing is cached, so each request repeats the network reads. The text filters
 * escape values by hand because the JSON is assembled by string concatenation.
 */
package esac.archive.pla.sl.web.servlet;

import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import esac.archive.pla.sl.web.view.impl.JsonView;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class RssHandler extends HttpServlet
{
	private static final long serialVersionUID = 6204124291433759128L;
	private static final Logger LOG = Logger.getLogger(RssHandler.class);

	/**
	 * Feeds are read and their entries emitted in this list order; with three feeds and four
	 * entries each, a response holds at most twelve records.
	 */
	private static final List<String> RSS_FEEDS_URL_LIST = new ArrayList<String>(Arrays.asList(                
 		"http://www.esa.int/rss/ESC.xml", 
 		"http://www.esa.int/rss/NAV.xml",
        "http://www.esa.int/rss/TopNews.xml"
 	 ));	

	/**
	 * Each unit builds on the previous one, so a week is 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms;
	 * getDateDifference divides by these with integer division.
	 */
	private static final long MILLISECS_PER_MINUTE = 1000 * 60;
    private static final long MILLISECS_PER_HOUR   = MILLISECS_PER_MINUTE * 60;
    private static final long MILLISECS_PER_DAY    = MILLISECS_PER_HOUR * 24;
    private static final long MILLISECS_PER_WEEK   = MILLISECS_PER_DAY * 7;
    private static final int MAXIMUM_NUMBER_OF_FEEDS_PER_ARRAY 	   = 4;	//Number of items for each feed url
    /**
     * Set separately for connecting and for reading, so a host that does not answer fails after
     * ten seconds in either phase instead of blocking the request indefinitely.
     */
    private static final int FEED_TIMEOUT_MILLIS = 10000;	//Connect and read timeout of each feed url
		 	    
    /** Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    public final void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException 
    {
	    LOG.debug("Into RssHandler.doGet()");	
	    processRequest(request, response);        
    }
	
    /** Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    public final void doPost(final HttpServletRequest request, final HttpServletResponse response)	throws ServletException, IOException 
    {
		LOG.debug("Into RssHandler.doPost()");
        // POST is answered exactly like GET; neither reads any request parameter.
        doGet(request, response);
    }
    
    protected final void processRequest(final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException
    {        		
		LOG.debug("Into RssHandler.processRequest()");
	    // Every feed is fetched before any output is produced, so the JSON is written in one pass
	    // after all network work is done.
	    List<SyndEntry> rssFeeds = collectRssFeedsFromUrlList();
	    writeJsonRssResponse(response, rssFeeds);        
    }
    
    /**
     * Returns up to MAXIMUM_NUMBER_OF_FEEDS_PER_ARRAY entries from one feed, each tagged with the
     * feed title, or null on any failure such as a bad URL, a timeout or unparseable XML; the
     * caller treats null as 'skip this feed'.
     */
    private List<SyndEntry> retrieveFeedsFromRssUrl(final String rssFeedUrl)
    {
    	LOG.debug("Into RssHandler.retrieveFeedsFromRssUrl(" + rssFeedUrl + ")");
    	try
		{
        	URLConnection feedConnection = new URL(rssFeedUrl).openConnection();
        	feedConnection.setConnectTimeout(FEED_TIMEOUT_MILLIS);
        	feedConnection.setReadTimeout(FEED_TIMEOUT_MILLIS);
        	SyndFeedInput input = new SyndFeedInput();
        	SyndFeed feed;
        	// try-with-resources closes the reader, and with it the connection's stream, as soon
        	// as the feed has been built.
        	try (XmlReader reader = new XmlReader(feedConnection)) {
        		feed = input.build(reader);
        	}
        	        	
       	 	@SuppressWarnings("unchecked")
			List<SyndEntry> returnList = (List<SyndEntry>)feed.getEntries();
       	 	
       	 	// The entry URI field is reused to carry the feed title, which writeJsonRssResponse
       	 	// later outputs as "website".
       	 	for(SyndEntry syndEntry : returnList)
         	{
         		syndEntry.setUri(feed.getTitle());
         	}
       	 	
       	 	if(returnList.size() <= MAXIMUM_NUMBER_OF_FEEDS_PER_ARRAY)
       	 	{
         		return returnList;
       	 	}       	 	
       	 	// subList gives a view of the first four entries, e.g. a feed with 10 items
       	 	// contributes items 0 to 3.
       	 	return returnList.subList(0, MAXIMUM_NUMBER_OF_FEEDS_PER_ARRAY);        	 
		}
		catch (Exception e)
		{
			LOG.error("Exception in RssHandler.retrieveFeedsFromRssUrl(" + rssFeedUrl + ")", e);
    		return null;
		}    	
    }
    
    private List<SyndEntry> collectRssFeedsFromUrlList()
    {
    	List<SyndEntry> rssFeeds = new ArrayList<SyndEntry>();
    	// Feeds are fetched one after another; a null result from a failed feed is skipped so the
    	// remaining feeds still reach the response.
    	for(String url : RSS_FEEDS_URL_LIST)
    	{
    		List<SyndEntry> list = retrieveFeedsFromRssUrl(url);
    		if(list != null)
    		{
    			rssFeeds.addAll(list);
    		}
    	}	
    	
    	return rssFeeds;
    }
    
    private void writeJsonRssResponse(final HttpServletResponse response, final List<SyndEntry> rssFeeds) throws IOException
    {
    	response.setContentType("application/json");
	    response.setCharacterEncoding("UTF-8");
         
	    PrintWriter out = response.getWriter();
	    
	    // An empty list, e.g. when every feed failed, produces JsonView's empty JSON instead of an
	    // empty data array.
	    if(rssFeeds == null || rssFeeds.size() == 0)
	    {
	    	out.print(JsonView.generateEmptyJson());
	    }
	    else
	    {	    	
		    out.println("{\"data\":[");
		     
		    boolean firstRecord = true;
		    for (SyndEntry syndEntry : rssFeeds)
		    {
		    	String title = filterRssText(syndEntry.getTitle());
		        String link = filterRssText(syndEntry.getLink());
		        // The published date becomes a relative phrase such as "3 days ago" rather than a
		        // timestamp.
		        String publishedDate = getDateDifference(syndEntry.getPublishedDate());
		        SyndContent descriptionContent = syndEntry.getDescription();
		        String description = null;
		        if(descriptionContent != null)
		        {
		        	description = filterRssDescription(descriptionContent.getValue());
		        }		        
		        
		        String website = filterRssText(syndEntry.getUri());
	        
		        // A comma goes before every record except the first, giving "{...},{...}" with no
		        // trailing comma.
		        if(!firstRecord){out.print(",");}
		        
		        out.println("{");    	    	
				out.println("\"title\":\""+title+"\""+",");
				out.println("\"link\":\""+link+"\""+",");
				out.println("\"published\":\""+publishedDate+"\""+",");
				out.println("\"description\":\""+description+"\""+",");
				out.println("\"website\":\""+website+"\"");
				out.print("}");		    	 
		    	
		    	firstRecord = false;
		    }
		    out.println("]}");
	    	    	
	    }
	    
        out.flush(); 
    }
    
    /**
     * filterRssText leaves angle brackets untouched, so the paragraph tags still match after
     * escaping; trimming drops the spaces left where line breaks around the tags were turned into
     * spaces.
     */
    private String filterRssDescription(final String inputDescription)
    {    	      
    	String outputDescription = filterRssText(inputDescription);
    	outputDescription = outputDescription.replace("<p>", "");    	 
    	outputDescription = outputDescription.replace("</p>", "");
		return outputDescription.trim();    	    	
    }
    
    /**
     * Null becomes an empty string, so callers can embed the result without a null check.
     */
    private String filterRssText(final String inputText)
    {    	      
    	// JSON text: backslashes escaped, control characters (new lines among them) as spaces, double quotes as single ones
    	return inputText == null ? "" : inputText.replace("\\", "\\\\").replaceAll("[\\x00-\\x1F]", " ").replace("\"", "\'");    	    	
    }
    
    /**
     * Picks the largest whole unit: weeks from seven days up, days from one day up, otherwise
     * hours. For example 3 days 5 hours gives weekDiff 0, dayDiff 3 and "3 days ago"; 20 minutes
     * gives "0 hours ago"; 16 days gives "2 weeks ago".
     */
    private String getDateDifference(final Date inputDate)
    {
    	// A missing date yields null rather than a phrase.
    	if(inputDate == null)
    	{
    		return null;
    	}
    	
    	long diffMillis = getDateMillisDifference(inputDate);        
        long weekDiff = diffMillis / MILLISECS_PER_WEEK;        
        if(weekDiff < 1)
        {
        	long dayDiff = (diffMillis / MILLISECS_PER_DAY);
      	    if (dayDiff < 1)
      	    { 
	        	long hoursDiff = (diffMillis / MILLISECS_PER_HOUR);
	         	return ((int) hoursDiff) + " hours ago";
      	    }
      	    else
      	    { 
	        	return ((int)dayDiff) + " days ago"; 
      	    }
        }
		return ((int) weekDiff) + " weeks ago"; 
    }
    
    /**
     * Each instant gets the default time zone's offset at that instant before subtracting, so a
     * span across a daylight-saving change is shifted by that change; with equal offsets the
     * result is simply now minus the date in milliseconds.
     */
    private long getDateMillisDifference(final Date inputDate)
    {
    	Calendar today = Calendar.getInstance();
        long todayMillis = today.getTimeInMillis();
        long todayOffset = today.getTimeZone().getOffset(todayMillis);

        Calendar oldDate = Calendar.getInstance();
        oldDate.setTime(inputDate);

        long oldDateMillis = oldDate.getTimeInMillis();
        long oldDateOffset = oldDate.getTimeZone().getOffset(oldDateMillis);

        return (todayMillis + todayOffset) - (oldDateMillis + oldDateOffset);
    }
}
