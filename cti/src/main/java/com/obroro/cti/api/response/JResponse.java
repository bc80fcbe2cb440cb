package com.obroro.cti.api.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of every REST answer: the data, or the errors that kept it from being read.
 */
public class JResponse<T> {

    private T data;
    private List<String> errors = new ArrayList<>();

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }
}
