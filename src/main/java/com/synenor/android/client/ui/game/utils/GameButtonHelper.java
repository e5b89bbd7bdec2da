/*
 * Lazily created singleton that holds drawable resource ids for game buttons, looked up by button
 * type and game level 1 to 3. Each type has one red drawable per level and a list of five
 * alternative drawables per level. The constructor fills both tables once. getRedDrawable returns
 * the single red id, getRandomAdDrawable picks one alternative uniformly at random, and
 * getAdDrawables returns the whole list.
 */
package com.synenor.android.client.ui.game.utils;

import com.synenor.android.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameButtonHelper {
    /**
     * Button type to level (1 to 3) to the one red drawable id; after construction, every
     * GameButtonType has an entry.
     */
    private Map<GameButtonType, Map<Integer, Integer>> redGameButton = new HashMap<>();
    /**
     * Button type to level to five alternative drawable ids. The lists come from Arrays.asList, so
     * they are fixed size: add or remove throws UnsupportedOperationException.
     */
    private Map<GameButtonType, Map<Integer, List<Integer>>> adGameButtons = new HashMap<>();
    /**
     * Unseeded, so random picks differ from run to run.
     */
    private Random random = new Random();

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static GameButtonHelper instance;

    /**
     * Private, so the only way to get an instance is getInstance; both tables are complete before
     * the instance is handed out.
     */
    private GameButtonHelper() {
        initRedGameButton();
        initAdGameButtons();
    }

    /**
     * Builds the helper on the first call and returns that same instance on every later call.
     */
    public static GameButtonHelper getInstance() {
        if (instance == null) {
            instance = new GameButtonHelper();
        }

        return instance;
    }

    /**
     * For each of the five types, levels 1, 2 and 3 map to that type's red drawable.
     */
    private void initRedGameButton() {

        //stars
        Map<Integer, Integer> starsMap = new HashMap<>();
        starsMap.put(1, R.drawable.ic_game_stars_red_level_1);
        starsMap.put(2, R.drawable.ic_game_stars_red_level_2);
        starsMap.put(3, R.drawable.ic_game_stars_red_level_3);
        redGameButton.put(GameButtonType.STARS, starsMap);

        //fruits
        Map<Integer, Integer> appleMap = new HashMap<>();
        // Fruits use the apple images for the red button.
        appleMap.put(1, R.drawable.ic_game_fruit_apple_level_1);
        appleMap.put(2, R.drawable.ic_game_fruit_apple_level_2);
        appleMap.put(3, R.drawable.ic_game_fruit_apple_level_3);
        redGameButton.put(GameButtonType.FRUITS, appleMap);

        //candies
        Map<Integer, Integer> candyMap = new HashMap<>();
        candyMap.put(1, R.drawable.ic_game_candies_candy_level_1);
        candyMap.put(2, R.drawable.ic_game_candies_candy_level_2);
        candyMap.put(3, R.drawable.ic_game_candies_candy_level_3);
        redGameButton.put(GameButtonType.CANDIES, candyMap);

        //animals
        Map<Integer, Integer> birdMap = new HashMap<>();
        // Animals use the bird images for the red button.
        birdMap.put(1, R.drawable.ic_game_animals_bird_level_1);
        birdMap.put(2, R.drawable.ic_game_animals_bird_level_2);
        birdMap.put(3, R.drawable.ic_game_animals_bird_level_3);
        redGameButton.put(GameButtonType.ANIMALS, birdMap);

        //beach
        Map<Integer, Integer> shortsMap = new HashMap<>();
        // Beach uses the shorts images for the red button.
        shortsMap.put(1, R.drawable.ic_game_beach_shorts_level_1);
        shortsMap.put(2, R.drawable.ic_game_beach_shorts_level_2);
        shortsMap.put(3, R.drawable.ic_game_beach_shorts_level_3);
        redGameButton.put(GameButtonType.BEACH, shortsMap);
    }

    /**
     * Fills the alternative table one type at a time; each helper puts a complete level 1 to 3 map
     * for its type.
     */
    private void initAdGameButtons() {

        initStarsAdDrawables();
        initFruitsAdDrawables();
        initCandiesAdDrawables();
        initAnimalsAdDrawables();
        initBeachAdDrawables();
    }

    /**
     * Stars alternatives are the star image in five colours other than red, with one list per
     * level.
     */
    private void initStarsAdDrawables() {

        //stars
        Map<Integer, List<Integer>> starsMap = new HashMap<>();
        // Order within a list matters only to getAdDrawables callers, since getRandomAdDrawable
        // picks by random index.
        List<Integer> starsAdDrawables1 = Arrays.asList(
                R.drawable.ic_game_stars_green_level_1,
                R.drawable.ic_game_stars_blue_level_1,
                R.drawable.ic_game_stars_yellow_level_1,
                R.drawable.ic_game_stars_magenta_level_1,
                R.drawable.ic_game_stars_gray_level_1);
        starsMap.put(1, starsAdDrawables1);

        List<Integer> starsAdDrawables2 = Arrays.asList(
                R.drawable.ic_game_stars_green_level_2,
                R.drawable.ic_game_stars_blue_level_2,
                R.drawable.ic_game_stars_yellow_level_2,
                R.drawable.ic_game_stars_magenta_level_2,
                R.drawable.ic_game_stars_gray_level_2);
        starsMap.put(2, starsAdDrawables2);

        List<Integer> starsAdDrawables3 = Arrays.asList(
                R.drawable.ic_game_stars_green_level_3,
                R.drawable.ic_game_stars_blue_level_3,
                R.drawable.ic_game_stars_yellow_level_3,
                R.drawable.ic_game_stars_magenta_level_3,
                R.drawable.ic_game_stars_gray_level_3);
        starsMap.put(3, starsAdDrawables3);

        adGameButtons.put(GameButtonType.STARS, starsMap);
    }

    /**
     * Fruits alternatives are five fruits, none of them the apple used for the red button.
     */
    private void initFruitsAdDrawables() {
        //fruits
        Map<Integer, List<Integer>> appleMap = new HashMap<>();
        List<Integer> appleAdDrawables1 = Arrays.asList(
                R.drawable.ic_game_fruit_banana_level_1,
                R.drawable.ic_game_fruit_coconut_level_1,
                R.drawable.ic_game_fruit_avocado_level_1,
                R.drawable.ic_game_fruit_grapes_level_1,
                R.drawable.ic_game_fruit_orange_level_1);
        appleMap.put(1, appleAdDrawables1);

        List<Integer> appleAdDrawables2 = Arrays.asList(
                R.drawable.ic_game_fruit_banana_level_2,
                R.drawable.ic_game_fruit_coconut_level_2,
                R.drawable.ic_game_fruit_avocado_level_2,
                R.drawable.ic_game_fruit_grapes_level_2,
                R.drawable.ic_game_fruit_orange_level_2);
        appleMap.put(2, appleAdDrawables2);

        List<Integer> appleAdDrawables3 = Arrays.asList(
                R.drawable.ic_game_fruit_banana_level_3,
                R.drawable.ic_game_fruit_coconut_level_3,
                R.drawable.ic_game_fruit_avocado_level_3,
                R.drawable.ic_game_fruit_grapes_level_3,
                R.drawable.ic_game_fruit_orange_level_3);
        appleMap.put(3, appleAdDrawables3);

        adGameButtons.put(GameButtonType.FRUITS, appleMap);
    }

    /**
     * Candies alternatives are five treats, none of them the candy image used for the red button.
     */
    private void initCandiesAdDrawables() {
        //candies
        Map<Integer, List<Integer>> candiesMap = new HashMap<>();
        List<Integer> candiesAdDrawables1 = Arrays.asList(
                R.drawable.ic_game_candies_chocolate_level_1,
                R.drawable.ic_game_candies_cookie_level_1,
                R.drawable.ic_game_candies_donut_level_1,
                R.drawable.ic_game_candies_macaron_level_1,
                R.drawable.ic_game_candies_popsicle_level_1);
        candiesMap.put(1, candiesAdDrawables1);

        List<Integer> candiesAdDrawables2 = Arrays.asList(
                R.drawable.ic_game_candies_chocolate_level_2,
                R.drawable.ic_game_candies_cookie_level_2,
                R.drawable.ic_game_candies_donut_level_2,
                R.drawable.ic_game_candies_macaron_level_2,
                R.drawable.ic_game_candies_popsicle_level_2);
        candiesMap.put(2, candiesAdDrawables2);

        List<Integer> candiesAdDrawables3 = Arrays.asList(
                R.drawable.ic_game_candies_chocolate_level_3,
                R.drawable.ic_game_candies_cookie_level_3,
                R.drawable.ic_game_candies_donut_level_3,
                R.drawable.ic_game_candies_macaron_level_3,
                R.drawable.ic_game_candies_popsicle_level_3);

        candiesMap.put(3, candiesAdDrawables3);
        adGameButtons.put(GameButtonType.CANDIES, candiesMap);
    }

    /**
     * Animals alternatives are five animals, none of them the bird used for the red button.
     */
    private void initAnimalsAdDrawables() {

        //animals
        Map<Integer, List<Integer>> animalsMap = new HashMap<>();
        List<Integer> animalsAdDrawables1 = Arrays.asList(
                R.drawable.ic_game_animals_frog_level_1,
                R.drawable.ic_game_animals_lion_level_1,
                R.drawable.ic_game_animals_mouse_level_1,
                R.drawable.ic_game_animals_panda_level_1,
                R.drawable.ic_game_animals_pig_level_1);
        animalsMap.put(1, animalsAdDrawables1);

        List<Integer> animalsAdDrawables2 = Arrays.asList(
                R.drawable.ic_game_animals_frog_level_2,
                R.drawable.ic_game_animals_lion_level_2,
                R.drawable.ic_game_animals_mouse_level_2,
                R.drawable.ic_game_animals_panda_level_2,
                R.drawable.ic_game_animals_pig_level_2);
        animalsMap.put(2, animalsAdDrawables2);

        List<Integer> animalsAdDrawables3 = Arrays.asList(
                R.drawable.ic_game_animals_frog_level_3,
                R.drawable.ic_game_animals_lion_level_3,
                R.drawable.ic_game_animals_mouse_level_3,
                R.drawable.ic_game_animals_panda_level_3,
                R.drawable.ic_game_animals_pig_level_3);
        animalsMap.put(3, animalsAdDrawables3);

        adGameButtons.put(GameButtonType.ANIMALS, animalsMap);
    }

    /**
     * Beach alternatives are five beach items, none of them the shorts used for the red button.
     */
    private void initBeachAdDrawables() {

        //beach
        Map<Integer, List<Integer>> beachMap = new HashMap<>();
        List<Integer> beachAdDrawables1 = Arrays.asList(
                R.drawable.ic_game_beach_flippers_level_1,
                R.drawable.ic_game_beach_hat_level_1,
                R.drawable.ic_game_beach_ice_cream_level_1,
                R.drawable.ic_game_beach_surfboard_level_1,
                R.drawable.ic_game_beach_volleyball_level_1);
        beachMap.put(1, beachAdDrawables1);

        List<Integer> beachAdDrawables2 = Arrays.asList(
                R.drawable.ic_game_beach_flippers_level_2,
                R.drawable.ic_game_beach_hat_level_2,
                R.drawable.ic_game_beach_ice_cream_level_2,
                R.drawable.ic_game_beach_surfboard_level_2,
                R.drawable.ic_game_beach_volleyball_level_2);
        beachMap.put(2, beachAdDrawables2);

        List<Integer> beachAdDrawables3 = Arrays.asList(
                R.drawable.ic_game_beach_flippers_level_3,
                R.drawable.ic_game_beach_hat_level_3,
                R.drawable.ic_game_beach_ice_cream_level_3,
                R.drawable.ic_game_beach_surfboard_level_3,
                R.drawable.ic_game_beach_volleyball_level_3);
        beachMap.put(3, beachAdDrawables3);

        adGameButtons.put(GameButtonType.BEACH, beachMap);
    }

    /**
     * Looks up the type, then the level. A level outside 1 to 3 yields a null Integer, and
     * unboxing it to int throws NullPointerException. A null type throws at the second get.
     */
    public int getRedDrawable(GameButtonType type, int gameLevel) {
        return redGameButton.get(type).get(gameLevel);
    }

    /**
     * nextInt(size) returns 0 to size - 1, so with five entries each index 0 to 4 is equally
     * likely; for example, nextInt returning 3 selects the fourth id. An unknown level leaves
     * drawables null, so the size call throws NullPointerException.
     */
    public int getRandomAdDrawable(GameButtonType type, int gameLevel) {
        List<Integer> drawables = adGameButtons.get(type).get(gameLevel);
        return drawables.get(random.nextInt(drawables.size()));
    }

    /**
     * Returns the stored list itself, shared with getRandomAdDrawable, so a set call by a caller
     * changes it for every user. Unlike the other getters, an unknown level returns null here
     * instead of throwing.
     */
    public List<Integer> getAdDrawables(GameButtonType type, int gameLevel) {
        return adGameButtons.get(type).get(gameLevel);
    }
}
