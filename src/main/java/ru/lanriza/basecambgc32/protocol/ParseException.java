package ru.lanriza.basecambgc32.protocol;

/**
 * A reply from the board whose payload does not have the layout its parser expects.
 */
public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
