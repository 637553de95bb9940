/*
 * A standalone response rather than a BaseEntity, with an int status, a message and the
 * service_id.
 */
package com.dramevik.truck.entity;

/**
 * 创建轨迹服务
 *
 */
public class CreateLocServiceEntity{
    public String message;
    public int status;
    public int service_id;
}
