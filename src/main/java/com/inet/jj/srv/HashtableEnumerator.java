/*
 * Walks a ListNode bucket array from the last bucket to the first, following each chain, and
 * yields either keys boxed as Integer or values. It keeps the array it was given, so a later
 * rehash is not seen.
 */
package com.inet.jj.srv;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class HashtableEnumerator implements Enumeration {
  boolean keys;
  int index;
  ListNode table[];
  ListNode next;
  HashtableEnumerator(ListNode table[], boolean keys) {
    this.table = table;
    this.keys = keys;
    this.index = table.length;
  }
  public boolean hasMoreElements() {
    if (next != null) {
      return true;
    }
    // The chain head found here stays in next, so the following nextElement returns it without
    // scanning again.
    while (index-- > 0) {
      if ((next = table[index]) != null) {
        return true;
      }
    }
    return false;
  }
  public Object nextElement() {
    if (next == null) {
      while (index-- > 0) {
        if ((next = table[index]) != null) {
          break;
        }
      }
    }
    if (next != null) {
      ListNode e = next;
      next = e.next;
      return keys ? new Integer(e.key) : e.value;
    }
    throw new NoSuchElementException("HashtableEnumerator");
  }
}
