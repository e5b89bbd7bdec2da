/*
 * Checks SquareBuilder on its own. Squares that build() places must lie fully inside the 400x600
 * area and must not overlap each other. generateSquare with an outer square must stay within it. A
 * square that finds no room comes back as null and is missing from build().
 */
package com.synenor.android.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.synenor.android.client.models.Square;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SquareBuilderTest {

    @Test
    public void placesEachSquareInsideTheAreaAndClearOfTheOthers() {
        // Builds the layout 50 times so that a placement which only sometimes goes wrong is likely
        // to show up.
        for (int run = 0; run < 50; run++) {
            Map<Integer, Square> squares = new SquareBuilder(400, 600)
                    .add(1, 60, 90).add(2, 60, 90).add(3, 60, 90).add(4, 60, 90)
                    .build();
            List<Square> placed = new ArrayList<>(squares.values());
            for (Square square : placed) {
                assertTrue(insideArea(square));
            }
            for (int i = 0; i < placed.size(); i++)
                for (int j = i + 1; j < placed.size(); j++)
                    assertFalse(placed.get(i).overlap(placed.get(j)));
        }
    }

    private static boolean insideArea(Square square) {
        // Uses <= against 400 and 600, so a square that touches the area's far edge still counts
        // as inside.
        return square.getLeft() >= 0 && square.getTop() >= 0
                && square.getLeft() + square.getSize() <= 400 && square.getTop() + square.getSize() <= 600;
    }

    @Test
    public void placesASquareInsideTheGivenSquare() {
        Square outer = new Square(100, 50, 70);
        Square inner = new SquareBuilder(400, 600).generateSquare(40, outer);
        assertTrue(outer.contains(inner));
    }

    @Test
    public void leavesOutASquareThatFindsNoRoom() {
        // Once this square is marked as used, generateSquare finds no room for a side of 50, and
        // add then gives build() nothing to place.
        SquareBuilder builder = new SquareBuilder(100, 100).addUnUsedSquare(new Square(100, 0, 0));
        assertNull(builder.generateSquare(50));
        assertEquals(0, builder.add(1, 50).build().size());
    }
}
