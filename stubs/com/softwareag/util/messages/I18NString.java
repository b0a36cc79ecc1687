/*
 * Stand-in for the outside message class I18NString, which can't be had here: it looks the key up
 * in the project's own bundle (src/main/resources/INMJM.properties).
 */
package com.softwareag.util.messages;

import java.util.ResourceBundle;

public class I18NString
{
  private String m_key;


  public I18NString(String key)
  {
    m_key = key;
  }


  /**
   * The bundle's base name is the key's component prefix, its first five letters (e.g. INMJM).
   */
  public String getMessage()
  {
    return ResourceBundle.getBundle(m_key.substring(0, 5)).getString(m_key);
  }
}
