/*
 * Decodes an order detail response into entity, returning 1 on success and 0 otherwise.
 */
package com.dramevik.truck.parser;

import com.dramevik.truck.entity.OrderDetailEntity;

public class OrderDetailJsonParser extends BaseJsonParser {
    public OrderDetailEntity entity;

    @Override
    public int parser(String json) {
        int ret = 0;
        if (json.length() != 0) {
            try {
                // A syntax error in json is caught below, printed, and turns into 0.
                entity = gson.fromJson(json, OrderDetailEntity.class);
                ret = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
