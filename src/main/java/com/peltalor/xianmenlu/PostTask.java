package com.peltalor.xianmenlu;

/**
 * Element of PlayerSave.postTasks; the first-commit files use no member of it.
 */
public class PostTask {
}
