package esac.archive.pla.sl.web.view.impl;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ViewUtils {

    private ViewUtils() {
    }


    /**
     * Receives a string with several patterns like @pattern1@@pattern2@@pattern3@ and converts it into
     * a hashSet with all the patterns without the symbol @, in the example pattern1,pattern2,pattern3
     * @param inputString
     * @return hashSet with all the patterns
     */
    public static HashSet<String> getPatterns(String inputString) {
        int startIndex = -1;
        int endIndex = 0;
        HashSet<String> patternSet = new HashSet<String>();

        while (inputString.indexOf("@", startIndex + 1) > -1)  {
            startIndex = inputString.indexOf("@", startIndex + 1);
            endIndex = inputString.indexOf("@", startIndex + 1);
            String pattern = inputString.substring(startIndex + 1, endIndex);
            startIndex = endIndex;
            patternSet.add(pattern);
        }

        return patternSet;
    }

    public static String replace(String inputString, HashSet<String> patternSet, Map<String, Object> valuesTable) {
        try {
            Iterator it = patternSet.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = (String) valuesTable.get(key);
                if (value != null) {
                    inputString = inputString.replace("@"+key+"@", value);
                }
            }
        } catch (Exception e) {
            return inputString;
        }
        return inputString;
    }


    /**
     * Checks whether the attribute is an ICON or not
     *
     * @param att
     * @return flag indicating whether the attribute is an ICON
     */
    public static boolean isIconAttribute(Attribute att) {
        return ((att.getCompleteName().toUpperCase()).contains("ICON") ||
                (att.getCompleteName().toUpperCase()).contains("IMAGE")) &&
                !(att.getCompleteName().toUpperCase().contains("LOCATION"));
    }

    /**
     * Returns true if the attribute attName ends with oid
     *
     * @param att
     * @return flag indicating whether the attribute is an OID
     */
    public static boolean isOidAttribute(Attribute att) {
        return att.getCompleteName().toUpperCase().endsWith("OID");
    }

    /**
     * Decides if an attribute must be exported or not. Attributes that are not exported are the attribute of:
     *   - Icons
     *   - OIDs
     *   - The file, distribution path and unzipped map path attributes
     *
     * @param att
     * @return
     */
    public static boolean exportAttribute(Attribute att) {
        return (att == null ||
                (!isIconAttribute(att) &&
                        !isOidAttribute(att) &&
                        !att.getAttributeName().toUpperCase().equals("FILE") &&
                        !att.getAttributeName().toUpperCase().equals("DISTRIBUTION_PATH") &&
                        !att.getAttributeName().toUpperCase().equals("UNZIPPED_MAP_PATH")));
    }

    /**
     * Returns the alias name of the function
     * @param functionItem
     * @return
     */
    public static String formatCompleteFunctionName(FunctionItem functionItem) {
        return functionItem.getAlias().getName();
    }

    public static List<Attribute> getEntityAttributesToExport(Object inputRbItem, Boolean allValues){
        if(!(inputRbItem instanceof ResultBeanItem)){
            throw new IllegalStateException("[getEntityAttributesToExport] Expected ResultBeanItem  and get " + inputRbItem.getClass().getName());
        }
        ResultBeanItem rbItem = (ResultBeanItem)inputRbItem;
        List<Attribute> attributesToExport = new ArrayList<Attribute>();
        Map<Object, Object> attributesEntity =  rbItem.getAttributes();
        Iterator it = attributesEntity.keySet().iterator();
        while (it.hasNext()) {
            Object attributeEntityKey = it.next();
            if (attributeEntityKey == null) { continue; }
            if (!allValues && !ViewUtils.exportAttribute((Attribute) attributeEntityKey)) {
                continue;
            }
            attributesToExport.add((Attribute)attributeEntityKey);
        }
        return attributesToExport;
    }
}
