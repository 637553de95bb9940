/*
 * Parses a reply body into an AboutUsEntity with the shared gson instance, returning 1 on success
 * and 0 for an empty body or a parse failure.
 */
package com.dramevik.truck.parser;

import com.dramevik.truck.entity.AboutUsEntity;

public class AboutUsParser extends BaseJsonParser {
    public AboutUsEntity entity;

    @Override
    public int parser(String json) {
        int ret = 0;
        if (json.length() != 0) {
            try {
                // A parse exception is caught below, which leaves any earlier entity in place and
                // ret at 0.
                entity = gson.fromJson(json, AboutUsEntity.class);
                ret = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
