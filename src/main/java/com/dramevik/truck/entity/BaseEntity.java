/*
 * Supplies the code, msg and status fields shared by every entity class that extends it.
 */
package com.dramevik.truck.entity;

public class BaseEntity {
    public int code;
    public String msg;
    public String status;
}
