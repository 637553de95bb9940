/*
 * Models one order's full detail under data, covering the goods, the load and unload times, both
 * addresses and the sender, receiver and agent contacts.
 */
package com.dramevik.truck.entity;

public class OrderDetailEntity extends BaseEntity {

    public OrderDetail data;

    /**
     * Every field is a String; Gson also accepts JSON numbers here, so a goods_weight of 12.5
     * arrives as the text "12.5".
     */
    public static class OrderDetail {


        public String order_id;
        public String order_sn;
        public String goods_weight;
        public String status;
        public String start_address;
        public String goods_unloadtime_desc;
        public String goods_cubage;
        public String goods_loadtime;
        public String goods_name;
        public String agent_mobile;
        public String end_address;
        public String agent_name;
        public String receiver_name;
        public String goods_loadtime_desc;
        public String sender_mobile;
        public String sender_name;
        public String goods_unloadtime;
        public String receiver_mobile;
    }
}
