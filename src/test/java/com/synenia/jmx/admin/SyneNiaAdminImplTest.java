/*
 * Each test registers the admin MBean in a new MBeanServer and drives it only through the server's
 * attribute and invoke calls. It then checks the coded message arrays that operations return and
 * the notifications the MBean emits. Only invoke clears the notification list; attribute writes
 * add to it. So after invoke, notification indexes line up with the returned messages. codes cuts
 * each message to its ten-character code, so sequences can be compared without their wording.
 */
package com.synenia.jmx.admin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;
import javax.management.openmbean.OpenMBeanAttributeInfo;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The MBean as the agent registers it, used through an MBeanServer by the names of the bundle.
 */
class SyneNiaAdminImplTest
{
  private static final String INTEGER = "java.lang.Integer";
  private static final String STRING  = "java.lang.String";
  private static final String BOOLEAN = "java.lang.Boolean";

  private MBeanServer        m_server;
  private ObjectName         m_name;
  /**
   * Filled by the listener added in register; holds every notification since the last invoke.
   */
  private List<Notification> m_notifications = new ArrayList<Notification>();

  @BeforeEach
  void register() throws Exception
  {
    // A new server for each test, so state left by one test (running, parameters, backups) never
    // reaches the next, and the fixed name is free to register.
    m_server = MBeanServerFactory.newMBeanServer();
    m_name = new ObjectName("com.synenia.jmx.admin:type=SyneNiaAdmin");
    m_server.createMBean("com.synenia.jmx.admin.SyneNiaAdminImpl", m_name);
    // With a null filter the listener receives every notification the MBean sends.
    m_server.addNotificationListener(m_name, (n, handback) -> m_notifications.add(n), null, null);
  }

  private String[] invoke(String operation, Object... params) throws Exception
  {
    // The signature comes from the runtime classes of the arguments, so invoke("stop", 0) declares
    // java.lang.Integer, not int, and invoke("restore", true) declares java.lang.Boolean; a null
    // argument would throw here.
    String[] signature = new String[params.length];
    for (int i = 0; i < params.length; i++) {
      signature[i] = params[i].getClass().getName();
    }
    m_notifications.clear();
    // The cast holds because every operation tested here answers with a String[] of messages.
    return (String[]) m_server.invoke(m_name, operation, params, signature);
  }

  private static List<String> codes(String[] messages)
  {
    List<String> codes = new ArrayList<String>();
    for (String message : messages) {
      // Codes such as INMJMI0012 are exactly ten characters; a shorter message would make
      // substring throw.
      codes.add(message.substring(0, 10));
    }
    return codes;
  }

  @Test
  void describesItself() throws Exception
  {
    MBeanInfo info = m_server.getMBeanInfo(m_name);
    assertEquals(6, info.getAttributes().length);
    assertEquals(10, info.getOperations().length);
    assertEquals(2, info.getNotifications().length);
    // Relies on CacheSize being the second attribute in the MBeanInfo order.
    OpenMBeanAttributeInfo cacheSize = (OpenMBeanAttributeInfo) info.getAttributes()[1];
    assertEquals("CacheSize", cacheSize.getName());
    assertEquals(1000, cacheSize.getDefaultValue());
    assertEquals(100, cacheSize.getMinValue());
    assertEquals(100000, cacheSize.getMaxValue());
  }

  @Test
  void startsAndSendsEachMessageAsNotification() throws Exception
  {
    assertEquals("down", m_server.getAttribute(m_name, "State"));
    String[] result = invoke("start");
    assertEquals(List.of("INMJMI0012", "INMJMI0011"), codes(result));
    assertEquals("running", m_server.getAttribute(m_name, "State"));
    for (int i = 0; i < result.length; i++) {
      assertEquals("jmx.synenia.admin", m_notifications.get(i).getType());
      assertEquals(result[i], m_notifications.get(i).getMessage());
    }
    // A second start while running yields error INMJME0019 in place of the success line.
    assertEquals(List.of("INMJMI0012", "INMJME0019"), codes(invoke("start")));
  }

  @Test
  void stopsInEveryModeAndRejectsAnUnknownOne() throws Exception
  {
    // The empty row calls stop with an empty signature; codes 0, 1 and 2 appear in the message as
    // normal, rollback and abort.
    Object[][] stops = { {}, {0}, {1}, {2} };
    String[] modes = { "normal", "normal", "rollback", "abort" };
    for (int i = 0; i < stops.length; i++) {
      invoke("start");
      String[] result = invoke("stop", stops[i]);
      assertEquals(List.of("INMJMI0013", "INMJMI0011"), codes(result));
      assertTrue(result[0].contains("(" + modes[i] + ")"));
      assertEquals("down", m_server.getAttribute(m_name, "State"));
    }
    invoke("start");
    // Mode 7 is unknown, so the error codes come back and the state stays running.
    assertEquals(List.of("INMJME0032", "INMJME0019"), codes(invoke("stop", 7)));
    assertEquals("running", m_server.getAttribute(m_name, "State"));
  }

  @Test
  void readsParameters() throws Exception
  {
    invoke("start");
    assertEquals(1000, m_server.getAttribute(m_name, "CacheSize"));
    assertEquals(5, m_server.getAttribute(m_name, "MaxThreads"));
    assertEquals(20, m_server.getAttribute(m_name, "MaxUsers"));
    assertEquals(720, m_server.getAttribute(m_name, "TransactionTimeout"));
    assertEquals(3600, m_server.getAttribute(m_name, "NonActivityTimeout"));
    // "Unknown" is left out of the result without any exception, so only two attributes come back.
    AttributeList list = m_server.getAttributes(m_name, new String[] {"State", "MaxUsers", "Unknown"});
    assertEquals(List.of(new Attribute("State", "running"), new Attribute("MaxUsers", 20)), list.asList());
  }

  @Test
  void changesParametersWithChangeNotification() throws Exception
  {
    m_server.setAttribute(m_name, new Attribute("CacheSize", 2000));
    // The write sends another notification first, and the change notification is the second.
    AttributeChangeNotification change = (AttributeChangeNotification) m_notifications.get(1);
    assertEquals("CacheSize", change.getAttributeName());
    assertEquals(1000, change.getOldValue());
    assertEquals(2000, change.getNewValue());
    assertEquals(2000, m_server.getAttribute(m_name, "CacheSize"));

    AttributeList set = new AttributeList();
    set.add(new Attribute("MaxThreads", 10));
    set.add(new Attribute("TransactionTimeout", 60));
    AttributeList result = m_server.setAttributes(m_name, set);
    assertEquals(set.asList(), result.asList());
    assertEquals(60, m_server.getAttribute(m_name, "TransactionTimeout"));
  }

  @Test
  void rejectsBadAttributeWrites() throws Exception
  {
    // 50L is a Long, not the Integer the attribute takes, so the write is rejected.
    assertThrows(InvalidAttributeValueException.class,
                 () -> m_server.setAttribute(m_name, new Attribute("MaxUsers", 50L)));
    InvalidAttributeValueException e = assertThrows(InvalidAttributeValueException.class,
        () -> m_server.setAttribute(m_name, new Attribute("MaxThreads", 257)));
    assertTrue(e.getMessage().startsWith("INMJME0022"));
    assertEquals(5, m_server.getAttribute(m_name, "MaxThreads"));
    // State can be read but not written, and the server reports it as not found.
    assertThrows(AttributeNotFoundException.class,
                 () -> m_server.setAttribute(m_name, new Attribute("State", "running")));
  }

  @Test
  void backsUpToDefaultOrGivenLocation() throws Exception
  {
    String[] result = invoke("backup");
    assertEquals(List.of("INMJMI0014", "INMJMI0016", "INMJMI0011"), codes(result));
    // The second message carries the twelve-digit backup key as its third word, which other tests
    // take with split(" ")[2].
    assertTrue(result[1].matches("INMJMI0016 Backup \\d{12} .*"));
    result = invoke("backup", "/backups/one");
    assertEquals("INMJMI0015 Backing up the repository to /backups/one.", result[0]);
  }

  @Test
  void listsBackups() throws Exception
  {
    String key = invoke("backup")[1].split(" ")[2];
    String[] result = invoke("listBackups");
    // Header, one line per backup (the initial 000000000000 first, then the new key), then the
    // success line.
    assertEquals(List.of("INMJMI0035", "INMJMI0036", "INMJMI0036", "INMJMI0011"), codes(result));
    assertEquals("INMJMI0036 Backup 000000000000: initial backup.", result[1]);
    assertTrue(result[2].startsWith("INMJMI0036 Backup " + key + ": "));
  }

  @Test
  void restoresNewestOrGivenBackup() throws Exception
  {
    m_server.setAttribute(m_name, new Attribute("CacheSize", 2000));
    invoke("backup");
    m_server.setAttribute(m_name, new Attribute("CacheSize", 3000));
    // With no key, restore takes the newest backup, the one holding 2000.
    assertEquals(List.of("INMJMI0017", "INMJMI0011"), codes(invoke("restore", true)));
    assertEquals(2000, m_server.getAttribute(m_name, "CacheSize"));
    String[] result = invoke("restore", "000000000000", false);
    assertEquals("INMJMI0018 Restoring backup 000000000000 without recover.", result[0]);
    assertEquals(1000, m_server.getAttribute(m_name, "CacheSize"));
    // restore with no arguments is rejected by the MBean as a bad call, not as an unknown
    // operation.
    assertThrows(RuntimeOperationsException.class, () -> invoke("restore"));
  }

  @Test
  void deletesBackupsAndReportsAnUnknownKey() throws Exception
  {
    String key = invoke("backup")[1].split(" ")[2];
    assertEquals(List.of("INMJMI0034", "INMJMI0011"), codes(invoke("deleteBackup", key)));
    // With the new backup gone, only the initial one remains: header, one entry, trailer makes 3.
    assertEquals(3, invoke("listBackups").length);
    // Deleting the same key again yields the header followed by two error codes.
    assertEquals(List.of("INMJMI0034", "INMJME0037", "INMJME0019"), codes(invoke("deleteBackup", key)));
  }

  @Test
  void showsLastResultWithoutItsHeader() throws Exception
  {
    invoke("deleteBackup", "999999999999");
    // Returns the last job's messages without its header line, which leaves only the error.
    String[] result = invoke("showLastResult");
    assertArrayEquals(new String[] {"INODSE0002 Backup 999999999999 does not exist."}, result);
    assertEquals(result[0], m_notifications.get(0).getMessage());
  }

  @Test
  void rejectsAnUnknownOperation()
  {
    // An operation name the MBean does not know surfaces as ReflectionException.
    assertThrows(ReflectionException.class, () -> invoke("format"));
  }
}
