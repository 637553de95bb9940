/*
 * Decodes a JSON response into an ExitLoginEntity, returning 1 on success and 0 otherwise.
 */
package com.dramevik.truck.parser;

import com.dramevik.truck.entity.ExitLoginEntity;

public class ExitLoginParser extends BaseJsonParser {

    public ExitLoginEntity entity;

    @Override
    public int parser(String json) {
        int ret = 0;
        if (json.length() != 0) {
            try {
                // Gson ignores unknown keys, so only code, msg and status are read.
                entity = gson.fromJson(json, ExitLoginEntity.class);
                ret = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
