/*
 * Models a page of orders: a total count kept as a string and a list of order summaries.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class OrderlistItemEntity extends BaseEntity {

    public OrderListData data;

    public static class OrderListData {
        public String total;

        /**
         * Null when the response omits list, so check it before iterating.
         */
        public List<OrderListItem> list;
    }

    public static class OrderListItem {
        public String order_sn;
        public String end_place;
        public String order_id;
        public String start_place;
        public String goods_name;
        public String goods_loadtime;
        public String goods_loadtime_desc;
    }
}
