/*
 * Decodes a user info response into entity, returning 1 on success and 0 otherwise.
 */
package com.dramevik.truck.parser;

import com.dramevik.truck.entity.UserInfoEntity;

public class UserInfoJsonParser extends BaseJsonParser {
    public UserInfoEntity entity;

    @Override
    public int parser(String json) {
        int ret = 0;
        if (json.length() != 0) {
            try {
                // Nested UserDetail and BaseValue objects are built here in the same pass.
                entity = gson.fromJson(json, UserInfoEntity.class);
                ret = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
