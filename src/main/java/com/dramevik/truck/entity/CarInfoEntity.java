/*
 * Models two vehicle option lists of UserInfoEntity.BaseValue key/value pairs, the same type
 * UserDetail uses for its car fields.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class CarInfoEntity extends BaseEntity {
    public CarInfo data;

    public static class CarInfo{
        public List<UserInfoEntity.BaseValue> car_length;
        public List<UserInfoEntity.BaseValue> car_model;
    }
}
