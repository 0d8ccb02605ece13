/*
 * Wraps a native group node and mirrors its children in a Java list, so that removal reaches the
 * native side only for nodes this group added.
 */
package com.landevia.vr;

import java.util.Vector;

/** A simple Java wrapper for native NodeGroup */
public final class NodeGroup extends Node {
  private Vector children = new Vector();

  public NodeGroup() {
    this(nativeGroupNew());
  }

  private NodeGroup(int handle) {
    super(handle);
  }

  public synchronized NodeGroup addNode(Node node) {
    children.add(node);
    nativeGroupAdd(handle, node.handle);
    return this;
  }

  public synchronized NodeGroup removeNode(Node node) {
    // Only the first matching entry is dropped, so a node added twice needs two removals; removing
    // a node that is not in the list skips the native call.
    if (children.removeElement(node)) {
      nativeGroupRemove(handle, node.handle);
    }
    return this;
  }
}
