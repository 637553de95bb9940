/*
 * Decodes a JSON response into a HomePageOrderEntity, returning 1 on success and 0 otherwise.
 */
package com.dramevik.truck.parser;

import com.dramevik.truck.entity.HomePageOrderEntity;

public class HomePageOrderParser extends BaseJsonParser {
    public HomePageOrderEntity entity;

    @Override
    public int parser(String json) {
        int ret = 0;
        if (json.length() != 0) {
            try {
                // If data arrives as an array instead of an object, Gson throws and 0 is returned.
                entity = gson.fromJson(json, HomePageOrderEntity.class);
                ret = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
