/*
 * Stand-in for the repository manager's admin client, whose server these machines don't have:
 * one tuning parameter, filled by SyneNiaAdmin.getParameter; values are decimal strings.
 */
package com.synenia.admin;

public class SyneNiaAdminParameter
{
  int    m_id;
  String m_value;
  String m_defaultValue;
  String m_minimumValue;
  String m_maximumValue;
  String m_currentValue;
  String m_configuredValue;


  public SyneNiaAdminParameter(int id)
  {
    this(id, null);
  }


  /**
   * value is what SyneNiaAdmin.setParameter is to configure.
   */
  public SyneNiaAdminParameter(int id, String value)
  {
    m_id = id;
    m_value = value;
  }


  public String getDefaultValue()
  {
    return m_defaultValue;
  }


  public String getMinimumValue()
  {
    return m_minimumValue;
  }


  public String getMaximumValue()
  {
    return m_maximumValue;
  }


  /**
   * "" while the repository is down.
   */
  public String getCurrentValue()
  {
    return m_currentValue;
  }


  public String getConfiguredValue()
  {
    return m_configuredValue;
  }
}
