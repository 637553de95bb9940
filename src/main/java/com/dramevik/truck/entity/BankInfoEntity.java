/*
 * Models a response whose data object holds two separate lists of strings, bankName and bankBin.
 */
package com.dramevik.truck.entity;

import java.util.List;

public class BankInfoEntity extends BaseEntity {
    public BankData data;

    public static class BankData{
        public List<String> bankName;
        public List<String> bankBin;
    }
}
