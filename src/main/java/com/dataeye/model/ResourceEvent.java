package com.dataeye.model;

/**
 * An event on the game's resources (coins, items).
 */
public class ResourceEvent extends GameEvent {
}
