/*
 * Wraps a data object holding one string field, locate_apart, which is read as text.
 */
package com.dramevik.truck.entity;

/**
 * 服务器配置信息
 *
 */
public class ConfigEntity extends BaseEntity {
    public ConfigData data;

    public static class ConfigData {
        public String locate_apart;
    }
}
