package com.obroro.licensesclient.entity;

/**
 * STAND-IN: the licensed product, known by its code, for example 00017.
 */
public class JProduct {

    private String code;

    public String getCode() {
        return code;
    }
}
