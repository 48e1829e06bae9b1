/*
 * Pins down how ArrayUtils, CollectionUtils and MapUtils behave at their edges. It covers empty
 * input that must throw or give an empty result, iterables that are not collections, and copies
 * that must not share state with their source. It also checks insertion order and last-wins values
 * in the sets and maps that are built. The tests share no state.
 */
package util.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import kotlin.Pair;

import org.junit.Test;

public class CollectionHelpersTest {

    @Test
    public void firstElementsOfEmptyArraysThrow() {
        assertEquals('a', ArrayUtils.firstChar(new char[]{'a', 'b'}));
        assertEquals("x", ArrayUtils.firstElement(new String[]{"x"}));
        // fail() throws AssertionError, which the catch for NoSuchElementException does not take,
        // so a call that returns instead of throwing fails the test.
        try {
            ArrayUtils.firstChar(new char[0]);
            fail();
        } catch (NoSuchElementException expected) {
        }
        try {
            ArrayUtils.firstElement(new String[0]);
            fail();
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void sortedListLeavesTheArrayAlone() {
        String[] array = {"b", "c", "a"};
        assertEquals(Arrays.asList("c", "b", "a"), ArrayUtils.asSortedList(array, Comparator.reverseOrder()));
        // The original array must keep its order after the sorted list is made from it.
        assertEquals(Arrays.asList("b", "c", "a"), Arrays.asList(array));
        assertTrue(ArrayUtils.asSortedList(new String[0], Comparator.<String>naturalOrder()).isEmpty());
    }

    @Test
    public void copyArrayHonoursTheDefaultBits() {
        Object[] source = {1, 2, 3};
        Object[] destination = new Object[4];
        // Offset 1, start 1 and end 3 copy source[1] and source[2] into slots 1 and 2, giving
        // [null, 2, 3, null]. assertEquals compares arrays by identity, so this checks that the
        // destination itself is returned.
        assertEquals(destination, ArrayUtils.copyArray(source, destination, 1, 1, 3, 0, null));
        assertEquals(Arrays.asList(null, 2, 3, null), Arrays.asList(destination));
        // 2|4|8: offset 0, start 0, end = source.length, whatever was passed
        ArrayUtils.copyArray(source, destination, 9, 9, 9, 14, null);
        // 14 is 2 + 4 + 8, so all three defaults apply and the 9s are ignored. Slots 0 to 2 get 1,
        // 2 and 3, and slot 3 keeps its null.
        assertEquals(Arrays.asList(1, 2, 3, null), Arrays.asList(destination));
    }

    @Test
    public void iterableHelpersOnEmptyAndNonCollectionInput() {
        Iterable<String> notACollection = () -> Arrays.asList("a", "b", "a").iterator();
        // The lambda is an Iterable but not a Collection, so sizeOf has no size to read and falls
        // back to the 7 given. An empty ArrayList gives its own 0 instead.
        assertEquals(7, CollectionUtils.sizeOf(notACollection, 7));
        assertEquals(0, CollectionUtils.sizeOf(new ArrayList<String>(), 7));
        assertEquals(Arrays.asList("a", "b", "a"), CollectionUtils.toList(notACollection));
        // The duplicate a is dropped and first-seen order is kept.
        assertEquals(Arrays.asList("a", "b"), new ArrayList<>(CollectionUtils.toSet(notACollection)));
        assertTrue(CollectionUtils.toList(Collections.emptyList()).isEmpty());
        assertTrue(CollectionUtils.toSet(Collections.emptyList()).isEmpty());
        assertTrue(CollectionUtils.listOf().isEmpty());
    }

    @Test
    public void copyAndAddAll() {
        List<String> original = new ArrayList<>(Arrays.asList("a"));
        List<String> copy = CollectionUtils.copyList(original);
        original.add("b");
        assertEquals(Collections.singletonList("a"), copy);
        // false means nothing was added. true follows only when the copy changed.
        assertFalse(CollectionUtils.addAllFrom(copy, Collections.<String>emptyList()));
        Iterable<String> more = () -> Arrays.asList("c", "d").iterator();
        assertTrue(CollectionUtils.addAllFrom(copy, more));
        assertEquals(Arrays.asList("a", "c", "d"), copy);
    }

    @Test(expected = NoSuchElementException.class)
    public void throwListIsEmptyNeverReturns() {
        CollectionUtils.throwListIsEmpty();
    }

    @Test
    public void mapCapacityAndPairs() {
        assertEquals(1, MapUtils.sizeFor(0));
        assertEquals(3, MapUtils.sizeFor(2));
        assertEquals(5, MapUtils.sizeFor(3));
        assertEquals(17, MapUtils.sizeFor(12));
        // The expected values fit n + n/3 + 1 in integer arithmetic: 3 gives 3 + 1 + 1 = 5, and 12
        // gives 12 + 4 + 1 = 17. 1 << 30 is held at Integer.MAX_VALUE instead of growing past it.
        assertEquals(Integer.MAX_VALUE, MapUtils.sizeFor(1 << 30));
        Map<String, Integer> map = MapUtils.toMap(Arrays.asList(
                new Pair<>("b", 1), new Pair<>("a", 2), new Pair<>("b", 3)));
        // The duplicate b keeps its first place in key order but takes the last value, 3.
        assertEquals(Arrays.asList("b", "a"), new ArrayList<>(map.keySet()));
        assertEquals(Integer.valueOf(3), map.get("b"));
        assertTrue(MapUtils.toMap(Collections.<Pair<String, String>>emptyList()).isEmpty());
    }
}
