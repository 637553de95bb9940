/*
 * Models a three-level area tree of provinces, cities and districts, each with an id and a name;
 * Gson leaves a list null when its key is absent.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class AreasEntity extends BaseEntity {
    public List<Province> data;

    public static class Province {
        public String id;
        public String name;
        public List<City> city;
    }

    public static class City {
        public String id;
        public String name;
        public List<District> district;
    }

    public static class District {
        public String id;
        public String name;
    }
}
