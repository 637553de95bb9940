/*
 * Holds a response whose data object carries a single content string.
 */
package com.dramevik.truck.entity;

public class AboutUsEntity extends BaseEntity {
    public AboutUs data;

    public static class AboutUs{
        public String content;
    }
}
