/*
 * Stand-in for the outside message class ErrorMessage, which can't be had here: the key, a space
 * and the text from the project's own bundle, with {0}, {1}... filled from the arguments.
 */
package com.softwareag.util.messages;

import java.text.MessageFormat;

public class ErrorMessage
{
  private String   m_key;
  private Object[] m_args;


  public ErrorMessage(String key)
  {
    this(key, new Object[0]);
  }


  public ErrorMessage(String key, Object[] args)
  {
    m_key = key;
    m_args = args;
  }


  public String getMessage()
  {
    return m_key + " " + MessageFormat.format((new I18NString(m_key)).getMessage(), m_args);
  }
}
