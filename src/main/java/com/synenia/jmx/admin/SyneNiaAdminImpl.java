/*
 * Exposes repository administration through JMX as a dynamic MBean: a read-only state and five
 * integer parameters (cache size, maximum threads, maximum users, transaction timeout,
 * non-activity timeout) can be read, the five parameters written, and start, stop, backup,
 * restore, delete-backup, list-backups and show-last-result run through invoke. Construction opens
 * a SyneNiaAdmin for one repository and reads each parameter's default, minimum and maximum once
 * to build the fixed open MBean info that getMBeanInfo hands out. Attribute and operation names
 * are the looked-up texts of message keys, matched against the caller's strings on every call.
 * Every step reports through notify, which both appends to a shared message list and broadcasts a
 * JMX notification; invoke empties that list first and returns it as a String array, and parameter
 * writes also broadcast an attribute change carrying old and new values.
 */
package com.synenia.jmx.admin;

import com.synenia.admin.SyneNiaAdmin;
import com.synenia.admin.SyneNiaAdminException;
import com.synenia.admin.SyneNiaAdminMessageCallback;
import com.synenia.admin.SyneNiaAdminParameter;
import com.softwareag.util.messages.ErrorMessage;
import com.softwareag.util.messages.I18NString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;
import javax.management.openmbean.ArrayType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenMBeanAttributeInfoSupport;
import javax.management.openmbean.OpenMBeanConstructorInfoSupport;
import javax.management.openmbean.OpenMBeanInfoSupport;
import javax.management.openmbean.OpenMBeanOperationInfoSupport;
import javax.management.openmbean.OpenMBeanParameterInfo;
import javax.management.openmbean.OpenMBeanParameterInfoSupport;
import javax.management.openmbean.SimpleType;

import org.apache.log4j.Logger;

/**
 * Dynamic MBean for administering the repository.
 * This implementation uses the class SyneNiaAdmin to connect to the 
 * repository manager and perform the required operations.
 *
 */
public class SyneNiaAdminImpl extends NotificationBroadcasterSupport
                                 implements DynamicMBean
{
  /**
   * Every debug call in the class is wrapped in an isDebugEnabled check, so the concatenated
   * strings are only built when debug output is on; error lines are logged without such a check.
   */
  private static Logger s_logger = Logger.
    getLogger(com.synenia.jmx.admin.SyneNiaAdminImpl.class);


  /**
   * These five keys are resolved through I18NString both when the attribute info is built and each
   * time getAttribute or setAttribute matches a name, so a client must use the resolved texts, not
   * the keys. Changing a key in only some of those places would leave an advertised attribute that
   * can no longer be read or written.
   */
  private static final String INMJM_CACHE_SIZE            = "INMJM_CACHE_SIZE";
  private static final String INMJM_MAX_THREADS         = "INMJM_MAX_THREADS";
  private static final String INMJM_MAX_USERS           = "INMJM_MAX_USERS";
  private static final String INMJM_TRANSACTION_TIMEOUT = "INMJM_TRANSACTION_TIMEOUT";
  private static final String INMJM_NON_ACTIVITY_TIMEOUT= "INMJM_NON_ACTIVITY_TIMEOUT";

  /**
   * Message keys used more than once: INMJMI0011 closes every operation that completes, INMJME0019
   * follows every failed repository call, and INMJME0027 and INMJME0029 report a wrong parameter
   * type or a wrong parameter count in invoke.
   */
  private static final String INMJMI0011   = "INMJMI0011";
  private static final String INMJME0019 = "INMJME0019";
  private static final String INMJME0027 = "INMJME0027";
  private static final String INMJME0029 = "INMJME0029";

  /**
   * These class names are compared against the signature strings that invoke receives, and
   * JAVA_LANG_INTEGER is also the attribute type in change notifications. Class.forName resolves
   * only class names, so a signature entry of a primitive such as "int" throws
   * ClassNotFoundException and is reported as a wrong signature.
   */
  private static final String JAVA_LANG_INTEGER = "java.lang.Integer";
  private static final String JAVA_LANG_BOOLEAN = "java.lang.Boolean";
  private static final String JAVA_LANG_STRING  = "java.lang.String";

  /**
   * Class name and description are set once in the constructor and passed unchanged into the open
   * MBean info.
   */
  private String                   m_className;
  private String                   m_description;
  /**
   * Built once during construction and never rebuilt, so the defaults, minimums and maximums it
   * advertises are the values the repository reported at that moment.
   */
  private OpenMBeanInfoSupport     m_openMBeanInfo;
  /**
   * Counter shared by every notification this instance sends, message and attribute-change alike;
   * it is only advanced through getNextSequenceNumber.
   */
  private long                     m_sequenceNumber;
  /**
   * The single repository handle used by every operation and attribute call; it is created in the
   * constructor, and a failure there aborts construction.
   */
  private SyneNiaAdmin   m_syneNiaAdmin;
  /**
   * Collects every message passed to notify; invoke clears it on entry and returns a copy, so a
   * caller sees only the messages of its own operation. invoke and notify are synchronized, so
   * concurrent callers take turns.
   */
  private ArrayList<String>        m_resultMessageArray;



  //
  // === constructor section ================================================
  //

  public SyneNiaAdminImpl()
  {
    // The public no-argument constructor is the one advertised in the MBean info; it always
    // connects to the repository named "SyneNia".
    this("SyneNia");
    // This line runs after the delegated constructor has finished, so in a debug log it appears
    // after the private constructor's line.
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("SyneNiaAdminImpl()");
    }
  }


  /**
   * Initialises the message list and sequence counter, resolves the description, connects to the
   * named repository and builds the MBean info. Field order matters: m_className and m_description
   * are read by buildOpenMBeanInfo, so they are set before the try block.
   */
  private SyneNiaAdminImpl(String repositoryName)
  {
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("SyneNiaAdminImpl1()");
    }

    // The counter starts at zero, so the first notification this instance sends carries sequence
    // number 0.
    m_sequenceNumber = 0L;
    m_resultMessageArray = new ArrayList<String>();

    m_className = getClass().getName();
    // The description is resolved once here; later changes to the lookup are not reflected in the
    // info already built.
    m_description = (new I18NString(
                       "INMJM_DESCRIPTION_ADMIN_MBEAN")
                    ).getMessage();
    // Any exception from opening the repository, from reading the parameters, from
    // Integer.parseInt on a non-numeric default, minimum or maximum, or an OpenDataException from
    // the JMX info types ends in the catch below.
    try {
      m_syneNiaAdmin = new SyneNiaAdmin(repositoryName);

      // Must run after m_syneNiaAdmin is set, since it calls getParameter on it.
      buildOpenMBeanInfo();
    } catch(Exception e) {
      // The printed stack trace is the only record of the cause: the IllegalArgumentException
      // thrown next carries only the INMJME0033 text and no chained exception, so the code that
      // creates the MBean sees just that generic message.
      e.printStackTrace();
      throw new IllegalArgumentException( (new ErrorMessage(
                                            "INMJME0033")
                                         ).getMessage() );
    }
  }





  //
  // ==== implemenation of DynamicMBean ====================================
  //


  public Object getAttribute(String attributeName)
    throws AttributeNotFoundException, MBeanException, ReflectionException
  {

    // Matches the requested name against the six resolved attribute names in turn and returns the
    // first match's value; state yields a String, the five parameters an Integer.
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("getAttribute()");
    }

    // A null name is rejected with RuntimeOperationsException wrapping IllegalArgumentException,
    // the JMX form for an invalid argument; INMJME0021 is filled with an empty string because
    // there is no name to show.
    if (attributeName == null)
    {
      s_logger.error("getAttribute: attribute name not defined (null)");
      throw new RuntimeOperationsException( new IllegalArgumentException(
                                              (new ErrorMessage(
                                                 "INMJME0021",
                                                 new Object[] {""})
                                                ).getMessage() )
                                          );
    }
    else
    {
      try {
        // Each comparison resolves its key afresh. State is tested first; its getter catches
        // repository failures itself and returns a text, so only the five parameter getters can
        // reach the catch below.
        if (attributeName.equals (
                          (new I18NString("INMJM_STATE")
                          ).getMessage())) {
          return getState();
        }
        if (attributeName.equals (
                           (new I18NString(INMJM_CACHE_SIZE)
                           ).getMessage())) {
          // Each parameter getter returns its current value, or the configured value when the
          // current one is empty, parsed as an int and boxed as Integer.
          return getCacheSize();
        }
        if (attributeName.equals (
                           (new I18NString(INMJM_MAX_THREADS)
                           ).getMessage())) {
          return getMaxThreads();
        }
        if (attributeName.equals (
                           (new I18NString(INMJM_MAX_USERS)
                           ).getMessage())) {
          return getMaxUsers();
        }
        if (attributeName.equals (
                           (new I18NString(INMJM_TRANSACTION_TIMEOUT)
                           ).getMessage())) {
          return getTransactionTimeout();
        }
        if (attributeName.equals (
                           (new I18NString(INMJM_NON_ACTIVITY_TIMEOUT)
                           ).getMessage())) {
          return getNonActivityTimeout();
        }
      }
      catch (SyneNiaAdminException e) {
        // A repository failure is logged and posted as INMJME0030 with the name and the
        // repository's message, then control falls through to the same AttributeNotFoundException
        // an unknown name gets; the exception type alone does not tell the caller which case
        // occurred, only the notification does.
        s_logger.error("getAttribute: call to Repository failed ("+e.getMessage()+")");
        notify( (new ErrorMessage(
                             "INMJME0030",
                             new Object[] {attributeName, e.getMessage()})
                ).getMessage() );
      }
      // Example: a name "foo" matches none of the six texts and reaches this point, giving an
      // AttributeNotFoundException with INMJME0021 filled with "foo".
      s_logger.error("getAttribute: attribute name not found ("+attributeName+")");
      throw new AttributeNotFoundException( (new ErrorMessage(
                                               "INMJME0021", 
                                               new Object[] {attributeName})
                                            ).getMessage() );
    }
  }


  /**
   * Accepts a new value for one of the five writable parameters. The name must match a resolved
   * parameter name and the value must be a non-null Integer, otherwise an exception is thrown
   * before the repository is touched; repository failures become InvalidAttributeValueException.
   */
  public void setAttribute(Attribute attribute)
    throws AttributeNotFoundException,
           InvalidAttributeValueException,
           MBeanException,
           ReflectionException
  {
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("setAttribute()");
    }

    // A null Attribute gets INMJME0020, while a null name inside an Attribute gets INMJME0021
    // below; both are thrown as RuntimeOperationsException.
    if (attribute == null) {
      s_logger.error("setAttribute: attribute not defined (null)");
      throw new RuntimeOperationsException( new IllegalArgumentException(
                                              (new ErrorMessage(
                                                 "INMJME0020", 
                                                 new Object[] {""})
                                              ).getMessage()) );

    } else {
      // Name and value are read once here and used for both the checks and the setter call.
      String name = attribute.getName();
      Object value = attribute.getValue();


      if (name == null)
      {
        // INMJME0021 is filled with the name, which is null at this point.
        s_logger.error("setAttribute: attribute name not defined (null)");
        throw new RuntimeOperationsException( new IllegalArgumentException(
                                                (new ErrorMessage(
                                                   "INMJME0021", 
                                                   new Object[] {name})
                                                ).getMessage()) );
      }

      // modifiable MBean Atributes
      if (name.equals(
                 (new I18NString(INMJM_CACHE_SIZE)
                 ).getMessage()) ||
          name.equals(
                 (new I18NString(INMJM_MAX_THREADS)
                 ).getMessage()) ||
          name.equals(
                 (new I18NString(INMJM_MAX_USERS)
                 ).getMessage()) ||
          name.equals(
                 (new I18NString(INMJM_TRANSACTION_TIMEOUT)
                 ).getMessage()) ||
          name.equals(
                 (new I18NString(INMJM_NON_ACTIVITY_TIMEOUT)
                 ).getMessage())
         )
      {
        // Only the five parameter names get here; the state name and unknown names take the else
        // branch. The null check comes before the type check so that value.getClass() below cannot
        // be called on null.
        if (value == null)
        {
          s_logger.error("setAttribute: attribute value not defined (null)");
          throw new InvalidAttributeValueException( (new ErrorMessage(
                                                       "INMJME0022",
                                                       new Object[] {name})
                                                    ).getMessage() );
        }

        try
        {
          // Integer is a final class, so the check accepts only Integer instances. A Long 5 or a
          // String "5" is rejected with INMJME0023, and the log line records the value's actual
          // class.
          if (!(Class.forName(JAVA_LANG_INTEGER)).isAssignableFrom(value.getClass()))
          {
            s_logger.error("setAttribute: wrong value type (attribute name= "+name+", value type= "+value.getClass()+")");
            throw new InvalidAttributeValueException( (new ErrorMessage(
                                                         "INMJME0023")
                                                      ).getMessage() );
          }

          // The five name checks are independent ifs rather than else-ifs; since the resolved
          // names differ, exactly one of them matches a name that passed the check above.
          if (name.equals(
                     (new I18NString(INMJM_CACHE_SIZE)
                     ).getMessage())) {
            // Example: an Attribute named by the cache-size text with value 512 calls
            // setCacheSize(512), which reads the old value, writes "512" with restart set to true,
            // and sends a change notification from the old value to 512.
            setCacheSize(((Integer)value).intValue());
          }
          if (name.equals(
                     (new I18NString(INMJM_MAX_THREADS)
                     ).getMessage())) {
            setMaxThreads(((Integer)value).intValue());
          }
          if (name.equals(
                     (new I18NString(INMJM_MAX_USERS)
                     ).getMessage())) {
            setMaxUsers(((Integer)value).intValue());
          }
          if (name.equals(
                     (new I18NString(INMJM_TRANSACTION_TIMEOUT)
                     ).getMessage())) {
            setTransactionTimeout(((Integer)value).intValue());
          }
          if (name.equals(
                     (new I18NString(INMJM_NON_ACTIVITY_TIMEOUT)
                     ).getMessage())) {
            setNonActivityTimeout(((Integer)value).intValue());
          }
        }
        catch (ClassNotFoundException e)
        {
          s_logger.error("setAttribute: wrong value type (attribute name= "+name+", value type= "+value.getClass()+")");
          throw new InvalidAttributeValueException( (new ErrorMessage(
                                                       "INMJME0023")
                                                    ).getMessage() );
          }
        catch (SyneNiaAdminException e) {
          // On a repository failure INMJME0019 is posted first. Error code 12 is then reported
          // with INMJME0022 and the attribute name, the text also used for a null value; any other
          // code gets INMJME0023. The repository's own message appears only in the log.
          s_logger.error("setAttribute: call to Repository failed ("+e.getMessage()+")");
          notify((new ErrorMessage(INMJME0019)).getMessage());
          if (e.getCode()==12) {
            throw new InvalidAttributeValueException( (new ErrorMessage(
                                                         "INMJME0022",
                                                         new Object[] {name})
                                                      ).getMessage() );
          }
          throw new InvalidAttributeValueException( (new ErrorMessage(
                                                       "INMJME0023")
                                                    ).getMessage() );
        }
      }
      else
      {
        // unmodifiable MBean Attributes
        s_logger.error("setAttribute: wrong attribute name("+name+")");
        // Reached by the state attribute, which is declared readable but not writable, and by
        // unknown names alike; both get INMJME0025.
        throw new AttributeNotFoundException( (new ErrorMessage(
                                                 "INMJME0025")
                                              ).getMessage() );
      }
    }
  }


  /**
   * Reads several attributes at once by calling getAttribute for each name; names that fail are
   * left out of the result, not reported through an exception.
   */
  public AttributeList getAttributes(String[] attributeNames)
  {
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("getAttributes()");
    }

    // Only a null array is an error; null entries inside the array are dealt with per element by
    // the loop.
    if (attributeNames == null)
    {
      s_logger.error("getAttributes: attribute names not defined (null)");
      throw new RuntimeOperationsException( new IllegalArgumentException(
                                              (new ErrorMessage(
                                                 "INMJME0025")
                                              ).getMessage()) );
    }
    else
    {
      AttributeList resultList = new AttributeList();

      // An empty request returns an empty list without any repository call.
      if (0 == attributeNames.length) {
        return resultList;
      }

      // Any exception from getAttribute, including the RuntimeOperationsException for a null
      // entry, is caught per name, so the result keeps the order of the request with the failed
      // names missing. Example: {cache size, "foo", max users} yields two Attributes.
      for (int i = 0; i < attributeNames.length; i++) {
        try
        {
          Object value = getAttribute(attributeNames[i]);
          resultList.add(new Attribute(attributeNames[i], value));
        } catch (Exception e) {
          s_logger.error("getAttributes: get attribute ("+attributeNames[i]+") failed.");
          // For a repository failure getAttribute has already posted INMJME0030, so such a name
          // produces two messages: that one and the AttributeNotFoundException text posted here.
          notify(e.getMessage());
        }
      }
      return(resultList);
    }
  }


  /**
   * Writes several attributes by calling setAttribute for each, then reads each back with
   * getAttribute; an attribute appears in the result only if both steps succeed.
   */
  public AttributeList setAttributes(AttributeList attributes)
  {
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("setAttributes()");
    }

    if (attributes == null) {
      s_logger.error("setAttributes: attribute not defined (null)");
      throw new RuntimeOperationsException( new IllegalArgumentException(
                                              (new ErrorMessage(
                                                 "INMJME0024")
                                              ).getMessage()) );
    } else {
      AttributeList resultList = new AttributeList();

      // An empty list returns an empty result without any repository call.
      if (attributes.isEmpty()) {
        return(resultList);
      }

      for (Iterator<Object> i = attributes.iterator(); i.hasNext();) {
        Attribute attr = (Attribute) i.next();
        String name = attr.getName();

        try {
          // The result holds the value that getAttribute reports after the write, which is the
          // repository's current value, or its configured value when current is empty, not
          // necessarily the value requested.
          setAttribute(attr);

          Object value = getAttribute(name);
          resultList.add(new Attribute(name, value));
        } catch(Exception e) {
          s_logger.error("setAttributes: set attribute ("+name+") failed.");
          notify(e.getMessage());
        }
      }

      return(resultList);
    }
  }


  /**
   * Dispatches an operation by comparing its name with the resolved operation names, checks
   * parameter count and the class names in signature, calls the matching private method, and
   * returns the messages that method posted. It runs under the instance lock, the same lock notify
   * uses.
   */
  public synchronized Object invoke( String operationName,
                                     Object params[],
                                     String signature[] )
    throws MBeanException,
           ReflectionException
  {
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("invoke()");
    }

    m_resultMessageArray.clear();

    if (operationName == null)
    {
      s_logger.error("invoke: operation name not defined (null)");
      throw new RuntimeOperationsException(
              new IllegalArgumentException( (new ErrorMessage(
                                               "INMJME0026",
                                               new Object[] {""})).getMessage() ));
    }
    else if (operationName.equals((new I18NString(
                                     "INMJM_OPERATION_START")
                                   ).getMessage())) {
      // start takes no parameters; anything passed in params is ignored.
      start();
        /*------------------------------------------------
          stop       (mode)     
          ------------------------------------------------*/
    } else if (operationName.equals((new I18NString(
                                       "INMJM_OPERATION_STOP")
                                      ).getMessage()))
    {
      // check for correct no of parameter
      if (params == null || params.length == 0) {
        // With no parameters stop runs in mode 0, the normal shutdown path.
        stop(0);
      } else if (params == null || 
                 params.length != 1 || 
                 signature.length != 1
                )
      {
        // Otherwise exactly one parameter with exactly one signature entry is required; for
        // example two parameters are rejected with INMJME0029 naming the operation.
        s_logger.error("invoke (stop): parameter mismatch ("+Arrays.toString(params)+","+Arrays.toString(signature)+")");
        throw new RuntimeOperationsException(
                new IllegalArgumentException( (new ErrorMessage(
                                                 INMJME0029,
                                                 new Object[] {operationName})).getMessage() ));
      } else {
        // check for correct signature of parameter
        try {
          // A signature naming an unknown class throws ClassNotFoundException and becomes
          // INMJME0027 with the operation, the given name and "java.lang.Integer". A known class
          // that is not Integer, such as "java.lang.String", calls neither stop nor the error
          // path, so invoke returns an empty array. Example: params {1} with signature
          // {"java.lang.Integer"} runs stop(1), the cancel path.
          if ((Class.forName(JAVA_LANG_INTEGER)).isAssignableFrom(Class.forName(signature[0]))) {
            stop((Integer)params[0]);
          }
        } catch(ClassNotFoundException e) {
          s_logger.error("invoke (stop): wrong signature ("+signature[0]+")");
          throw new RuntimeOperationsException(
                  new IllegalArgumentException( (new ErrorMessage(
                                                   INMJME0027,
                                                   new Object[] {operationName, signature[0], JAVA_LANG_INTEGER})).getMessage() ));
        }
      }



        /*------------------------------------------------
          backup     ([location])
          ------------------------------------------------*/
    } else if (operationName.equals((new I18NString(
                                       "INMJM_OPERATION_BACKUP")
                                      ).getMessage()))
    {
      // check for correct no of parameter
      if (params == null || params.length == 0) {
        // Without a parameter, backup is called with a null location and posts INMJMI0014 instead
        // of the message that names a location.
        backup(null);
      } else if( params == null || 
                 params.length != 1 || 
                 signature.length != 1
               ) {
        s_logger.error("invoke (backup): parameter mismatch "+
                                  "("+Arrays.toString(params)+","+
                                  Arrays.toString(signature)+")");
        throw new RuntimeOperationsException(
                new IllegalArgumentException( (new ErrorMessage(
                                                 INMJME0029,
                                                 new Object[] {operationName})
                                              ).getMessage()) );
      } else {
        // check for correct signature of parameter
        try{
          // Same checks as for stop, with String as the expected class; a known class that is not
          // String makes no call and returns an empty array.
          if ((Class.forName(JAVA_LANG_STRING)).isAssignableFrom(Class.forName(signature[0]))) {
            backup((String)params[0]);
          }
        } catch(ClassNotFoundException e) {
          s_logger.error("invoke (backup): wrong signature ("+signature[0]+")");
          throw new RuntimeOperationsException(
                  new IllegalArgumentException( (new ErrorMessage(
                                                   INMJME0027,
                                                   new Object[] {operationName, signature[0], JAVA_LANG_STRING})
                                                ).getMessage() ));
        }
      }

        /*------------------------------------------------
          restore    (backupKey, recover)
          ------------------------------------------------*/
    } else if (operationName.equals((new I18NString(
                                       "INMJM_OPERATION_RESTORE")
                                     ).getMessage()))
    {
      // check for correct no of parameter
      if( params == null || params.length == 0) {
        // restore has no parameterless form: one parameter (recover) or two (backup key, recover)
        // are required, and an empty call gets INMJME0029 without a log line.
        throw new RuntimeOperationsException(
                new IllegalArgumentException( (new ErrorMessage(
                                                 INMJME0029,
                                                 new Object[] {operationName})
                                              ).getMessage() ));

      } else if((params.length == 1 && signature.length == 1) ) {
        // check for correct signature of parameter
        try {
          // The one-parameter form passes a null backup key, which restore reports with INMJMI0017
          // instead of the message that names a key.
          if ((Class.forName(JAVA_LANG_BOOLEAN)).isAssignableFrom(Class.forName(signature[0]))) {
            restore(null, (Boolean)params[0]);
          }
        } catch(ClassNotFoundException e) {
          s_logger.error("invoke (restore): wrong signature ("+signature[0]+")");
          throw new RuntimeOperationsException(
                  new IllegalArgumentException( (new ErrorMessage(
                                                   INMJME0027,
                                                   new Object[] {operationName, signature[0], JAVA_LANG_BOOLEAN})
                                                ).getMessage() ));
        }
      } else if( params != null && 
                 params.length == 2 && 
                 signature.length == 2
               )
      {
        // check for correct signature of parameter
        try {
          // Both signature entries must match, String then Boolean; if either names an unknown
          // class the error is INMJME0028, which lists both given names and both expected ones.
          if ( (Class.forName(JAVA_LANG_STRING)).isAssignableFrom(Class.forName(signature[0])) &&
               (Class.forName(JAVA_LANG_BOOLEAN)).isAssignableFrom(Class.forName(signature[1])))
          {
            restore((String)params[0], (Boolean)params[1]);
          }
        } catch(ClassNotFoundException e) {
          s_logger.error("invoke (restore): wrong signature ("+signature[0]+","+signature[1]+")");
          throw new RuntimeOperationsException(
                  new IllegalArgumentException( (new ErrorMessage(
                                                   "INMJME0028",
                                                   new Object[] {operationName, signature[0], signature[1], JAVA_LANG_STRING, JAVA_LANG_BOOLEAN})
                                                ).getMessage() ));
        }
          
      } 
      else { 
        // wrong number of parameters
        s_logger.error("invoke (restore): parameter mismatch ("+Arrays.toString(params)+","+Arrays.toString(signature)+")");
        // Reached for three or more parameters, or when the number of parameters differs from the
        // number of signature entries.
        throw new RuntimeOperationsException(
                new IllegalArgumentException( (new ErrorMessage(
                                                 INMJME0029,
                                                 new Object[] {operationName})
                                              ).getMessage() ));
      }
        /*------------------------------------------------
          delete_backup     (backupKey)
          ------------------------------------------------*/
    } else if (operationName.equals((new I18NString(
                                       "INMJM_OPERATION_DELETE_BACKUP")
                                      ).getMessage()))
    {
      // check for correct no of parameter
      if( params == null || 
          params.length != 1 || 
          signature.length != 1
        )
      {
        // delete_backup has a single form with exactly one backup key; no parameters or more than
        // one are rejected.
        s_logger.error("invoke (delete backup): parameter mismatch ("+Arrays.toString(params)+","+Arrays.toString(signature)+")");
        throw new RuntimeOperationsException(
                new IllegalArgumentException( (new ErrorMessage(
                                                 INMJME0029,
                                                 new Object[] {operationName})
                                              ).getMessage() ));
      }
      else
      {
        // check for correct signature of parameter
        try {
          // A known class that is not String makes no call, and invoke then returns an empty
          // array.
          if ((Class.forName(JAVA_LANG_STRING)).isAssignableFrom(Class.forName(signature[0]))) {
            deleteBackup((String)params[0]);
          }
        } catch(ClassNotFoundException e) {
          s_logger.error("invoke (delete backup): wrong signature ("+signature[0]+")");
          throw new RuntimeOperationsException(
                  new IllegalArgumentException( (new ErrorMessage(
                                                   INMJME0027,
                                                   new Object[] {operationName, signature[0], JAVA_LANG_STRING})
                                                ).getMessage() ));
        }
      }
        /*------------------------------------------------
          list_backups      ()
          ------------------------------------------------*/
    } else if (operationName.equals((new I18NString(
                                       "INMJM_OPERATION_LIST_BACKUPS")
                                     ).getMessage()))
    {
      // list_backups takes no parameters; anything passed is ignored.
      listBackups();
        /*------------------------------------------------
          show_last_result  ()
          ------------------------------------------------*/
    } else if (operationName.equals((new I18NString(
                                       "INMJM_OPERATION_SHOW_LAST_RESULT")
                                     ).getMessage())) 
    {
      // show_last_result takes no parameters; its lines come from the repository through the
      // callback that showLastResult installs.
      showLastResult();
    }
    else
    {
      s_logger.error("invoke: operation name not found ("+operationName+")");
      // An unknown name is reported as ReflectionException wrapping NoSuchMethodException, which
      // the JMX server passes on to the caller; INMJME0026 names the operation.
      throw new ReflectionException(
              new NoSuchMethodException(operationName),
                (new ErrorMessage(
                   "INMJME0026",
                   new Object[] {operationName})).getMessage());
    }

    // The result is a copy of the messages collected during this call. Example: a successful start
    // returns two lines, the INMJMI0012 text and then the INMJMI0011 text. When an exception
    // leaves invoke early, nothing is returned, and any messages collected stay in the list until
    // the next invoke clears it.
    return m_resultMessageArray.toArray(new String[0]);
  }

  /**
   * Returns the info built in the constructor; its parameter ranges are not refreshed.
   */
  public MBeanInfo getMBeanInfo()
  {
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("getMBeanInfo()");
    }
    // clone gives each caller its own MBeanInfo object instead of the stored field.
    return (MBeanInfo) m_openMBeanInfo.clone();
  }




  //
  // ==== private methods =========================================================
  //


  private void showLastResult() {
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("showLastResult(), language = "+Locale.getDefault().getLanguage());
    }

    // The printer sends each callback message through notify, so the repository's output about its
    // last job becomes lines of the invoke result and JMX notifications.
    SyneNiaAdminPrinter printer = new SyneNiaAdminPrinter();
    m_syneNiaAdmin.setMessageCallbackHandler(printer);

    // The repository is asked for output in the language of the JVM's default locale, for example
    // "de" or "en", not the language of the JMX client.
    m_syneNiaAdmin.setLanguage(Locale.getDefault().getLanguage());
    m_syneNiaAdmin.showLastJob();
    // The handler is removed afterwards so that later repository calls do not route messages into
    // notify.
    m_syneNiaAdmin.setMessageCallbackHandler(null);
  }


  /**
   * Deletes the backup with the given key, bracketed by an opening message naming the key and a
   * closing success or error message.
   */
  private void deleteBackup(String backupKey) {
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("deleteBackup() - backupKey = "+backupKey);
    }

    notify((new ErrorMessage("INMJMI0034",
             new Object[] {backupKey})
           ).getMessage());
    try {
      // As in restore, backup and listBackups, removeLastJobToken is called just before the
      // repository job.
      m_syneNiaAdmin.removeLastJobToken();
      m_syneNiaAdmin.deleteBackup(backupKey);
    } catch (SyneNiaAdminException e) {
      s_logger.error("deleteBackup: call to Repository failed ("+e.getMessage()+")");
      // Error code 2 adds INMJME0037 ahead of the general INMJME0019, so that failure yields two
      // error lines; any other code yields only INMJME0019.
      if (e.getCode() == 2) {
        notify((new ErrorMessage("INMJME0037")
               ).getMessage());
      }
      notify((new ErrorMessage(INMJME0019)).getMessage());
      return;
    }

    notify((new ErrorMessage(INMJMI0011)).getMessage());
  }


  /**
   * Posts one line per backup key returned by the repository, each with a readable time, between
   * an opening message and INMJMI0011.
   */
  private void listBackups() {
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("listBackups()");
    }

    notify((new ErrorMessage("INMJMI0035")
           ).getMessage());

    try {
      m_syneNiaAdmin.removeLastJobToken();
      String backupList[] = m_syneNiaAdmin.getBackupList();

      // Each key gets one INMJMI0036 line holding the key and its time text; an empty list
      // produces only the opening and closing messages.
      for(int i=0; i<backupList.length; i++) {
        String fromString = "initial backup";

        // The key "000000000000" is labelled with the fixed English text "initial backup". Any
        // other key is read as seconds since the epoch and multiplied by 1000 because Date takes
        // milliseconds: key "60" gives 60000 ms, one minute after the epoch. A key that is not a
        // decimal number throws NumberFormatException, which this catch does not handle.
        if(!backupList[i].equals("000000000000")) {
          fromString = new Date(Long.parseLong(backupList[i])*1000).toString();
        }

        notify((new ErrorMessage("INMJMI0036",
                                    new Object[] {backupList[i], fromString})).getMessage());
      }
    } catch (SyneNiaAdminException e) {
      s_logger.error("listBackup: call to Repository failed ("+e.getMessage()+")");
      notify((new ErrorMessage(INMJME0019)).getMessage());
      return;
    }

    notify((new ErrorMessage(INMJMI0011)).getMessage());
  }


  /**
   * Restores a given backup, or with a null key the form without a key, with or without recovery
   * as recover says. recover must not be null, since booleanValue is called on it first.
   */
  private void restore(String backupKey, Boolean recover) {
    String rec;

    // The recovery choice is turned into a resolved text that is placed into the opening message.
    if(recover.booleanValue()) {
      rec = (new I18NString("INMJM_WITH_RECOVER")).getMessage();
    } else {
      rec = (new I18NString("INMJM_WITHOUT_RECOVER")).getMessage();
    }
 
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("restore() - backupKey = "+backupKey+", recover = "+recover);
    }

    // A null key posts INMJMI0017 with the recovery text; a given key posts INMJMI0018 with the
    // key and the recovery text.
    if (backupKey == null) {
      notify((new ErrorMessage("INMJMI0017", new Object[] {rec})).getMessage());
    } else {
      notify((new ErrorMessage("INMJMI0018", new Object[] {backupKey,rec})).getMessage());
    }

    try {
      m_syneNiaAdmin.removeLastJobToken();
      m_syneNiaAdmin.restore(backupKey, recover);
    } catch (SyneNiaAdminException e) {
      s_logger.error("restore: call to Repository failed ("+e.getMessage()+")");
      notify((new ErrorMessage(INMJME0019)).getMessage());
      return;
    }

    notify((new ErrorMessage(INMJMI0011)).getMessage());
  }


  /**
   * Starts a backup to the given location, or with null to the default, then reports the new
   * backup's key together with its time as text.
   */
  private void backup(String location) {
    String backupKey = "";
    String dateString = "";

    if(s_logger.isDebugEnabled()) {
      s_logger.debug("backup() - location = "+location);
    }

    if (location==null) {
      notify((new ErrorMessage("INMJMI0014")).getMessage());
    } else {
      notify((new ErrorMessage("INMJMI0015", new Object[] {location})).getMessage());
    }

    try {
      m_syneNiaAdmin.removeLastJobToken();
      m_syneNiaAdmin.backup(location);
      // The key is read only after backup returns without error; a failure in either call posts
      // INMJME0019 and skips both lines below.
      backupKey = m_syneNiaAdmin.getBackupKey();
    } catch (SyneNiaAdminException e) {
      s_logger.error("backup: call to Repository failed ("+e.getMessage()+")");
      notify((new ErrorMessage(INMJME0019)).getMessage());
      return;
    }

    // The key is read as seconds since the epoch, as in listBackups: key "120" becomes 120000 ms,
    // two minutes after the epoch. A key that is not decimal throws NumberFormatException, which
    // propagates out of this method.
    dateString = new Date(Long.parseLong(backupKey)*1000).toString();

    notify((new ErrorMessage("INMJMI0016", new Object[] {backupKey, dateString})).getMessage());
    notify((new ErrorMessage(INMJMI0011)).getMessage());
  }



  /**
   * Stops the repository in one of three modes; the chosen mode's resolved label goes into the
   * INMJMI0013 message before the repository call.
   */
  private void stop(Integer mode) {
    String modeString = "";

    if(s_logger.isDebugEnabled()) {
      s_logger.debug("stop() - mode = "+mode);
    }

    try {
      // Mode 0 calls shutdown, 1 calls cancel, 2 calls abort; mode must not be null because
      // intValue is called on it.
      switch (mode.intValue())
      {
        case 0:
          modeString = (new I18NString("INMJM_MODE_NORMAL")).getMessage();
          notify((new ErrorMessage("INMJMI0013", new Object[] {modeString})).getMessage());
          m_syneNiaAdmin.shutdown();
          break;
        case 1:
          modeString = (new I18NString("INMJM_MODE_ROLLBACK")).getMessage();
          notify((new ErrorMessage("INMJMI0013", new Object[] {modeString})).getMessage());
          m_syneNiaAdmin.cancel();
          break;
        case 2:
          modeString = (new I18NString("INMJM_MODE_ABORT")).getMessage();
          notify((new ErrorMessage("INMJMI0013", new Object[] {modeString})).getMessage());
          m_syneNiaAdmin.abort();
          break;
        // Example: mode 3 posts INMJME0032 and INMJME0019 and returns without any repository call
        // and without the closing INMJMI0011.
        default:
          notify((new ErrorMessage("INMJME0032")).getMessage());
          notify((new ErrorMessage(INMJME0019)).getMessage());
          return;
      }
    }
    catch (SyneNiaAdminException e)
    {
      s_logger.error("stop: call to Repository failed ("+e.getMessage()+")");
      notify((new ErrorMessage(INMJME0019)).getMessage());
      return;
    }

    notify((new ErrorMessage(INMJMI0011)).getMessage());
  }


  /**
   * Starts the repository: posts INMJMI0012, calls start, then posts INMJMI0011 on success or
   * INMJME0019 on failure.
   */
  private void start()
  {
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("start()");
    }

    notify((new ErrorMessage("INMJMI0012")).getMessage());

    try
    {
      m_syneNiaAdmin.start();
    }
    catch (SyneNiaAdminException e)
    {
      s_logger.error("start: call to Repository failed ("+e.getMessage()+")");
      notify((new ErrorMessage(INMJME0019)).getMessage());
      return;
    }

    notify((new ErrorMessage(INMJMI0011)).getMessage());
  }


  /**
   * Reads one repository parameter by id. The same parameter object is passed into the repository
   * call and returned, and callers then read its current, configured, default, minimum and maximum
   * values from it.
   */
  private SyneNiaAdminParameter getParameter(int attrId)
    throws SyneNiaAdminException
  {
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("getParameter()");
    }

    SyneNiaAdminParameter parameter = new SyneNiaAdminParameter(attrId);

    m_syneNiaAdmin.getParameter(parameter);

    return(parameter);
  }


  /**
   * Writes one repository parameter as a string value and passes the restart flag through. The
   * three setters for cache size, maximum threads and maximum users pass true; the two timeout
   * setters pass false.
   */
  private SyneNiaAdminParameter setParameter(int attrId, String value, boolean restart)
    throws SyneNiaAdminException
  {
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("setParameter()");
    }

    SyneNiaAdminParameter parameter = new SyneNiaAdminParameter(attrId, value);

    m_syneNiaAdmin.setParameter(parameter, restart);
    // Here removeLastJobToken follows the repository call, whereas the job operations call it just
    // before theirs.
    m_syneNiaAdmin.removeLastJobToken();

    return(parameter);
  }


  /**
   * Assembles the fixed open MBean info: six attributes, one constructor, ten operation entries
   * and two notification types. The five integer attributes take their default, minimum and
   * maximum from the repository, so this needs a working repository handle.
   */
  private void buildOpenMBeanInfo()
    throws OpenDataException, SyneNiaAdminException
  {
    String attrName = "";

    if(s_logger.isDebugEnabled()) {
      s_logger.debug("buildOpenMBeanInfo()");
    }

    // define all MBean Attributes
    OpenMBeanAttributeInfoSupport[] attributes = new OpenMBeanAttributeInfoSupport[6];
    // define all MBean Constructors
    OpenMBeanConstructorInfoSupport[] constructors = new OpenMBeanConstructorInfoSupport[1];
    // define all MBean Notifications
    MBeanNotificationInfo[] notifications = new MBeanNotificationInfo[2];
    // define all MBean operations
    OpenMBeanOperationInfoSupport[] operations = new OpenMBeanOperationInfoSupport[10];
    // define parameter for all operations(with parameter)
    OpenMBeanParameterInfo[]  paramStop               = new OpenMBeanParameterInfoSupport[1];
    // One parameter array per operation form that takes parameters; restore has two forms and so
    // two arrays.
    OpenMBeanParameterInfo[]  paramBackup             = new OpenMBeanParameterInfoSupport[1];
    OpenMBeanParameterInfo[]  paramRestore1           = new OpenMBeanParameterInfoSupport[1];
    OpenMBeanParameterInfo[]  paramRestore2           = new OpenMBeanParameterInfoSupport[2];
    OpenMBeanParameterInfo[]  paramDeleteBackup       = new OpenMBeanParameterInfoSupport[1];


    // Get attribute description from Properties
    attributes[0] = new OpenMBeanAttributeInfoSupport(
                             (new I18NString("INMJM_STATE")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_STATE")
                             ).getMessage(),
                             SimpleType.STRING,
                             true,  // isReadable
                             false, // isWritable
                             false  // isIs
                             );

    // Each attribute's name is resolved from the same key getAttribute and setAttribute match
    // against, and the parameter id here is the same one its getter and setter use; the name, the
    // id and both accessors must change together.
    attrName = (new I18NString(INMJM_CACHE_SIZE)
               ).getMessage();
    SyneNiaAdminParameter parameter = getParameter(67108864);

    // The repository's strings are parsed with Integer.parseInt, so a non-numeric value throws
    // NumberFormatException. OpenMBeanAttributeInfoSupport throws OpenDataException when the
    // default is not between the minimum and the maximum; both end construction through the
    // constructor's catch.
    attributes[1] = new OpenMBeanAttributeInfoSupport(
                             attrName,
                             (new I18NString("INMJM_DESCRIPTION_CACHE_SIZE")
                             ).getMessage(),
                             SimpleType.INTEGER,
                             true,  // isReadable
                             true,  // isWritable
                             false, // isIs
                             Integer.valueOf(Integer.parseInt(parameter.getDefaultValue())),
                             Integer.valueOf(Integer.parseInt(parameter.getMinimumValue())),
                             Integer.valueOf(Integer.parseInt(parameter.getMaximumValue()))
                             );

    attrName = (new I18NString(INMJM_MAX_THREADS)
               ).getMessage();
    parameter = getParameter(67108879);

    attributes[2] = new OpenMBeanAttributeInfoSupport(
                             attrName,
                             (new I18NString("INMJM_DESCRIPTION_MAX_THREADS")
                             ).getMessage(),
                             SimpleType.INTEGER,
                             true,  // isReadable
                             true,  // isWritable
                             false, // isIs
                             Integer.valueOf(Integer.parseInt(parameter.getDefaultValue())),
                             Integer.valueOf(Integer.parseInt(parameter.getMinimumValue())),
                             Integer.valueOf(Integer.parseInt(parameter.getMaximumValue()))
                             );

    attrName = (new I18NString(INMJM_MAX_USERS)
               ).getMessage();
    parameter = getParameter(67108880);

    attributes[3] = new OpenMBeanAttributeInfoSupport(
                             attrName,
                             (new I18NString("INMJM_DESCRIPTION_MAX_USERS")
                             ).getMessage(),
                             SimpleType.INTEGER,
                             true,  // isReadable
                             true,  // isWritable
                             false, // isIs
                             Integer.valueOf(Integer.parseInt(parameter.getDefaultValue())),
                             Integer.valueOf(Integer.parseInt(parameter.getMinimumValue())),
                             Integer.valueOf(Integer.parseInt(parameter.getMaximumValue()))
                             );

    attrName = (new I18NString(INMJM_TRANSACTION_TIMEOUT)
               ).getMessage();
    parameter = getParameter(67108868);

    attributes[4] = new OpenMBeanAttributeInfoSupport(
                             attrName,
                             (new I18NString("INMJM_DESCRIPTION_TRANSACTION_TIMEOUT")
                             ).getMessage(),
                             SimpleType.INTEGER,
                             true,  // isReadable
                             true,  // isWritable
                             false, // isIs
                             Integer.valueOf(Integer.parseInt(parameter.getDefaultValue())),
                             Integer.valueOf(Integer.parseInt(parameter.getMinimumValue())),
                             Integer.valueOf(Integer.parseInt(parameter.getMaximumValue()))
                             );

    attrName = (new I18NString(INMJM_NON_ACTIVITY_TIMEOUT)
               ).getMessage();
    parameter = getParameter(67108869);

    attributes[5] = new OpenMBeanAttributeInfoSupport(
                             attrName,
                             (new I18NString("INMJM_DESCRIPTION_NON_ACTIVITY_TIMEOUT")
                             ).getMessage(),
                             SimpleType.INTEGER,
                             true,  // isReadable
                             true,  // isWritable
                             false, // isIs
                             Integer.valueOf(Integer.parseInt(parameter.getDefaultValue())),
                             Integer.valueOf(Integer.parseInt(parameter.getMinimumValue())),
                             Integer.valueOf(Integer.parseInt(parameter.getMaximumValue()))
                             );


    // Get the constructor
    OpenMBeanParameterInfo[] params = null;
    // A null parameter array stands for no parameters; the same null is reused below for every
    // parameterless operation. The constructor entry always names SyneNiaAdminImpl, matching the
    // public no-argument constructor.
    constructors[0] = new OpenMBeanConstructorInfoSupport(
                             SyneNiaAdminImpl.class.getName(),
                             (new I18NString("INMJM_DESCRIPTION_CONSTRUCTOR")
                             ).getMessage(),
                             params
                             );

    // define all MBean Operations
    // operation start
    operations[0] = new OpenMBeanOperationInfoSupport(
                             (new I18NString("INMJM_OPERATION_START")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_OP_START")
                             ).getMessage(),
                             params,
                             new ArrayType(1, SimpleType.STRING),
                             MBeanOperationInfo.ACTION
                             );

    // operation stop
    // without optional parameter mode
    operations[1] = new OpenMBeanOperationInfoSupport(
                             (new I18NString("INMJM_OPERATION_STOP")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_OP_STOP")
                             ).getMessage(),
                             params,
                             new ArrayType(1, SimpleType.STRING),
                             MBeanOperationInfo.ACTION
                             );

    // with parameter
    paramStop[0] = new OpenMBeanParameterInfoSupport(
                             (new I18NString("INMJM_PARAMETER_MODE")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_PARAM_MODE")
                             ).getMessage(),
                             SimpleType.INTEGER
                             );
                             
    // Second entry with the same name as the parameterless stop; JMX clients tell the two apart by
    // signature, and invoke by the number of parameters.
    operations[2] = new OpenMBeanOperationInfoSupport(
                             (new I18NString("INMJM_OPERATION_STOP")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_OP_STOP1")
                             ).getMessage(),
                             paramStop,
                             new ArrayType(1, SimpleType.STRING),
                             MBeanOperationInfo.ACTION
                             );


    // operation backup
    // without optional parameter location
    operations[3] = new OpenMBeanOperationInfoSupport(
                             (new I18NString("INMJM_OPERATION_BACKUP")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_OP_BACKUP")
                             ).getMessage(),
                             params,
                             new ArrayType(1, SimpleType.STRING),
                             MBeanOperationInfo.ACTION
                             );

    // with parameter
    paramBackup[0] = new OpenMBeanParameterInfoSupport(
                             (new I18NString("INMJM_PARAMETER_LOCATION")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_PARAM_LOCATION")
                             ).getMessage(),
                             SimpleType.STRING
                             );

    // Overload of backup that takes a location; invoke chooses between the two forms by parameter
    // count.
    operations[4] = new OpenMBeanOperationInfoSupport(
                             (new I18NString("INMJM_OPERATION_BACKUP")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_OP_BACKUP1")
                             ).getMessage(),
                             paramBackup,
                             new ArrayType(1, SimpleType.STRING),
                             MBeanOperationInfo.ACTION
                             );


    // operation restore
    // with parameter
    paramRestore1[0] = new OpenMBeanParameterInfoSupport(
                             (new I18NString("INMJM_PARAMETER_RECOVER")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_PARAM_RECOVER")
                             ).getMessage(),
                             SimpleType.BOOLEAN
                             );

    // The restore form with one parameter, recover only; the two-parameter form below adds a
    // backup key in front of it.
    operations[5] = new OpenMBeanOperationInfoSupport(
                             (new I18NString("INMJM_OPERATION_RESTORE")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_OP_RESTORE")
                             ).getMessage(),
                             paramRestore1,
                             new ArrayType(1, SimpleType.STRING),
                             MBeanOperationInfo.ACTION
                             );

    paramRestore2[0] = new OpenMBeanParameterInfoSupport(
                             (new I18NString("INMJM_PARAMETER_BACKUPKEY")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_PARAM_BACKUPKEY")
                             ).getMessage(),
                             SimpleType.STRING
                             );

    paramRestore2[1] = new OpenMBeanParameterInfoSupport(
                             (new I18NString("INMJM_PARAMETER_RECOVER")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_PARAM_RECOVER")
                             ).getMessage(),
                             SimpleType.BOOLEAN
                             );

    // The restore form with two parameters; the parameter order here, backup key then recover, is
    // the order invoke checks the signature in.
    operations[6] = new OpenMBeanOperationInfoSupport(
                             (new I18NString("INMJM_OPERATION_RESTORE")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_OP_RESTORE1")
                             ).getMessage(),
                             paramRestore2,
                             new ArrayType(1, SimpleType.STRING),
                             MBeanOperationInfo.ACTION
                             );



    // operation delete_backup
    paramDeleteBackup[0] = new OpenMBeanParameterInfoSupport(
                             (new I18NString("INMJM_PARAMETER_BACKUPKEY")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_PARAM_BACKUPKEY")
                             ).getMessage(),
                             SimpleType.STRING
                             );

    // Same parameter description as the backup key of restore; delete_backup has only this one
    // form.
    operations[7] = new OpenMBeanOperationInfoSupport(
                             (new I18NString("INMJM_OPERATION_DELETE_BACKUP")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_OP_DELETE_BACKUP")
                             ).getMessage(),
                             paramDeleteBackup,
                             new ArrayType(1, SimpleType.STRING),
                             MBeanOperationInfo.ACTION
                             );


    // operation list_backups
    operations[8] = new OpenMBeanOperationInfoSupport(
                             (new I18NString("INMJM_OPERATION_LIST_BACKUPS")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_OP_LIST_BACKUPS")
                             ).getMessage(),
                             params,
                             new ArrayType(1, SimpleType.STRING),
                             MBeanOperationInfo.ACTION
                             );


    // operation show_last_result
    operations[9] = new OpenMBeanOperationInfoSupport(
                             (new I18NString("INMJM_OPERATION_SHOW_LAST_RESULT")
                             ).getMessage(),
                             (new I18NString("INMJM_DESCRIPTION_OP_SHOW_LAST_RESULT")
                             ).getMessage(),
                             params,
                             new ArrayType(1, SimpleType.STRING),
                             MBeanOperationInfo.ACTION
                             );


    // Get MBean notification info
    notifications[0] = new MBeanNotificationInfo(
                                new String[] {AttributeChangeNotification.ATTRIBUTE_CHANGE},
                                AttributeChangeNotification.class.getName(),
                                (new I18NString("INMJM_DESCRIPTION_NOTIFICATION1")
                                ).getMessage()
                                );
    // The type string "jmx.synenia.admin" must stay equal to the one notify uses, or listeners
    // that filter on this advertised type miss every message.
    notifications[1] = new MBeanNotificationInfo(
                                new String[] {"jmx.synenia.admin"},
                                Notification.class.getName(),
                                (new I18NString("INMJM_DESCRIPTION_NOTIFICATION2")
                                ).getMessage()
                                );


    // Now create the MBean info
    m_openMBeanInfo = new OpenMBeanInfoSupport(
                             m_className,
                             m_description,
                             attributes,
                             constructors,
                             operations,
                             notifications
                             );
  }


  /**
   * Returns the repository state as a resolved text. A repository failure is only logged at debug
   * level and does not reach the caller, so getAttribute never fails for state.
   */
  private Object getState()
  {
    // falls back to the invalid state if the repository cannot be asked
    int state = 6;

    if(s_logger.isDebugEnabled()) {
      s_logger.debug("getState()");
    }

    try
    {
      // The returned code is mapped by getStateString: 1 running, 2 standby, 3 down, 4 starting, 5
      // stopping, anything else invalid.
      state = m_syneNiaAdmin.getState();
    }
    catch (SyneNiaAdminException e)
    {
      s_logger.debug("SyneNiaAdminException during getState()");
    }

    return getStateString(state);
  }


  /**
   * Reads the current value, or the configured one when the current value is empty. Example:
   * current "" and configured "300" give 300; current "120" gives 120 whatever the configured
   * value is. A non-numeric string throws NumberFormatException.
   */
  private Object getTransactionTimeout() throws SyneNiaAdminException {
    SyneNiaAdminParameter parameter = getParameter(67108868);
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("getTransactionTimeout()");
    }

    if(parameter.getCurrentValue().length()==0)
      return Integer.parseInt(parameter.getConfiguredValue());
    else
      return Integer.parseInt(parameter.getCurrentValue());
  }


  /**
   * Same current-then-configured rule as the transaction timeout, for the non-activity timeout's
   * own parameter id.
   */
  private Object getNonActivityTimeout() throws SyneNiaAdminException {
    SyneNiaAdminParameter parameter = getParameter(67108869);
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("getNonActivityTimeout()");
    }

    if(parameter.getCurrentValue().length()==0)
      return Integer.parseInt(parameter.getConfiguredValue());
    else
      return Integer.parseInt(parameter.getCurrentValue());
  }


  /**
   * Same current-then-configured rule; the parameter id matches the one in buildOpenMBeanInfo and
   * setMaxUsers.
   */
  private Object getMaxUsers() throws SyneNiaAdminException {
    SyneNiaAdminParameter parameter = getParameter(67108880);
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("getMaxUser()");
    }

    if(parameter.getCurrentValue().length()==0)
      return Integer.parseInt(parameter.getConfiguredValue());
    else
      return Integer.parseInt(parameter.getCurrentValue());
  }


  /**
   * Same current-then-configured rule; the parameter id matches the one in buildOpenMBeanInfo and
   * setMaxThreads.
   */
  private Object getMaxThreads() throws SyneNiaAdminException {
    SyneNiaAdminParameter parameter = getParameter(67108879);
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("getMaxThreads()");
    }

    if(parameter.getCurrentValue().length()==0)
      return Integer.parseInt(parameter.getConfiguredValue());
    else
      return Integer.parseInt(parameter.getCurrentValue());
  }


  /**
   * Same current-then-configured rule; the parameter id matches the one in buildOpenMBeanInfo and
   * setCacheSize. The boxed Integer result is what the setters cast their old value from.
   */
  private Object getCacheSize() throws SyneNiaAdminException {
    SyneNiaAdminParameter parameter = getParameter(67108864);
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("getCacheSize()");
    }

    if(parameter.getCurrentValue().length()==0)
      return Integer.parseInt(parameter.getConfiguredValue());
    else
      return Integer.parseInt(parameter.getCurrentValue());
  }


  /**
   * Writes the cache size and reports the change. The old value is read before the write so the
   * notification can carry it; if that read fails, nothing is written.
   */
  private void setCacheSize(int value) throws SyneNiaAdminException {
    Integer oldValue = (Integer)getCacheSize();
    Integer newValue = Integer.valueOf(value);

    if(s_logger.isDebugEnabled()) {
      s_logger.debug("setCacheSize() - new value= "+newValue.toString());
    }

    notify((new ErrorMessage("INMJMI0001")).getMessage());
    // restart is true for this parameter. If the write throws, neither the change notification nor
    // INMJMI0011 is sent, and setAttribute reports INMJME0019.
    setParameter(67108864, newValue.toString(), true);

    // The change notification carries the next sequence number, the current time, a message text
    // with old and new values, the resolved attribute name, the type "java.lang.Integer", and both
    // values. Example: 256 to 512 gives oldValue 256 and newValue 512.
    AttributeChangeNotification acn = new AttributeChangeNotification( this,
                                                                       getNextSequenceNumber(),
                                                                       System.currentTimeMillis(),
                                                                       (new ErrorMessage(
                                                                          "INMJMI0002",
                                                                          new Object[] {oldValue, newValue})
                                                                       ).getMessage(),
                                                                       (new I18NString(INMJM_CACHE_SIZE)
                                                                       ).getMessage(),
                                                                       JAVA_LANG_INTEGER,
                                                                       oldValue,
                                                                       newValue
                                                                     );
    // sendNotification goes straight to listeners, so the attribute-change notification is not
    // added to the result message list; only notify calls are.
    sendNotification(acn);
    notify((new ErrorMessage(INMJMI0011)).getMessage());
  }


  private void setTransactionTimeout(int value) throws SyneNiaAdminException {
    // Same order as setCacheSize: old value, opening message, write, change notification, closing
    // message.
    Integer oldValue = (Integer)getTransactionTimeout();
    Integer newValue = Integer.valueOf(value);

    if(s_logger.isDebugEnabled()) {
      s_logger.debug("setTransactionTimeout() - new value= "+newValue.toString());
    }

    notify((new ErrorMessage("INMJMI0007")).getMessage());
    // The timeout is written with restart set to false, unlike cache size, maximum threads and
    // maximum users.
    setParameter(67108868, newValue.toString(), false);

    AttributeChangeNotification acn = new AttributeChangeNotification( this,
                                                                       getNextSequenceNumber(),
                                                                       System.currentTimeMillis(),
                                                                       (new ErrorMessage(
                                                                          "INMJMI0008",
                                                                          new Object[] {oldValue, newValue})
                                                                       ).getMessage(),
                                                                       (new I18NString(INMJM_TRANSACTION_TIMEOUT)
                                                                       ).getMessage(),
                                                                       JAVA_LANG_INTEGER,
                                                                       oldValue,
                                                                       newValue
                                                                     );
    sendNotification(acn);
    notify((new ErrorMessage(INMJMI0011)).getMessage());
  }


  /**
   * Same sequence as the other setters, using the non-activity timeout's id, its message keys
   * INMJMI0009 and INMJMI0010, and restart false.
   */
  private void setNonActivityTimeout(int value) throws SyneNiaAdminException {
    Integer oldValue = (Integer)getNonActivityTimeout();
    Integer newValue = Integer.valueOf(value);

    if(s_logger.isDebugEnabled()) {
      s_logger.debug("setNonActivityTimeout() - new value= "+newValue.toString());
    }

    notify((new ErrorMessage("INMJMI0009")).getMessage());
    setParameter(67108869, newValue.toString(), false);

    AttributeChangeNotification acn = new AttributeChangeNotification( this,
                                                                       getNextSequenceNumber(),
                                                                       System.currentTimeMillis(),
                                                                       (new ErrorMessage(
                                                                          "INMJMI0010",
                                                                          new Object[] {oldValue, newValue})
                                                                       ).getMessage(),
                                                                       (new I18NString(INMJM_NON_ACTIVITY_TIMEOUT)
                                                                       ).getMessage(),
                                                                       JAVA_LANG_INTEGER,
                                                                       oldValue,
                                                                       newValue
                                                                     );
    sendNotification(acn);
    notify((new ErrorMessage(INMJMI0011)).getMessage());
  }


  /**
   * Same sequence as setCacheSize, using the maximum users id, message keys INMJMI0003 and
   * INMJMI0004, and restart true.
   */
  private void setMaxUsers(int value) throws SyneNiaAdminException {
    Integer oldValue = (Integer)getMaxUsers();
    Integer newValue = Integer.valueOf(value);

    if(s_logger.isDebugEnabled()) {
      s_logger.debug("setMaxUsers() - new value= "+newValue.toString());
    }

    notify((new ErrorMessage("INMJMI0003")).getMessage());
    setParameter(67108880, newValue.toString(), true);

    AttributeChangeNotification acn = new AttributeChangeNotification( this,
                                                                       getNextSequenceNumber(),
                                                                       System.currentTimeMillis(),
                                                                       (new ErrorMessage(
                                                                          "INMJMI0004",
                                                                          new Object[] {oldValue, newValue})
                                                                       ).getMessage(),
                                                                       (new I18NString(INMJM_MAX_USERS)
                                                                       ).getMessage(),
                                                                       JAVA_LANG_INTEGER,
                                                                       oldValue,
                                                                       newValue
                                                                     );
    sendNotification(acn);
    notify((new ErrorMessage(INMJMI0011)).getMessage());
  }


  /**
   * Same sequence as setCacheSize, using the maximum threads id, message keys INMJMI0005 and
   * INMJMI0006, and restart true.
   */
  private void setMaxThreads(int value) throws SyneNiaAdminException {
    Integer oldValue = (Integer)getMaxThreads();
    Integer newValue = Integer.valueOf(value);

    if(s_logger.isDebugEnabled()) {
      s_logger.debug("setMaxThreads() - new value= "+newValue.toString());
    }

    notify((new ErrorMessage("INMJMI0005")).getMessage());
    setParameter(67108879, newValue.toString(), true);

    AttributeChangeNotification acn = new AttributeChangeNotification( this,
                                                                       getNextSequenceNumber(),
                                                                       System.currentTimeMillis(),
                                                                       (new ErrorMessage(
                                                                          "INMJMI0006",
                                                                          new Object[] {oldValue, newValue})
                                                                       ).getMessage(),
                                                                       (new I18NString(INMJM_MAX_THREADS)
                                                                       ).getMessage(),
                                                                       JAVA_LANG_INTEGER,
                                                                       oldValue,
                                                                       newValue
                                                                     );
    sendNotification(acn);
    notify((new ErrorMessage(INMJMI0011)).getMessage());
  }


  /**
   * Post-increment returns the value before counting up: the first call returns 0, the next 1.
   * Locking on the instance keeps numbers unique when notifications come from several threads.
   */
  private synchronized long getNextSequenceNumber() {
    return m_sequenceNumber++;
  }


  /**
   * Maps a numeric state to resolved text; any code outside 1 to 5, such as the 6 getState starts
   * with, yields the invalid-state text.
   */
  private String getStateString(int state) {
    String stateString = null;
    if(s_logger.isDebugEnabled()) {
      s_logger.debug("getStateString()");
    }

    switch (state)
    {
      case 3:
        stateString = (new I18NString("INMJM_STATE_DOWN")).getMessage();
        break;

      case 4:
        stateString = (new I18NString("INMJM_STATE_STARTING")).getMessage();
        break;

      case 1:
        stateString = (new I18NString("INMJM_STATE_RUNNING")).getMessage();
        break;

      case 2:
        stateString = (new I18NString("INMJM_STATE_STANDBY")).getMessage();
        break;

      case 5:
        stateString = (new I18NString("INMJM_STATE_STOPPING")).getMessage();
        break;

      default:
        stateString = (new I18NString("INMJM_STATE_INVALID")).getMessage();
        break;
    }
    return stateString;
  }



  /**
   * Appends the message to the list that invoke returns, then broadcasts it as a
   * "jmx.synenia.admin" notification. Because invoke holds the same lock, a notify from
   * getAttribute or setAttribute on another thread waits until a running invoke has returned, so
   * its message never appears in that invoke's result.
   */
  private synchronized void notify(String message)
  {
    m_resultMessageArray.add(message);
    Notification n = new Notification("jmx.synenia.admin", this, getNextSequenceNumber(), message);
    sendNotification(n);
  }



  //
  // ==== inner class SyneNiaAdminPrinter implements SyneNiaAdminMessageCallback ============
  //

  private class SyneNiaAdminPrinter implements SyneNiaAdminMessageCallback {

    /**
     * Called by the repository for each message while showLastResult has this printer installed.
     * The check is case-sensitive on the first ten characters: messages that begin with one of the
     * four listed codes are dropped, all others, including any shorter than ten characters, go to
     * the enclosing instance's notify.
     */
    public void printMessage(String msgString) {
      if(!// test for messages with given begin
           (msgString.regionMatches(false, 0, "INODST1751", 0, 10) ||
            msgString.regionMatches(false, 0, "INODSI2271", 0, 10) ||
            msgString.regionMatches(false, 0, "INODSI1634", 0, 10) ||
            msgString.regionMatches(false, 0, "INODSF1436", 0, 10) ))
      {
        SyneNiaAdminImpl.this.notify(msgString);
      }
    }
  }
}
