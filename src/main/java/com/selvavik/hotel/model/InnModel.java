package com.selvavik.hotel.model;

import java.io.Serializable;

/**
 * Marks the beans that the protocol binds and the screens pass on in Intents.
 */
public interface InnModel extends Serializable {
}
