/*
 * Writes a result bean as CSV text to the supplied writer, one line per result item. Columns
 * follow the iteration order of each item's attribute map. An entity key expands to one column per
 * exported attribute of its nested item, while attribute, function and string keys give one column
 * each. The header line is built alongside the first record's values by writeCsvHeader(), which
 * uses the same key branches so header and values line up. In streamed mode the header is
 * suppressed after page 1.
 */
package esac.archive.pla.sl.web.view.impl;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p>
 * PLA metadata CSV output class.
 * </p>
 */
public class CsvView extends MetadataViewImpl
{
	// Fields
	// Logger
	private static Logger logger = Logger.getLogger(CsvView.class);

	/**
	 * Placed between quoted fields.
	 */
	private static final String CSV_SEPARATOR = ",";
	/**
	 * Double quotation.
	 */
	public static final String QUOTES = "\"";
	/**
	 * End of line.
	 */
	public static final String END_OF_LINE = "\n";

	public CsvView(final PrintWriter inputPrintWriter,
			final IResultBean inputResultBean,
			final String inputOidKey,
			final String inputIdKey)
	{
		super(inputPrintWriter, inputResultBean, inputOidKey, inputIdKey);
	}

	@Override
	public final void write() throws Exception {
		logger.debug ("Into CsvView.write()");
		// An empty result produces no output at all, not even a header line.
		if (resultBean.size() == 0) {
			logger.warn ("No results found. Returning empty CSV document.");
			return;
		}

		PaginationRB pagination = resultBean.getPaginationRB();
		// The page number only matters when streamedFormat is set, where it decides whether the
		// header is printed.
		int numberOfPage = pagination.getPage();

		// Get all result bean items.
		List <IResultBeanItem> rbiList = new ArrayList<IResultBeanItem> ();
		rbiList = resultBean.getResultBeanItems();

		int recordNumber = 0;
		// The header is taken only from the first record's keys, so columns line up only if every
		// item's map yields its keys in the same order.
		for (int i= 0; i < rbiList.size(); i++)
		{					    	
			ResultBeanItem resultBeanItem = (ResultBeanItem) rbiList.get(i);
			Map<Object, Object> attributes = resultBeanItem.getAttributes();

			StringBuffer recordLine = new StringBuffer();
			StringBuffer headerLine = new StringBuffer();
			

			for(Iterator it = attributes.keySet().iterator(); it.hasNext();)
			{
				Object attributeKey = it.next();
				
				// Write CSV header only once: for the first record, and only on the first page of a streamed download.
				if ((!streamedFormat || numberOfPage == 1) && (recordNumber==0)) {
					writeCsvHeader(headerLine, attributeKey, attributes);
				}
				
				// The separator goes in only when something is already on the line and the entity
				// contributes at least one column, so an entity with no exported attributes adds
				// nothing.
				if (attributeKey instanceof EntityItem) {
					Object valueEntity = attributes.get(attributeKey);
			    	List<Attribute> attrToExport = ViewUtils.getEntityAttributesToExport (valueEntity, false);
			    	if(recordLine.length() > 0 && attrToExport.size() > 0) recordLine.append(CSV_SEPARATOR);
			    	
			    	for (int j = 0; j < attrToExport.size(); j++) {
			    		recordLine.append("\"");
			    		recordLine.append(getValue (((ResultBeanItem)(valueEntity)).getAttributes(), attrToExport.get(j)));
			    		recordLine.append("\"");
			    		if (j < attrToExport.size()-1) {
			    			recordLine.append(CSV_SEPARATOR);
			    		}
					}
			    } else if (attributeKey instanceof Attribute || attributeKey instanceof FunctionItem) {
			    	// Function items are always written, while plain attributes are written only
			    	// when ViewUtils.exportAttribute accepts them, matching the header logic.
			    	if (!(attributeKey instanceof Attribute) || ViewUtils.exportAttribute ((Attribute)attributeKey)) {   
			    		
			    		if (recordLine.length() > 0) recordLine.append(CSV_SEPARATOR);
			    		String value = getValue (attributes, attributeKey);
			    		recordLine.append("\"");
			    		recordLine.append(value);
			    		recordLine.append("\"");
			    	}
			    }else if (attributeKey instanceof String){
			    	// A null value is written as the quoted word null, and inner quotes are
			    	// doubled; for example, say "hi" becomes "say ""hi""".
			    	if (recordLine.length() > 0) {
			    		recordLine.append(CSV_SEPARATOR);
			    	}
			    	Object value = attributes.get(attributeKey);
			    	if(value == null){
			    		value = "null";
			    	}
			    	
		    		recordLine.append("\"");
		    		recordLine.append(escapeCharactersForCsv(value.toString()));
		    		recordLine.append("\"");
		    	}		
			}
			
			// Write CSV header only once: for the first record, and only on the first page of a streamed download.
			if ((!streamedFormat || numberOfPage == 1) && (recordNumber==0)) {
				// The header is printed before the first record's line, each followed by a
				// newline.
				printWriter.print(headerLine);						
				printWriter.print(END_OF_LINE);						
			}
			
			printWriter.print(recordLine);						
			printWriter.print(END_OF_LINE);						

			// recordNumber counts rows within this call only, so it resets on each page of a
			// streamed download.
			recordNumber++;
		}	
		logger.debug ("End of CsvView.write()");
	}
	
	/**
	 * It appends one record's header columns to headerLine, adding a comma only when the line
	 * already has content. A key of any other type throws, but only while the header is being
	 * built. During later records such keys are skipped silently by write().
	 */
	private void writeCsvHeader (StringBuffer headerLine, Object attributeKey, Map<Object, Object> attributes) {
		String header = null;
		if (attributeKey instanceof EntityItem) {
			Object valueEntity = attributes.get(attributeKey);

	    	List<Attribute> attrToExport = ViewUtils.getEntityAttributesToExport (valueEntity, false);
	    	
	    	if (headerLine.length() > 0 && !attrToExport.isEmpty()){
	    		headerLine.append(CSV_SEPARATOR);
	    	}
	    	
	    	for (int i = 0; i < attrToExport.size(); i++) {	
	    		header = attrToExport.get(i).getCompleteName();
	    		headerLine.append(QUOTES);
	    		headerLine.append(escapeCharactersForCsv(header));
	    		headerLine.append(QUOTES);

	    		if (i < attrToExport.size()-1) {
	    			headerLine.append(CSV_SEPARATOR);
				}
			}
	   } else if (attributeKey instanceof Attribute || attributeKey instanceof FunctionItem) {
		   if (!(attributeKey instanceof Attribute) || ViewUtils.exportAttribute ((Attribute)attributeKey)) {
		   
			   if (attributeKey instanceof Attribute) {
				   header = ((Attribute) attributeKey).getCompleteName();
		       } else {
		    	   // Function columns take their header from ViewUtils.formatCompleteFunctionName
		    	   // instead of an attribute name.
		    	   header = ViewUtils.formatCompleteFunctionName((FunctionItem)attributeKey);
		       }
		
		       if (headerLine.length() > 0){
		    	   headerLine.append(CSV_SEPARATOR);
		       }
			
		       headerLine.append(QUOTES);
		       headerLine.append(escapeCharactersForCsv(header));
		       headerLine.append(QUOTES);
		   }
		   
	   } else if(attributeKey instanceof String) {
	    	
	    	header = (String)attributeKey;
	    	
	    	if (headerLine.length() > 0){
		    	   headerLine.append(CSV_SEPARATOR);
		    }
	    	
	    	headerLine.append(QUOTES);
	    	headerLine.append(escapeCharactersForCsv(header));
	    	headerLine.append(QUOTES);
	    	
	    	
	   } else {

			   throw new IllegalStateException("[writeCsvHeader] Unexpected class for attributeValue ("
			            + attributeKey.getClass().getName() + "). It should be either instanceof Attribute, "
			            + "EntityItem or FunctionItem");
		  
	  }
	}

	// Escapes inner double quotes (QUOTES) by doubling them.
	private String escapeCharactersForCsv(final String record) {
		// A null input returns null, which StringBuffer.append writes as the text null.
		if (record == null) {
			return null;
		}		
		// Each inner quote is doubled, e.g. a"b becomes a""b, which keeps the value intact inside
		// the surrounding quotes.
		return record.replace(QUOTES,QUOTES+QUOTES); 
	}

}
