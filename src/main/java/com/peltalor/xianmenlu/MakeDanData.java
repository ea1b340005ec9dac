package com.peltalor.xianmenlu;

/**
 * A role's pill or gear job: ticks left, room type (index into city.makeDans / makeEquipments), the
 * product item id and the number of batches taken.
 */
public class MakeDanData {
    int time;
    int useId;
    int id;
    int number;

    MakeDanData(int useId, int id, int number, int time) {
        this.useId = useId;
        this.id = id;
        this.number = number;
        this.time = time;
    }
}
