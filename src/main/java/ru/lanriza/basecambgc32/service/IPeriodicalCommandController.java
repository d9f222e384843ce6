/*
 * The lifecycle of a controller that sends one command again and again.
 */
package ru.lanriza.basecambgc32.service;

public interface IPeriodicalCommandController {
    void start();

    void stop();

    void pause();

    void resume();
}
