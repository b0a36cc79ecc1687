/*
 * Stand-in for the repository manager's admin client, whose server these machines don't have:
 * receives the messages of the last job from SyneNiaAdmin.showLastJob.
 */
package com.synenia.admin;

public interface SyneNiaAdminMessageCallback
{
  public void printMessage(String msgString);
}
