/*
 * Holds task data for an ArenaScreen owner: stage, rank, titles, descriptions and a label.
 */
package com.fs.game.screen;

public final class TaskBundle {
    final ArenaScreen owner;
    int stage;
    int rank;
    String[] titles;
    String[] descriptions;
    String label;

    public TaskBundle(ArenaScreen owner) {
        super();
        this.owner = owner;
    }
}
