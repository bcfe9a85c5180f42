package com.dataeye.model;

/**
 * An event on a game task (begun, completed, failed).
 */
public class TaskEvent extends GameEvent {
}
