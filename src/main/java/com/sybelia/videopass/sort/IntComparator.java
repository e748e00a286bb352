package com.sybelia.videopass.sort;

import java.util.Comparator;

/**
 * Orders Integer values; any other argument type throws ClassCastException.
 */
public class IntComparator implements Comparator {


    /**
     * Compares two Integer items by subtracting the second from the first.
     * @param o1 first item (Integer)
     * @param o2 second item (Integer)
     * @return the difference o1 - o2
     */
    @Override
    public int compare(Object o1, Object o2) {
        return compareIntegers((Integer) o1, (Integer) o2);
    }

    public int compareIntegers(Integer int1, Integer int2) {
        // Unboxing throws NullPointerException if either value is null.
        return int1 - int2;
    }

}
