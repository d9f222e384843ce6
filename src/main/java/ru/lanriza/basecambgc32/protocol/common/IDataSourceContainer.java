/*
 * A named node whose name prefixes the names of its children.
 */
package ru.lanriza.basecambgc32.protocol.common;

public interface IDataSourceContainer {
    String getName();
}
