package com.peltalor.xianmenlu;

/**
 * Entry of PlayerSave.Company.learnRoutines; it has no members yet.
 */
public class LearnRoutine {
}
