/*
 * When the prepared query bean holds a geometrical condition, execute reads the frequencies from
 * the ADQL text and asks the PLA service which OD ranges per frequency intersect the circle. The
 * matching clause is then cut from the ADQL text and the query bean is rebuilt from it. An OR of
 * (frequency AND OD range) conditions is then ANDed onto that filter. Whichever query bean results
 * is run through doAction and translated into the output container.
 */
package esac.archive.pla.sl.web.servlet.metadata;

import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.request.MetadataRequest;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.absi.modules.common.adqltoquerybean.QueryBeanFactory;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.Between;
import esac.archive.absi.modules.common.querybean.Comparison;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.Conjunction;
import esac.archive.absi.modules.common.querybean.Disjunction;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.ScalarItem;
import esac.archive.absi.modules.common.querybean.geometry.Circle;
import esac.archive.absi.modules.common.querybean.geometry.GeometricalCondition;
import esac.archive.absi.modules.common.querybean.geometry.IShape;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.pla.common.entitymodel.PLAModel;
import esac.archive.pla.common.model.utils.LongRangeList;
import esac.archive.pla.sl.server.PLAService;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 *
 * Retrieves metadata information, resolving a geometrical condition in the
 * query into the intersecting ODs per frequency.
 *
 */
public class PlaToiMetaDataRequest extends MetadataRequest  {

    private static final long serialVersionUID = 1556279867983410961L;

//  \s*FREQUENCY\.VALUE\s*=\s*\'?(\d+)\'?
    private static final String FREQ_QUERY_PATTERN = "\\s*FREQUENCY\\.VALUE\\s*=\\s*\\'?(\\d+)\\'?";

//  (AND|OR)\s*CONTAINS\(CIRCLE\(\'GALACTIC\',[^\)]+\)\,\w+\)=1
    private static final String GEOM_CONDITION_PATTERN = "(AND|OR)\\s*CONTAINS\\(CIRCLE\\(\\'GALACTIC\\',[^\\)]+\\)\\,\\w+\\)=1";

    static Logger logger = Logger.getLogger (PlaToiMetaDataRequest.class);

    /**
     * Constructor
     */
    public PlaToiMetaDataRequest(DataContainer dataContainerInput,
                              ProjectDetails projectDetails, UserTO userTO)
    {
        super(dataContainerInput, projectDetails, userTO);

    }

    /*
     * If the query contains a geometrical condition (a CONTAINS on a GALACTIC
     * circle), the ODs intersecting that circle are requested for the
     * frequencies in the query. The geometrical condition is then removed from
     * the query and replaced by a disjunction of (frequency AND OD range)
     * conditions, so the result is obtained with a single query.
     * If no OD intersects, an empty result is returned.
     */
  @Override
  public void execute() throws Exception {

    Circle roi = null;

    // Called before the query bean is read, so the geometrical check sees the prepared query bean.
    prepare();

    UserTO userTO = getUserTO();

    // The origin is set on the caller's UserTO object itself, before both the service call and
    // doAction.
    userTO.setOrigin("UI");

    GeometricalCondition geomCondition = PlaUtils.getGeometricalCond(super.getQueryBean().getSearchFilter());

    if(geomCondition != null){

        logger.info("[execute] Received geometrical condition");

        // The left operand is cast to Circle, so a geometrical condition with any other shape
        // fails here with a ClassCastException.
        roi = (Circle) geomCondition.getLeftOperand();

        Map<Integer, LongRangeList> intersectingOds =
                getIntersectingOds(roi,getFrequencies(),userTO);


        // A missing or empty intersection map ends the request with an empty result instead of
        // running a query.
        if(intersectingOds == null || intersectingOds.isEmpty()){

            // For the frontend to be able to display the table headers
            // create an empty ResultBean
            setResultBean(new ResultBean());

            // Translate the result to DataContainer
            DataContainer dataContainer = Translator.translateResultBean(getDataContainerInput(), getResultBean());
            setDataContainerOutput(dataContainer);

            return;
        }


        setQueryBean(updateQueryBean(intersectingOds));

    }

    // Runs the original query bean when no geometrical condition was found, and the rewritten one
    // otherwise.
    setResultBean(doAction(getQueryBean(),userTO));

    // Translate the result to DataContainer
    DataContainer dataContainer = Translator.translateResultBean(getDataContainerInput(), getResultBean());
    setDataContainerOutput(dataContainer);
  }

  /**
   * Updates the condition with intersecting ods.
   * @throws Exception
   */
  private QueryBean updateQueryBean(Map<Integer, LongRangeList> intersectingOds) throws Exception{

      // Starts from a query bean rebuilt without the geometrical clause, so the circle is not
      // applied a second time.
      QueryBean query = removeGeometricalCond();

      List<Condition> odConditions = new ArrayList<Condition>();


      for(Integer freq : intersectingOds.keySet()){

          Condition freqCondition = new Comparison(Comparison.Type.EQ,
                  new AttributeItem(PLAModel.getInstance().FREQUENCY.VALUE),
                  new LiteralItem(freq,PLAModel.getInstance().FREQUENCY.VALUE.getLiteralType()));


          // For example, {30: [[91,95],[200]], 44: [[100,110]]} gives (FREQUENCY=30 AND OD 91..95)
          // OR (FREQUENCY=30 AND OD 200..200) OR (FREQUENCY=44 AND OD 100..110). The same
          // freqCondition object is reused in each conjunction for its frequency.
          for (long[] range : intersectingOds.get(freq).getRanges()) {

              // An empty range adds no condition, a one-element range is treated as a single OD,
              // and only the first two elements of a range are read.
              if(range.length  == 0){
                  continue;
              }

              ScalarItem odStartRange = new LiteralItem(Long.valueOf(range[0]),PLAModel.getInstance().OD.OD_NUMBER.getLiteralType());
              ScalarItem odEndRange = new LiteralItem(Long.valueOf(range.length < 2 ? range[0] : range[1]),PLAModel.getInstance().OD.OD_NUMBER.getLiteralType());

              Condition odRange = new Between(AttributeItem
                      .wrapAttribute(PLAModel.getInstance().OD.OD_NUMBER), odStartRange,
                      odEndRange);

              Condition freqPlusOdRange = new  Conjunction(Arrays
                      .asList(freqCondition,odRange));


              odConditions.add(freqPlusOdRange);

          }
      }


      Condition globalOdsCondition = new Disjunction(odConditions);

      Condition updatedSearchCondition = new Conjunction(Arrays
              .asList(query.getSearchFilter(),globalOdsCondition));

      query.setSearchFilter(updatedSearchCondition);


      return query;
  }

  /**
   * Removes the geometrical condition from the original ADQL query.
   * @throws Exception
   */
  private QueryBean removeGeometricalCond() throws Exception{

      String adlQuery = getDataContainerInput().getAdqlQuery();
      String adlQueryModified = null;


      Pattern pattern = Pattern.compile(GEOM_CONDITION_PATTERN);
      Matcher matcher = pattern.matcher(adlQuery);

      // Only the first match is cut out, including its leading AND or OR. For example,
      // "FREQUENCY.VALUE=30 AND CONTAINS(CIRCLE('GALACTIC',10,20,1),POS)=1" leaves
      // "FREQUENCY.VALUE=30 ".
      if (matcher.find()) {

          adlQueryModified = adlQuery.substring(0, matcher.start()) +
                  adlQuery.substring(matcher.end());
      }


      // The condition was found in the query bean, but its text must also match the pattern. A
      // clause written another way, such as one with no AND or OR before it, ends the request
      // here.
      if(adlQueryModified == null ){
          throw new IllegalStateException("[removeGeometricalCond] Geometrical constraint" +
          " not found in the original AdlQuery");
      }

      // Finally create a querybean from the adlQuery sent
      // by the front
      QueryBeanFactory queryBeanFactory = new QueryBeanFactory();
      // The rebuilt query keeps the input's pagination and resource class.
      return queryBeanFactory.getQueryBean(adlQueryModified, getDataContainerInput().getPaginationQB(),
              getDataContainerInput().getResourceClass());

  }



  /**
   * Collects each distinct frequency in first-seen order. For example, "FREQUENCY.VALUE=30 OR
   * FREQUENCY.VALUE = '44' OR FREQUENCY.VALUE=30" gives [30, 44], and with no match the list is
   * empty.
   */
  private List<Integer> getFrequencies(){

      String adlQuery = getDataContainerInput().getAdqlQuery();
      LinkedHashSet<Integer> freqs = new LinkedHashSet<Integer>();

      Pattern pattern = Pattern.compile(FREQ_QUERY_PATTERN);
      Matcher matcher = pattern.matcher(adlQuery);

      while (matcher.find()) {
          if(matcher.groupCount() > 0)
              freqs.add(Integer.valueOf(matcher.group(1)));
      }

      return new ArrayList<>(freqs);

  }


  /**
   * Asks the project server, cast to PLAService, for the OD ranges per frequency that intersect
   * the shape; service and authorization failures propagate to execute.
   */
  private Map<Integer, LongRangeList> getIntersectingOds(IShape roi, List<Integer> freqs, UserTO userTO)
                  throws RemoteServiceException, AuthorizationException {

      return ((PLAService) EnvironmentDefs.getProjectClassesFactory().getServer()).doGetIntersectingODs(roi, freqs, userTO);

  }


}
