package com.dataeye.model;

/**
 * An event that the game names itself, with its own attributes; timed ones carry a duration.
 */
public class CustomEvent extends GameEvent {
}
