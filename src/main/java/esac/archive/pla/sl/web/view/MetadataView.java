/*
 * Views that are configured with a streaming flag and postcard, retrieve and details URLs, then
 * produce their output through write().
 */
package esac.archive.pla.sl.web.view;

public interface MetadataView  {
	public void setStreamedFormat(boolean streamedFormat);	
	public void setPostcardURL(String postcardURL);	
	public void setRetrieveURL(String retrieveURL);	
	public void setDetailsURL(String detailsURL);	
	public void write() throws Exception;
}
