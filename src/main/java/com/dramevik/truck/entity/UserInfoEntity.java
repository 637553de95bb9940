/*
 * Models a user profile under data; LoginEntity reuses UserDetail for its info, and CarInfoEntity
 * reuses BaseValue.
 */
package com.dramevik.truck.entity;

public class UserInfoEntity extends BaseEntity {

    public UserDetail data;

    public static class UserDetail {
        public String bankCard;
        /**
         * Must be a JSON object with key and value; a plain string here makes Gson throw, and the
         * parser then returns 0.
         */
        public BaseValue car_length;
        public String plate;
        public BaseValue car_model;
        public String name;
        public String depositBank;
        public String bank;
        public String id;
        public String idCard;
        public String mobile;
        public String sex;
        public String status;
        public String portrait;
    }

    public static class BaseValue {
        public String key;
        public String value;
    }
}
