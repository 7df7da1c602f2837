/*
 * Base view that turns a result bean into text on a print writer. It holds the writer, the result
 * bean and the key names, plus optional postcard, details and retrieve URL templates, each parsed
 * into a set of pattern names. getValue turns one attribute-map entry into a cleaned string.
 * Subclasses override write, and for each record they fill an ExtraFieldsModel with the values
 * that match URL patterns before printing the completed links. The URL setters only take effect if
 * they are called before write, since write reads the flags and pattern sets.
 */
package esac.archive.pla.sl.web.view.impl;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.pla.sl.web.view.MetadataView;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.SimpleTimeZone;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class MetadataViewImpl implements MetadataView {

    static Logger logger = Logger.getLogger(MetadataViewImpl.class);
    public IResultBean resultBean;
    public PrintWriter printWriter;
    /**
     * Compared with each attribute's complete name; JsonView writes an extra identifier item for
     * the attribute that matches.
     */
    public String oidKey = "";
    public String idKey = "";
    public boolean showPostcard = false;
    public String postcardURL = "";
    public HashSet<String> postcardPatterns = new HashSet<String>();
    public boolean showDetails = false;
    public String detailsURL = "";
    public HashSet<String> detailsPatterns = new HashSet<String>();
    public boolean showRetrieve = false;
    public String retrieveURL = "";
    public HashSet<String> retrievePatterns = new HashSet<String>();
    public boolean streamedFormat;
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static Calendar CALENDAR = Calendar.getInstance(new SimpleTimeZone(0,"GMT"));


    public MetadataViewImpl() {
    }

    /**
     * This class gets parameters and result from IResultBean and define the View that has to be assigned to the IResultBeanItems
     * @param inputPrintWriter
     * @param inputResultBean
     * @param inputOidKey
     * @param inputIdKey
     */
    public MetadataViewImpl(PrintWriter inputPrintWriter, IResultBean inputResultBean, String inputOidKey, String inputIdKey) {


        printWriter = inputPrintWriter;

        resultBean = inputResultBean;
        oidKey = inputOidKey;
        idKey = inputIdKey;
        // Streaming is off unless setStreamedFormat is called; in JsonView it makes each call
        // write one chunk of a larger document.
        streamedFormat = false;
        // The formatter is static, so setting its calendar here to GMT affects every instance.
        DATE_FORMAT.setCalendar(CALENDAR);
    }

    @Override
    final public void setStreamedFormat(boolean streamedFormat) {
        this.streamedFormat = streamedFormat;
    }

    @Override
    final public void setPostcardURL(String inputPostcardURL) {
        // Setting a URL also turns its link on; getPatterns pulls out the names between @ pairs,
        // so "x?id=@obs.oid@" gives {"obs.oid"}.
        showPostcard = true;
        postcardURL = inputPostcardURL;
        postcardPatterns = ViewUtils.getPatterns(inputPostcardURL);
    }

    @Override
    final public void setRetrieveURL(String inputRetrieveURL) {
        showRetrieve = true;
        retrieveURL = inputRetrieveURL;
        retrievePatterns = ViewUtils.getPatterns(inputRetrieveURL);
    }

    @Override
    final public void setDetailsURL(String inputDetailsURL) {
        showDetails = true;
        detailsURL = inputDetailsURL;
        detailsPatterns = ViewUtils.getPatterns(inputDetailsURL);
    }

    /**
     * returns the formatted value according to metadata
     * @param attributes attribute-value list
     * @param key attribute to look for in the attribute-value list
     * @return String containing formatted value
     */
    public String getValue(Map<Object, Object> attributes, Object key)  {
        // A missing key or a null value both give the text "null", which JsonView then always
        // wraps in quotes.
        Object obj = attributes.get(key);
        if (obj == null) {
            return "null";
        }
        String value = null;
        if (key instanceof Attribute) {
            value = obj.toString();
            Attribute att = (Attribute) key;
            // check if the attribute is a date
            if (LiteralType.DATE.equals(att.getLiteralType()) && obj.toString().trim().length() > 0) {
                Date dateObject = (Date) obj;
                // A new formatter with a GMT calendar is built on each call, so a Date at the
                // epoch gives "1970-01-01 00:00:00.000".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                Calendar calendar = Calendar.getInstance(new SimpleTimeZone(0,"GMT"));
                simpleDateFormat.setCalendar(calendar);
                value = simpleDateFormat.format(dateObject);
            }else if (ViewUtils.isIconAttribute(att)) {
                // Several images are encoded one by one and joined with "-", giving for example
                // "enc1-enc2"; no separator comes before the first one.
                if (obj instanceof byte[][]) {
                    byte [][] byteArray = (byte[][])obj;
                    StringBuffer buffer = new StringBuffer();
                    for (byte[] item : byteArray) {
                        buffer.append(buffer.length() > 0 ? "-" : "");
                        buffer.append(Base64.encodeBase64String(item));
                    }
                    value = buffer.toString();
                } else {
                    // Any other icon value must be a single byte array, or the cast throws.
                    byte[] byteArray = (byte[]) obj;
                    value = Base64.encodeBase64String(byteArray);
                }
            }
        } else if (key instanceof FunctionItem||key instanceof String) {
            // Function and plain string keys keep their toString text unchanged.
            value = obj.toString();
        }
        else
        {
            throw new IllegalStateException("[getValue] Unexpected class for attributeValue (" +key.getClass().getName() +
                    "). It should be either instanceof String, Attribute or FunctionItem" );
        }

            // Every branch passes through doFormatValue, so dates and Base64 text are cleaned the
            // same way.
            return doFormatValue(value);
    }


    /**
     * formats the attribute value. Not supported characters are replaced here including newLine or double quotes
     * This method is used by getValue to format the attribute value
     * @param attributeValue
     * @return formated Attribute value
     */
    private String doFormatValue(Object attributeValue){
        // Each step is applied in turn, so a"b, newline, c\d becomes a'b cd: quotes become single
        // quotes, newlines become spaces and backslashes are dropped.
        String attributeValueFormatted = attributeValue.toString();
        // double quotes
        attributeValueFormatted = attributeValueFormatted.replace("\"","'");
        //new line - Tries to join more than one string and the final json document is wrong
        attributeValueFormatted = attributeValueFormatted.replace("\n"," ");
        // backslashes
        attributeValueFormatted = attributeValueFormatted.replace("\\","");
        return attributeValueFormatted;
    }

    /**
     * Writes nothing; subclasses such as JsonView produce the output.
     */
    @Override
    public void write() throws Exception {
    }


    /**
     * It is an inner class, so it reads the enclosing view's show flags and pattern sets; JsonView
     * creates one per record, which keeps values from one record out of the next.
     */
    abstract class ExtraFieldsModel {

        protected Map<String, Object> postcardPatternValues = new Hashtable<String, Object>();
        protected Map<String, Object> detailsPatternValues = new Hashtable<String, Object>();
        protected Map<String, Object> retrievePatternValues = new Hashtable<String, Object>();


        /**
         * A value is stored only for an enabled link whose pattern set holds this complete name; a
         * later attribute with the same name replaces the earlier value.
         */
        void writeExtraURLValues(Attribute att, String formattedValue) {
            // Store the attribute's value for the matching URL patterns
            if (showRetrieve && retrievePatterns.contains(att.getCompleteName())) {
                retrievePatternValues.put(att.getCompleteName(), formattedValue);
            }
            if (showPostcard && postcardPatterns.contains(att.getCompleteName())) {
                postcardPatternValues.put(att.getCompleteName(), formattedValue);
            }
            if (showDetails && detailsPatterns.contains(att.getCompleteName())) {
                detailsPatternValues.put(att.getCompleteName(), formattedValue);
            }
        }

        /**
         * JsonView prints a link only when every one of its patterns has a stored value.
         */
        public abstract void printExtraFields(Object output);

    }

}
