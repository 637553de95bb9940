/*
 * Parses a reply body into a BaseEntity with the shared gson instance; callers such as
 * InputPasswordDialog then read its status and msg fields.
 */
package com.dramevik.truck.parser;

import com.dramevik.truck.entity.BaseEntity;

public class SimpleJsonParser extends BaseJsonParser {
    public BaseEntity entity;

    @Override
    public int parser(String json) {
        int ret = 0;
        // An empty body returns 0 without touching entity.
        if (json.length() != 0) {
            try {
                entity = gson.fromJson(json, BaseEntity.class);
                ret = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
