/*
 * Parser contract returning an int result; gson is an implicitly static final Gson shared by all
 * implementers.
 */
package com.dramevik.truck.parser;

import com.google.gson.Gson;

public interface JsonParser {
    Gson gson = new Gson();
    int parser(String json);
}
