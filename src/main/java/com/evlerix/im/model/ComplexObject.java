/*
 * Non-serializable row holder pairing a name and an int row type with an untyped payload. Callers
 * must know from the type what the object is and cast it themselves.
 */
package com.evlerix.im.model;

/**
 * 列表中的一行：名称、行类型和所带的对象（如班级）
 */
public class ComplexObject {
    private String name;
    private int type;
    private Object object;

    public ComplexObject() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
