/*
 * Doctor account states as bare constants; Doctor itself stores its status as a String.
 */
package com.syvovan.domain;

public enum DoctorStatus {
    ACTIVE,
    DEACTIVE,
    PENDING
}
