/*
 * Carries two string fields, data and original, as a plain bean whose getters and setters hold no
 * other logic.
 */
package com.torvevio.nebula.table.client.sdk.dto;

public class TableModelDto {
    private String data;
    private String original;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }
}
