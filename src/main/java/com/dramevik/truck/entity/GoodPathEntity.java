/*
 * Models a list of routes, each a route_id with start and end city and place strings; Gson matches
 * these field names to the JSON keys exactly.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class GoodPathEntity extends BaseEntity {
    public List<GoodPath> data;

    public static class GoodPath {
        public String route_id;
        public String start_city;
        public String start_place;
        public String end_city;
        public String end_place;
    }
}
