/*
 * Models a data object holding a single portrait string.
 */
package com.dramevik.truck.entity;

public class UpAvaterEntity extends BaseEntity {
    public UpAvater data;

    public static class UpAvater {
        public String portrait;
    }
}
