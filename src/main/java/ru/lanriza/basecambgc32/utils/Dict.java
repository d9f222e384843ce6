package ru.lanriza.basecambgc32.utils;

/**
 * An item of a choice list: the value stored (id) and the text shown (name).
 */
public class Dict {
    private final int id;
    private final String name;

    public Dict(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
