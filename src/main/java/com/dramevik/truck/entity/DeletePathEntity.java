/*
 * Declares no fields, so only the inherited code, msg and status are filled in.
 */
package com.dramevik.truck.entity;

public class DeletePathEntity extends BaseEntity {

}
