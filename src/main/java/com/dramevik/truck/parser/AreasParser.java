/*
 * Decodes an areas response into entity with Gson, returning 1 on success and 0 for an empty
 * string or a parse error.
 */
package com.dramevik.truck.parser;

import com.dramevik.truck.entity.AreasEntity;

public class AreasParser extends BaseJsonParser {
    public AreasEntity entity;

    @Override
    public int parser(String json) {
        int ret = 0;
        if (json.length() != 0) {
            try {
                entity = gson.fromJson(json, AreasEntity.class);
                ret = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
