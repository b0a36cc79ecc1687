/*
 * Stand-in for the repository manager's admin client, whose server these machines don't have:
 * client and repository in one, held in memory by this object. Every job records its messages
 * (English for every language) in place of the last job's; showLastJob hands them on.
 */
package com.synenia.admin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SyneNiaAdmin
{
  /**
   * Id, default, minimum and maximum of each tuning parameter.
   */
  private static final long[][] s_parameters = {
    {67108864L, 1000L, 100L, 100000L}, // cache size
    {67108868L,  720L,  20L,  86400L}, // transaction timeout (seconds)
    {67108869L, 3600L,  20L,  86400L}, // non-activity timeout (seconds)
    {67108879L,    5L,   1L,    256L}, // max threads
    {67108880L,   20L,   1L,  10000L}  // max users
  };

  private static final int STATE_RUNNING = 1;
  private static final int STATE_DOWN    = 3;

  private String                                m_repositoryName;
  private int                                   m_state;
  private Map<Integer, String>                  m_configured;
  /** Keys are seconds since 1970, zero-padded, so the oldest comes first. */
  private TreeMap<String, Map<Integer, String>> m_backups;
  private String                                m_backupKey;
  private ArrayList<String>                     m_lastJob;
  private SyneNiaAdminMessageCallback           m_callback;


  /**
   * The repository starts down, every parameter at its default, with the initial backup of those
   * defaults.
   */
  public SyneNiaAdmin(String repositoryName)
  {
    m_repositoryName = repositoryName;
    m_state = STATE_DOWN;
    m_configured = new HashMap<Integer, String>();
    for (long[] p : s_parameters) {
      m_configured.put((int) p[0], String.valueOf(p[1]));
    }
    m_backups = new TreeMap<String, Map<Integer, String>>();
    m_backups.put("000000000000", new HashMap<Integer, String>(m_configured));
    m_lastJob = new ArrayList<String>();
  }


  public int getState() throws SyneNiaAdminException
  {
    return m_state;
  }


  public void start() throws SyneNiaAdminException
  {
    beginJob("start");
    if (m_state != STATE_DOWN) {
      throw fail(1, "Repository " + m_repositoryName + " is not down.");
    }
    m_state = STATE_RUNNING;
    done("Repository " + m_repositoryName + " is running.");
  }


  public void shutdown() throws SyneNiaAdminException
  {
    stop("shutdown");
  }


  public void cancel() throws SyneNiaAdminException
  {
    stop("cancel");
  }


  public void abort() throws SyneNiaAdminException
  {
    stop("abort");
  }


  public void getParameter(SyneNiaAdminParameter p) throws SyneNiaAdminException
  {
    long[] limits = limits(p.m_id);
    p.m_defaultValue = String.valueOf(limits[1]);
    p.m_minimumValue = String.valueOf(limits[2]);
    p.m_maximumValue = String.valueOf(limits[3]);
    p.m_configuredValue = m_configured.get(p.m_id);
    p.m_currentValue = (m_state == STATE_RUNNING) ? p.m_configuredValue : "";
  }


  /**
   * The current value follows the configured one while running, so a restart is not needed here.
   */
  public void setParameter(SyneNiaAdminParameter p, boolean restart) throws SyneNiaAdminException
  {
    beginJob("set parameter " + p.m_id + " to " + p.m_value + (restart ? " with restart" : ""));
    long[] limits = limits(p.m_id);
    long value;
    try {
      value = Long.parseLong(p.m_value);
    } catch (NumberFormatException e) {
      value = Long.MIN_VALUE;
    }
    if (value < limits[2] || value > limits[3]) {
      throw fail(12, "Value " + p.m_value + " of parameter " + p.m_id + " is not a whole number from " +
                     limits[2] + " to " + limits[3] + ".");
    }
    m_configured.put(p.m_id, String.valueOf(value));
    done("Parameter " + p.m_id + " is set to " + value + ".");
  }


  /**
   * location null means the default location.
   */
  public void backup(String location) throws SyneNiaAdminException
  {
    String where = (location == null) ? "the default location" : location;
    beginJob("backup to " + where);
    long seconds = System.currentTimeMillis() / 1000;
    if (!m_backups.isEmpty()) {
      seconds = Math.max(seconds, Long.parseLong(m_backups.lastKey()) + 1);
    }
    m_backupKey = String.format("%012d", seconds);
    m_backups.put(m_backupKey, new HashMap<Integer, String>(m_configured));
    done("Backup " + m_backupKey + " is written to " + where + ".");
  }


  public String getBackupKey()
  {
    return m_backupKey;
  }


  public String[] getBackupList() throws SyneNiaAdminException
  {
    beginJob("list backups");
    String[] keys = m_backups.keySet().toArray(new String[0]);
    done(keys.length + " backups found.");
    return keys;
  }


  /**
   * backupKey null means the newest backup.
   */
  public void restore(String backupKey, boolean recover) throws SyneNiaAdminException
  {
    String rec = recover ? "with recover" : "without recover";
    beginJob("restore " + ((backupKey == null) ? "the newest backup" : backupKey) + " " + rec);
    String key = (backupKey == null && !m_backups.isEmpty()) ? m_backups.lastKey() : backupKey;
    if (key == null || !m_backups.containsKey(key)) {
      throw fail(2, "Backup " + backupKey + " does not exist.");
    }
    m_configured = new HashMap<Integer, String>(m_backups.get(key));
    done("Backup " + key + " is restored " + rec + ".");
  }


  public void deleteBackup(String backupKey) throws SyneNiaAdminException
  {
    beginJob("delete backup " + backupKey);
    if (backupKey == null || m_backups.remove(backupKey) == null) {
      throw fail(2, "Backup " + backupKey + " does not exist.");
    }
    done("Backup " + backupKey + " is deleted.");
  }


  public void removeLastJobToken()
  {
    m_lastJob.clear();
  }


  /**
   * null removes the handler.
   */
  public void setMessageCallbackHandler(SyneNiaAdminMessageCallback callback)
  {
    m_callback = callback;
  }


  /**
   * Accepted for every language; the stand-in writes English.
   */
  public void setLanguage(String language)
  {
  }


  public void showLastJob()
  {
    if (m_callback != null) {
      for (String message : m_lastJob) {
        m_callback.printMessage(message);
      }
    }
  }


  private void stop(String mode) throws SyneNiaAdminException
  {
    beginJob(mode);
    if (m_state != STATE_RUNNING) {
      throw fail(1, "Repository " + m_repositoryName + " is not running.");
    }
    m_state = STATE_DOWN;
    done("Repository " + m_repositoryName + " is down (" + mode + ").");
  }


  private long[] limits(int id) throws SyneNiaAdminException
  {
    for (long[] p : s_parameters) {
      if (p[0] == id) {
        return p;
      }
    }
    throw fail(2, "Parameter " + id + " is not known.");
  }


  /**
   * Each job's messages open with this header.
   */
  private void beginJob(String job)
  {
    m_lastJob.clear();
    m_lastJob.add("INODSI2271 Repository " + m_repositoryName + ": job " + job + ".");
  }


  private void done(String text)
  {
    m_lastJob.add("INODSI0001 " + text);
  }


  private SyneNiaAdminException fail(int code, String text)
  {
    m_lastJob.add(String.format("INODSE%04d ", code) + text);
    return new SyneNiaAdminException(code, text);
  }
}
