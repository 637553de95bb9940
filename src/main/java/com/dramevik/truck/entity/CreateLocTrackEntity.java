/*
 * A standalone response rather than a BaseEntity, with an int status, a message and the track_id.
 */
package com.dramevik.truck.entity;

/**
 * 创建轨迹
 */
public class CreateLocTrackEntity {
    public String message;
    public int status;
    public int track_id;

}
