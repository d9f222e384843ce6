/*
 * Qualifies a container's name with its parent's full name: parent "Control" and name "Roll" give
 * "Control.Roll".
 */
package ru.lanriza.basecambgc32.protocol.common;

public class DataSourceContainer implements IDataSourceContainer {

    private final String name;

    public DataSourceContainer(IDataSourceContainer parent, String name) {
        this.name = parent != null ? parent.getName() + "." + name : name;
    }

    @Override
    public String getName() {
        return name;
    }
}
