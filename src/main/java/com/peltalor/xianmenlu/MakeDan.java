package com.peltalor.xianmenlu;

/**
 * Rooms of one pill or gear room type in a city: max rooms, min of them in use, with Hotel.House's add.
 */
public class MakeDan extends Hotel.House {
}
