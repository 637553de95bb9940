/*
 * Reads token, type, driverStatus and info at the top level rather than under data.
 */
package com.dramevik.truck.entity;

public class LoginEntity extends BaseEntity {
    public String token;
    public String type;
    public String driverStatus;
    public UserInfoEntity.UserDetail info;
}
