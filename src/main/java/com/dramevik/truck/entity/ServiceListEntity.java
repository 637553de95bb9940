/*
 * A standalone response, not a BaseEntity, listing services with int ids, names and create and
 * modify times kept as strings.
 */
package com.dramevik.truck.entity;

import java.util.List;

/**
 * 轨迹服务列表
 *
 */
public class ServiceListEntity {
    public String message;
    public int status;
    public List<Services> services;
    public static class Services{
        public int service_id;
        public String name;
        public String ak;
        public String create_time;
        public String modify_time;
    }
}
