/*
 * Places non-overlapping squares at random positions, either inside a maxHorPos by maxVerPos area
 * or inside a given parent square. Each add overload picks a size, obtains a position through
 * generateSquare, and stores the square under an integer key. build returns that map. Candidates
 * are checked against both the keyed squares and the unused list, so squares from addUnUsedSquare
 * block space without being returned. A square that cannot be placed within the retry limit comes
 * back as null, and add skips it.
 */
package com.synenor.android.client.utils;

import com.google.common.collect.Iterators;
import com.synenor.android.client.models.Square;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 'SquareBuilder' is a class that manages and generates squares
 *
 */
public class SquareBuilder {

    private Map<Integer, Square> squares = new HashMap<>();
    private List<Square> unUsedSquares = new ArrayList<>();
    private int maxHorPos;
    private int maxVerPos;
    private Random random = new Random();

    public SquareBuilder(int maxHorPos, int maxVerPos) {
        this.maxHorPos = maxHorPos;
        this.maxVerPos = maxVerPos;
    }

    public SquareBuilder add(int key, int minSize, int maxSize) {
        return this.add(key, minSize, maxSize, null);
    }

    public SquareBuilder add(int key, int minSize, int maxSize, Square inSquare) {
        // Size is uniform over minSize..maxSize inclusive: min 2 and max 5 give nextInt(4) + 2,
        // that is 2 to 5. A maxSize below minSize makes the bound non-positive and nextInt throws
        // IllegalArgumentException.
        int size = this.random.nextInt(maxSize - minSize + 1) + minSize;
        return this.add(key, size, inSquare);
    }

    public SquareBuilder add(int key, int size) {
        return this.add(key, size, null);

    }

    public SquareBuilder add(int key, int size, Square inSquare) {
        return this.add(key, this.generateSquare(size, inSquare));
    }

    public Square generateSquare(int size) {
        return this.generateSquare(size, null);
    }

    public SquareBuilder add(int key, Square square) {
        // A null square means placement failed; the key is left as it was, so a square stored
        // earlier under the same key stays.
        if (square != null)
            this.squares.put(key, square);
        return this;
    }

    public SquareBuilder addUnUsedSquare(Square square) {
        this.unUsedSquares.add(square);
        return this;
    }

    public Map<Integer, Square> build() {
        // Returns the internal map itself, so later add calls change the map callers already hold.
        return this.squares;
    }

    public Square generateSquare(int size, Square inSquare) {
        Square square = this.createSquare(size, inSquare);
        // values() is a live view of the map, so each restarted iterator sees the current keyed
        // squares.
        Collection<Square> used = this.squares.values();
        Iterator<Square> sIterator = Iterators.concat(
                used.iterator(),
                this.unUsedSquares.iterator()
        );
        int tryout = 10;

        // On overlap, regenerate and recheck against all squares, up to 10 times
        while (sIterator.hasNext() && tryout > 0) {
            if (square.overlap(sIterator.next())) {
                square = this.createSquare(size, inSquare);
                sIterator = Iterators.concat(
                        used.iterator(),
                        this.unUsedSquares.iterator()
                );
                tryout--;
            }
        }

        // Reaching zero means ten overlaps were found; the candidate created after the tenth is
        // not checked and null is returned. A returned square has passed one full uninterrupted
        // pass over all squares.
        if (tryout == 0)
            return null;

        return square;
    }

    private Square createSquare(int size, Square inSquare) {
        int left;
        int top;

        if (inSquare != null) {
            // Keeps the child inside its parent: a parent at left 100 with size 50 and a child of
            // size 20 gives left 100..130. A child larger than its parent makes nextInt throw.
            left = this.random.nextInt(inSquare.getSize() - size + 1) + inSquare.getLeft();
            top = this.random.nextInt(inSquare.getSize() - size + 1) + inSquare.getTop();
        } else {
            // Keeps the square inside the area: with maxHorPos 300 and size 50, left ranges over
            // 0..250.
            left = this.random.nextInt(this.maxHorPos - size + 1);
            top = this.random.nextInt(this.maxVerPos - size + 1);
        }

        return new Square(size, left, top);
    }
}
