package esac.archive.pla.sl.web.view.impl;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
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

public class JsonView extends MetadataViewImpl {

    private String resourceClass = "";
    private static Logger logger = Logger.getLogger(JsonView.class);

    public JsonView(PrintWriter inputPrintWriter, IResultBean inputResultBean, String inputOidKey, String inputIdKey, String resourceClass ){
        super(inputPrintWriter, inputResultBean, inputOidKey, inputIdKey);
        this.resourceClass = resourceClass;
    }

    /**
     * writes the result finding the attributes in each result item
     * @throws Exception
     */
    @Override
    public final void write() throws Exception {
        logger.debug("Into JsonView.write()");

        // If there aren't any results return an empty Json document
        if (resultBean.size() == 0) {
            logger.warn("No results found. Returning empty Json document.");
            printWriter.print(generateEmptyJson());
            return;
        }

        // Read the result items and the pagination data
        List<IResultBeanItem> rbiList = new ArrayList<IResultBeanItem>();
        rbiList = resultBean.getResultBeanItems();

        PaginationRB pagination = resultBean.getPaginationRB();
        int numberOfPage = pagination.getPage();

        int numberOfRecords = pagination.getCountItems();
        int lastRecord = pagination.lastElement();

        // When running in streaming mode write the header only in the first chunk
        if (!streamedFormat || numberOfPage == 1) {
            writeJsonHeader(pagination);
        }

        /**
         * writes a json document with a data attribute containing an array in which each item is a json object
         * with the defined attributes of the retrieved entities
         */
        for (int i = 0; i < rbiList.size(); i++) {
            ResultBeanItem resultBeanItem = (ResultBeanItem) rbiList.get(i);
            Map<Object, Object> attributes = resultBeanItem.getAttributes();

            StringBuffer recordLine = new StringBuffer();
            if (attributes.keySet().size()  > 0) {
                printWriter.print("{\n");
            }

            ExtraFieldsModel extraFields = new JsonExtraFieldsModel();

            Iterator it = attributes.keySet().iterator();
            while (it.hasNext()) {
                Object attributeKey = it.next();
                if (attributeKey instanceof EntityItem) {
                    writeEntityValues((EntityItem) attributeKey, attributes, recordLine, !it.hasNext(), extraFields);
                } else if (attributeKey instanceof Attribute) {
                    writeAttributeNameAndValue((Attribute) attributeKey, attributes, recordLine, !it.hasNext(), extraFields);
                } else if (attributeKey instanceof FunctionItem) {
                    writeFunctionNameAndValue((FunctionItem) attributeKey, attributes, recordLine, !it.hasNext());
                } else if (attributeKey instanceof String) {
                    writeStringKeyAndValue((String) attributeKey, attributes, recordLine, !it.hasNext());
                } else {
                    throw new IllegalStateException("[write] Unexpected class for attributeValue (" + attributeKey + "). It should be either instanceof Attribute, EntityItem or FunctionItem");
                }
            }
            printWriter.print(recordLine);
            extraFields.printExtraFields(printWriter);

            if (attributes.keySet().size()  > 0) {
                // If it is not the last record in the array (a streamed page is followed by more)
                if (i != rbiList.size() - 1 || (streamedFormat && lastRecord < numberOfRecords)) {
                    printWriter.print("},\n");
                } else {
                    printWriter.print("}\n");
                }
            }
        }

        // When running in streaming mode write the end of json only in the last chunk
        if (!streamedFormat || lastRecord >= numberOfRecords ) {
            printWriter.print("]");
            printWriter.print("}");
            logger.debug("End of JsonView.write()");
        }
    }

    private void writeJsonHeader(PaginationRB pagination) {
        printWriter.print("{");
        printWriter.print("\"total\":" + pagination.getCountItems() + ",");
        printWriter.print("\"" + "resourceClass\":\"" + resourceClass + "\"" + ",");
        printWriter.print("\"" + "data\":[");
    }

    /**
     * Method that writes a pair ("attribute name": "attribute value")
     * @param att
     * @param attributes
     * @param recordLine
     * @param lastLine
     */
    private void writeAttributeNameAndValue(Attribute att, Map<Object, Object> attributes, StringBuffer recordLine, Boolean lastLine, ExtraFieldsModel extraFields) {
        String formatedValue = getValue(attributes, att);

        // If this attribute is the oid key, its value is also written as the identifier item
        if (att.getCompleteName().equals(oidKey)) {
            writeIdentifier(recordLine, att, formatedValue);
        }

        recordLine.append("     ");
        recordLine.append("\"");
        recordLine.append(escapeCharactersForJson(att.getCompleteName()));
        recordLine.append("\"");
        recordLine.append(":");

        Boolean putQuotes = (att.getLiteralType().equals(LiteralType.STRING) ||
                att.getLiteralType().equals(LiteralType.DATE) ||
                att.getLiteralType().equals(LiteralType.BOOLEAN) ||
                formatedValue.equals("null") ||
                ViewUtils.isIconAttribute(att));

        recordLine.append(putQuotes ? "\"" : "");
        recordLine.append(formatedValue);
        recordLine.append(putQuotes ? "\"" : "");

        // If it is not the last attribute writes end of line called method
        if (!lastLine) {
            writeEndOfLine(recordLine);
        }

        extraFields.writeExtraURLValues(att, formatedValue);

    }

    /**
     * Method that writes a pair ("attribute name": "attribute value")
     * @param key
     * @param attributes
     * @param recordLine
     * @param lastLine
     */
    private void writeStringKeyAndValue(String key, Map<Object, Object> attributes, StringBuffer recordLine, Boolean lastLine) {
        Object value = getValue(attributes,key);
        recordLine.append("     ");
        recordLine.append("\"");
        recordLine.append(escapeCharactersForJson(key));
        recordLine.append("\"");
        recordLine.append(":");
        recordLine.append("\"");
        recordLine.append(value);
        recordLine.append("\"");
        if (!lastLine) {
            writeEndOfLine(recordLine);
        }
    }

    /**
     * Writes all the attributes of an entity item
     * @param entity
     * @param attributes
     * @param recordLine
     * @param lastLine
     */
    private void writeEntityValues(EntityItem entity, Map<Object, Object> attributes, StringBuffer recordLine, Boolean lastLine, ExtraFieldsModel extraFields) {
        Object valueEntity = attributes.get(entity);
        List<Attribute> attrToExport = ViewUtils.getEntityAttributesToExport(valueEntity, true);

        for (int i = 0; i < attrToExport.size(); i++) {
            // If it is not the last attribute writes end of line called method
            writeAttributeNameAndValue(attrToExport.get(i),((ResultBeanItem) valueEntity).getAttributes() , recordLine, i==(attrToExport.size()-1), extraFields);
        }
        if (!lastLine) {
            writeEndOfLine(recordLine);
        }
    }

    /**
     * Used to escape the dot characters in attribute names
     * @param record
     * @return
     */
    private String escapeCharactersForJson (String record) {
        if (record == null) {
            return null;
        }
        return record.replace(".", "__");
    }

    /**
     * If no results are found, returns an empty json document.
     * @return empty json string
     */
    public static String generateEmptyJson() {
        int totalNumberOfResults = 0;
        StringBuffer emptyJson = new StringBuffer();
        emptyJson.append("{");
        emptyJson.append("\"");
        emptyJson.append("total");
        emptyJson.append("\"");
        emptyJson.append(":");
        emptyJson.append(totalNumberOfResults);
        emptyJson.append(",");
        emptyJson.append("\"");
        emptyJson.append("data");
        emptyJson.append("\"");
        emptyJson.append(":");
        emptyJson.append("[");
        emptyJson.append("]");
        emptyJson.append("}");
        return emptyJson.toString();
    }

    /**
     * Writes an item called identifier whose value is the value of the oid key attribute.
     * It is written just before that attribute.
     *
     * @param recordLine
     * @param att
     * @param formatedValue
     */
    private void writeIdentifier(StringBuffer recordLine, Attribute att, String formatedValue) {
        recordLine.append("     ");
        recordLine.append("\"");
        recordLine.append("identifier");
        recordLine.append("\"");
        recordLine.append(":");

        LiteralType attrLiteralType = att.getLiteralType();
        if (attrLiteralType.equals(LiteralType.STRING) || attrLiteralType.equals(LiteralType.DATE)) {
            recordLine.append("\"");
        }
        recordLine.append(formatedValue);
        if (attrLiteralType.equals(LiteralType.STRING) || attrLiteralType.equals(LiteralType.DATE)) {
            recordLine.append("\"");
        }
        writeEndOfLine(recordLine);
    }

    private void writeFunctionNameAndValue(FunctionItem functionItem, Map<Object, Object> attributes, StringBuffer recordLine, Boolean lastLine) {
        String formatedValue = getValue(attributes, functionItem);
        String functionCompleteName = ViewUtils.formatCompleteFunctionName(functionItem);
        recordLine.append("     ");
        recordLine.append("\"");
        recordLine.append(escapeCharactersForJson(functionCompleteName));
        recordLine.append("\"");
        recordLine.append(":");
        recordLine.append("\"");
        recordLine.append(formatedValue);
        recordLine.append("\"");
        if (!lastLine) {
            writeEndOfLine(recordLine);
        }
    }

    private void writeEndOfLine(StringBuffer recordLine) {
        recordLine.append(",");
        recordLine.append("\n");
    }

    class JsonExtraFieldsModel extends ExtraFieldsModel {

        @Override
        public void printExtraFields(Object output) {

            /**
             * after processing all the attributes append the links (retrieve, postcard and details)
             */
            if (showRetrieve && retrievePatterns.size() == retrievePatternValues.size()) {
                StringBuffer showRetrieveLine = new StringBuffer();
                showRetrieveLine.append(",");
                showRetrieveLine.append("\n");
                showRetrieveLine.append("     ");
                showRetrieveLine.append("\"");
                showRetrieveLine.append("dataAccessReference");
                showRetrieveLine.append("\"");
                showRetrieveLine.append(":");
                showRetrieveLine.append("\"");
                showRetrieveLine.append(ViewUtils.replace(retrieveURL, retrievePatterns, retrievePatternValues));
                showRetrieveLine.append("\"");
                ((PrintWriter)output).print(showRetrieveLine);
            }
            if (showPostcard && postcardPatterns.size() == postcardPatternValues.size()) {
                StringBuffer showPostcardLine = new StringBuffer();
                showPostcardLine.append(",");
                showPostcardLine.append("\n");
                showPostcardLine.append("     ");
                showPostcardLine.append("\"");
                showPostcardLine.append("quickLook");
                showPostcardLine.append("\"");
                showPostcardLine.append(":");
                showPostcardLine.append("\"");
                showPostcardLine.append(ViewUtils.replace(postcardURL, postcardPatterns, postcardPatternValues));
                showPostcardLine.append("\"");
                ((PrintWriter)output).print(showPostcardLine);
            }
            if (showDetails && detailsPatterns.size() == detailsPatternValues.size()) {
                StringBuffer showDetailsLine = new StringBuffer();
                showDetailsLine.append(",");
                showDetailsLine.append("\n");
                showDetailsLine.append("     ");
                showDetailsLine.append("\"");
                showDetailsLine.append("navigationLink");
                showDetailsLine.append("\"");
                showDetailsLine.append(":");
                showDetailsLine.append("\"");
                showDetailsLine.append(ViewUtils.replace(detailsURL, detailsPatterns, detailsPatternValues));
                showDetailsLine.append("\"");
                ((PrintWriter)output).print(showDetailsLine);
            }
        }
    }

}
