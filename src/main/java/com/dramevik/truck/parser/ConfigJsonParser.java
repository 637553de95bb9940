/*
 * Decodes the configuration response into entity with Gson, returning 1 on success and 0 for empty
 * input or a parse error.
 */
package com.dramevik.truck.parser;

import com.dramevik.truck.entity.ConfigEntity;

public class ConfigJsonParser extends BaseJsonParser {

    public ConfigEntity entity;

    public ConfigJsonParser() {
    }

    @Override
    public int parser(String json) {
        int ret = 0;
        if (json.length() != 0) {
            try {
                entity = gson.fromJson(json, ConfigEntity.class);
                // Runs only after fromJson returns, so any exception leaves the result at 0.
                ret = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


}
