/*
 * Stand-in for the repository manager's admin client, whose server these machines don't have:
 * a failed call, with the repository's error code.
 */
package com.synenia.admin;

public class SyneNiaAdminException extends Exception
{
  private int m_code;


  public SyneNiaAdminException(int code, String message)
  {
    super(message);
    m_code = code;
  }


  public int getCode()
  {
    return m_code;
  }
}
