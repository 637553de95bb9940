/*
 * Models one order summary under data, not a list; num and order_id are strings, so numeric JSON
 * values arrive as text.
 */
package com.dramevik.truck.entity;

public class HomePageOrderEntity extends BaseEntity {

    public HomePageOrderData data;

    public static class HomePageOrderData {
        public String order_sn;
        public String num;
        public String end_place;
        public String start_place;
        public String order_id;
    }
}
