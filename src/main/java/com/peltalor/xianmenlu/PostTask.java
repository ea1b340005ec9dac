package com.peltalor.xianmenlu;

/**
 * Element of PlayerSave.postTasks; it has no members yet.
 */
public class PostTask {
}
