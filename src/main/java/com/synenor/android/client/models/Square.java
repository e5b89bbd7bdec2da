/*
 * Models an axis-aligned square by its top-left corner and side length, with containment, overlap
 * and corner-distance tests.
 */
package com.synenor.android.client.models;

public class Square {

    private int size;
    private int left;
    private int top;

    public Square() {

    }

    public Square(int size, int left, int top) {
        this.size = size;
        this.left = left;
        this.top = top;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Inclusive on every edge, so a square contains itself.
     */
    public boolean contains(Square rect) {
        return left <= rect.left && top <=rect.top && left+size>=rect.left + rect.size && top+size>=rect.top+rect.size;
    }

    /**
     * Edges that only touch count as overlap: two squares of size 10 at left 0 and left 10 give 10
     * < 10 false, so the result is true.
     */
    public boolean overlap(Square rect) {
        return !(left > rect.left + rect.size || (left + size) < rect.left || top > rect.top + rect.size || (top + size) < rect.top);
    }

    /**
     * Measures between top-left corners, not centers, so sizes are ignored; corners at (0,0) and
     * (3,4) give 5.
     */
    public float distance(Square rect) {
        return (float)Math.sqrt(Math.pow(top - rect.top, 2) + Math.pow(left - rect.left, 2));
    }
}
