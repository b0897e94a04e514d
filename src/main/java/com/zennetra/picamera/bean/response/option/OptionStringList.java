package com.zennetra.picamera.bean.response.option;

import java.util.List;

public class OptionStringList {
    private List<String> values;

    public void setValues(List<String> values) { this.values = values; }
}
