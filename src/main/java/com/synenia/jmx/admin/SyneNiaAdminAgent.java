package com.synenia.jmx.admin;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

/**
 * Start of the admin MBean: the JDK's platform MBeanServer creates it through its no-argument
 * constructor, and JMX clients reach it through the JDK's remote agent (see README).
 */
public class SyneNiaAdminAgent
{
  public static void main(String[] args) throws Exception
  {
    // The test registers under this same name, so a change here must be made there as well.
    ObjectName name = new ObjectName("com.synenia.jmx.admin:type=SyneNiaAdmin");
    // The MBeanServer builds the object from the class name and throws if this name is already
    // registered.
    ManagementFactory.getPlatformMBeanServer().createMBean("com.synenia.jmx.admin.SyneNiaAdminImpl", name);
    System.out.println("SyneNiaAdminImpl is registered as " + name + "; waiting until killed.");

    // Runs until the process is killed.
    Thread.currentThread().join();
  }
}
