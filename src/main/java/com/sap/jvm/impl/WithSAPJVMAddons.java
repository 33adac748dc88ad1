package com.sap.jvm.impl;

/**
 * Base of the classes whose native methods the SAP JVM provides.
 */
public abstract class WithSAPJVMAddons {
}
