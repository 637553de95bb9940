package com.dramevik.truck.parser;

/**
 * Base of every parser: each fills its public entity from the reply JSON and returns 1 on success
 * and 0 otherwise.
 */
public abstract class BaseJsonParser implements JsonParser {
}
