/*
 * Tests FloatList's backward walk and the two ways of shortening it. walkFromLast starts at
 * setiterator_last and follows iterate_prev while exist holds; for values added 0, 1, 2 this
 * yields them oldest first. setlnodeHere makes the current node the walk's start until
 * setlnodeLast restores the full list. removeFromHere drops the older nodes, so setlnodeLast can
 * no longer bring them back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FloatListTest {

  static FloatList listOf(int n) {
    FloatList list = new FloatList();
    for (int i = 0; i < n; i++)
      list.add(i);
    return list;
  }

  /** Walks from lnode towards the newest node, as GraphCanvasFiring.ModifyPix does. */
  static List<Double> walkFromLast(FloatList list) {
    List<Double> seen = new ArrayList<Double>();
    list.setiterator_last();
    while (list.exist()) {
      seen.add(list.get());
      list.iterate_prev();
    }
    return seen;
  }

  @Test
  public void walksFromTheOldestToTheNewest() {
    FloatList list = listOf(3);
    assertEquals(Arrays.asList(0.0, 1.0, 2.0), walkFromLast(list));
    // After the walk the iterator has passed the newest node, so exist reports false.
    assertFalse(list.exist());
  }

  @Test
  public void setlnodeHereSkipsOlderNodesUntilSetlnodeLast() {
    FloatList list = listOf(5);
    list.setiterator_last();
    list.iterate_prev();
    list.iterate_prev();
    list.setlnodeHere();
    assertEquals(Arrays.asList(2.0, 3.0, 4.0), walkFromLast(list));

    list.setlnodeLast();
    assertEquals(Arrays.asList(0.0, 1.0, 2.0, 3.0, 4.0), walkFromLast(list));
  }

  @Test
  public void removeFromHereDropsTheOlderNodesForGood() {
    FloatList list = listOf(5);
    list.setiterator_last();
    list.iterate_prev();
    list.iterate_prev();
    list.removeFromHere();
    assertEquals(Arrays.asList(2.0, 3.0, 4.0), walkFromLast(list));

    list.setlnodeLast();
    assertEquals(Arrays.asList(2.0, 3.0, 4.0), walkFromLast(list));
  }
}
