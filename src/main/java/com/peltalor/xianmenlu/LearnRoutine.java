package com.peltalor.xianmenlu;

/**
 * Entry of PlayerSave.Company.learnRoutines; the first-commit files use no member of it.
 */
public class LearnRoutine {
}
