package com.zennetra.picamera.bean;

/**
 * One video quality a camera offers: its index (the StreamVideoQuality value), name and value.
 */
public class Resolution {
    private int id;
    private String name;
    private Integer value;

    public Resolution() {
    }

    public Resolution(int id, String name) {
        this.id = id;
        this.name = name;
        this.value = id;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Integer getValue() { return value; }
    public void setValue(Integer value) {
        this.value = value;
        if (value != null) {
            this.id = value;
        }
    }

    @Override
    public String toString() {
        return "Resolution{id=" + id + ", name=" + name + "}";
    }
}
