/*
 * Filter operation contract: numeric code, parameter and input counts, identity flag.
 */
package com.lanrotro.appfront;

public interface FilterOperation {
    int getCode();
    int getParamCount();
    int getInputCount();
    boolean isIdentity();
}
