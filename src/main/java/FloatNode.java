/**
 * A node of FloatList. A new node is linked in front of the newest one: its next is that older
 * node, whose prev becomes the new node.
 */
public class FloatNode {
  double value;
  FloatNode next;
  FloatNode prev;

  public FloatNode(double value, FloatNode pnode) {
    this.value = value;
    next = pnode;
    if( pnode!=null )
      pnode.prev = this;
  }

  public boolean hasNext() {
    return next!=null;
  }

  public boolean hasPrev() {
    return prev!=null;
  }

  public double get() {
    return value;
  }
}
