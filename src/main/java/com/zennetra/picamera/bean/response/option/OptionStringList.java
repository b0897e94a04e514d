package com.zennetra.picamera.bean.response.option;

import java.util.List;

/**
 * The values an option may take, as text.
 */
public class OptionStringList {
    private List<String> values;

    public List<String> getValues() { return values; }
    public void setValues(List<String> values) { this.values = values; }
}
