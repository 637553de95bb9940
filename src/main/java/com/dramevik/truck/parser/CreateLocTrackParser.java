/*
 * Decodes a JSON response into a CreateLocTrackEntity, returning 1 on success and 0 otherwise.
 */
package com.dramevik.truck.parser;

import com.dramevik.truck.entity.CreateLocTrackEntity;

public class CreateLocTrackParser extends BaseJsonParser {
    public CreateLocTrackEntity entity;

    public CreateLocTrackParser() {
    }

    @Override
    public int parser(String json) {
        int ret = 0;
        if (json.length() != 0) {
            try {
                // A mismatched value, such as text where the int track_id is expected, throws here
                // and yields 0.
                entity = gson.fromJson(json, CreateLocTrackEntity.class);
                ret = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
