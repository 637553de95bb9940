/*
 * Decodes a JSON response into a CreateLocServiceEntity, returning 1 on success and 0 otherwise.
 */
package com.dramevik.truck.parser;

import com.dramevik.truck.entity.CreateLocServiceEntity;

public class CreateLocServiceParser extends BaseJsonParser {

    public CreateLocServiceEntity entity;

    public CreateLocServiceParser() {
    }

    @Override
    public int parser(String json) {
        int ret = 0;
        // Whitespace-only input passes this check; Gson then yields null, so entity can be null
        // while 1 is returned.
        if (json.length() != 0) {
            try {
                entity = gson.fromJson(json, CreateLocServiceEntity.class);
                ret = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
