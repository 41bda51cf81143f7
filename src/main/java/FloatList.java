/**
 * Holds doubles in a chain of nodes, with one cursor for walking forward or backward. Each add
 * builds a node from the value and the current head and makes it the new head. So pnode holds the
 * newest value and lnode the first one added, unless lnode is moved later. Callers position the
 * cursor with setiterator or setiterator_last, test it with exist, and then step it.
 */
public class FloatList {
  FloatNode pnode;
  FloatNode lnode;
  FloatNode iterator;
  
  public FloatList() {
    pnode = null;
    lnode = null;
    iterator = null;
  }
  
  public void add(double num) {
    FloatNode add_node = new FloatNode(num,pnode);
    if( lnode==null )
      lnode = add_node;
    pnode = add_node;
  }
  
  public void setiterator() {
    iterator = pnode;
  }
  
  public void setiterator_last() {
    iterator = lnode;
  }
  
  public boolean hasNext() {
    if( iterator!=null )
      return iterator.hasNext();
    else
      return false;
  }
  
  public boolean hasPrev() {
    if( iterator!=null )
      return iterator.hasPrev();
    else
      return false;
  }
  
  public boolean exist() {
    if( iterator!=null )
      return true;
    else
      return false;
  }
  
  /**
   * There is no null check here, so callers must confirm exist() first.
   */
  public void iterate() {
    iterator = iterator.next;
  }
  
  public void iterate_prev() {
    iterator = iterator.prev;
  }
  
  public double get() {
    return iterator.get();
  }
  
  /**
   * Cuts the links after the cursor, so the cursor's node becomes the tail. Nothing happens when
   * the cursor is null or already at the end.
   */
  public void removeFromHere() {
    if( iterator!=null && iterator.hasNext() ) {
      iterator.next.prev = null;
      iterator.next = null;
      lnode = iterator;
    }
  }
  
  /**
   * This moves only the tail marker and leaves every link in place.
   */
  public void setlnodeHere() {
    lnode = iterator;
  }
  
  /**
   * Walks from the head until the cursor is null, and leaves lnode on the last node reached. The
   * cursor ends up null.
   */
  public void setlnodeLast() {
    setiterator();
    while( exist() ) {
      lnode = iterator;
      iterate();
    }
  }
  
  public boolean coincide_pandl() {
    if( pnode==lnode ) return true;
    else return false;
  }
  
  public void clear() {
    pnode = null;
    lnode = null;
    iterator = null;
  }
  
  public static void main( String[] args ) {
    FloatList flist = new FloatList();
    for( int i=0; i<10; i++ )
      flist.add(i);
    flist.setiterator_last();
    while( flist.exist() ) {
      // Marks the node holding 5 as the tail without unlinking anything. The final pass calls
      // setlnodeLast to reset it.
      if( flist.get()==5 ) flist.setlnodeHere();
      System.out.println(flist.get());
      flist.iterate_prev();
    }
    System.out.println("--");
    flist.setiterator_last();
    while( flist.exist() ) {
      System.out.println(flist.get());
      flist.iterate_prev();
    }
    System.out.println("--");
    flist.setlnodeLast();
    flist.setiterator_last();
    while( flist.exist() ) {
      System.out.println(flist.get());
      flist.iterate_prev();
    }
  }
}
