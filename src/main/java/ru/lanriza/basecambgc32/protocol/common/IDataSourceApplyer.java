package ru.lanriza.basecambgc32.protocol.common;

/**
 * Commits an edited value: the parameter block (group) it belongs to is written to the board.
 */
public interface IDataSourceApplyer {
    void apply(int group, String reason);
}
