package com.inet.jj.srv;

import java.util.Enumeration;

/**
 * Hashtable keyed by int: the key is kept in each node's key field and compared as a plain int,
 * so the key is also its own hash. Methods that read or change the buckets lock this instance.
 */
class CustomHashtable {
  /** The hash table data. */
  private transient ListNode table[];
  /** The total number of entries in the hash table. */
  private transient int count;
  /** Rehashes the table when count exceeds this threshold. */
  private int threshold;
  /** The load factor for the hashtable. */
  private float loadFactor;
  /** Constructs a new, empty hashtable with the default initial 
   capacity and the default load factor. */
  CustomHashtable() {
    this(101, 0.75f);
  }
  /** Constructs a new, empty hashtable with the specified initial 
      capacity and default load factor. */
  CustomHashtable(int initialCapacity) {
    this(initialCapacity, 0.75f);
  }
  /** Constructs a new, empty hashtable with the specified initial
   * capacity and the specified load factor. */
  CustomHashtable(int initialCapacity, float loadFactor) {
    if ((initialCapacity <= 0) || (loadFactor <= 0.0))
      throw new IllegalArgumentException();
    this.loadFactor = loadFactor;
    table = new ListNode[initialCapacity];
    threshold = (int)(initialCapacity * loadFactor);
  }
  /** Clears this hashtable so that it contains no keys. */
  synchronized void clear() {
    ListNode tab[] = table;
    // Capacity and threshold stay as they are; only the entries go.
    for (int index = tab.length; --index >= 0; )
      tab[index] = null;
    count = 0;
  }
  /** Tests if some key maps into the specified value in this table. */
  synchronized boolean containsValue(Object value) {
    // Stored values are never null: put rejects null and insertNewKey calls hashCode on its value.
    // A null argument therefore could never match.
    if (value == null) throw new NullPointerException();
    ListNode tab[] = table;
    for (int n = tab.length; n-- > 0;)
      for (ListNode e = tab[n]; e != null; e = e.next)
        if (e.value.equals(value))
          return true;
    return false;
  }
  /** Tests if the specified object is a key in this hashtable. */
  synchronized boolean containsKey(int key) {
    ListNode tab[] = table;
    for (ListNode e = tab[(key & 0x7FFFFFFF) % tab.length]; e != null; e = e.next)
      if(e.key==key)  //Just use integer comparision instead of key comparision
        return true;
    return false;
  }
  /** Returns an enumeration of the values in this hashtable. */
  synchronized Enumeration elements() {
    return new HashtableEnumerator(table, false);
  }
  /** Returns the value to which the specified key is mapped in this hashtable. */
  synchronized Object get(int key) {
    ListNode tab[] = table;
    for (ListNode e = tab[(key & 0x7FFFFFFF) % tab.length]; e != null; e = e.next)
      if (e.key==key)  //Just use integer comparision instead of key comparision
        return e.value;
    return null;
  }
  /** Tests if this hashtable maps no keys to values. */
  boolean isEmpty() {
    // Reads count without taking the lock.
    return count == 0;
  }
  /** Returns an enumeration of the keys in this hashtable. */
  synchronized Enumeration keys() {
    return new HashtableEnumerator(table, true);
  }
  /** Maps the specified key to the specified value in this hashtable. */
  synchronized Object put(int key, Object value) {
    // Make sure the value is not null
    if (value == null)
      throw new NullPointerException();
    // Makes sure the key is not already in the hashtable.
    ListNode tab[] = table;
    // Masking the sign bit keeps negative keys in range, e.g. key -1 with 101 buckets gives
    // 2147483647 % 101 = bucket 33.
    int index = (key & 0x7FFFFFFF) % tab.length;
    for (ListNode e = tab[index]; e != null; e = e.next) {
      if (e.key == key) { //Just use integer comparision instead of key comparision
        Object old = e.value;
        e.value = value;
        return old;
      }
    }
    // The table only grows when a new key is added. The recursive call is needed because the index
    // above was computed for the old, smaller table.
    if (count >= threshold) {
      // Rehash the table if the threshold is exceeded
      rehash();
      return put(key, value);
    }
    // Creates the new entry.
    ListNode e = new ListNode();
    e.key = key;
    e.value = value;
    e.next = tab[index];
    tab[index] = e;
    count++;
    return null;
  }
  /** Stores the value under a newly chosen key derived from its hash code and returns that key. */
  synchronized int insertNewKey(Object value){
    if (count >= threshold) {
      // Rehash the table if the threshold is exceeded
      rehash();
    }
    int key=value.hashCode();
    ListNode tab[] = table;
    // A hash code of 0 is replaced by the current length, e.g. 101, which still lands in bucket 0.
    if (key == 0) key = tab.length;
    ListNode e = new ListNode();
    e.value = value;
    count++;
    //Distribute entries evently
    int index = (key & 0x7FFFFFFF) % tab.length;
    ListNode old = tab[index];
    if(old==null){
      tab[index] = e;
      e.key=key;
      return key;
    }
    // Walks the chain looking for a node that already has this key. If none is found, the node
    // goes at the tail and the hash code is the returned key.
    for (; old.key != key; old = old.next) {
      if(old.next==null){
        old.next=e;
        e.key=key;
        return key;
      }
    }
    //Distribute entries in any case
    int index2 = tab.length;
    while(--index2>=0){
      if(tab[index2] == null) break;      
    }
    if(index2>=0){
      tab[index2] = e;
      e.key=index2;
      return index2;
    }
    // Reached only when every bucket is occupied and the hash key is already in use.
    throw new RuntimeException("Hashtable - Internal Error on put:"+key+" "+value);
  }
  /** Rehashes the content of the table into a bigger table. */
  private void rehash() {
    int oldCapacity = table.length;
    ListNode oldTable[] = table;
    int newCapacity = oldCapacity * 2 + 1;
    ListNode newTable[] = new ListNode[newCapacity];
    threshold = (int)(newCapacity * loadFactor);
    table = newTable;
    for (int i = oldCapacity; i-- > 0;)
      for (ListNode old = oldTable[i]; old != null; ) {
        ListNode e = old;
        old = old.next;
        // Nodes are relinked by key into the new array, so chain order within a bucket is
        // reversed.
        int index = (e.key & 0x7FFFFFFF) % newCapacity;
        e.next = newTable[index];
        newTable[index] = e;
      }
  }
  /** Removes the key (and its corresponding value) from this hashtable. */
  synchronized Object remove(int key) {
    ListNode tab[] = table;
    int index = (key & 0x7FFFFFFF) % tab.length;
    for (ListNode e = tab[index], prev = null; e != null; prev = e, e = e.next) {
      if (e.key == key) { //Just use integer comparision instead of key comparision
        if (prev != null) {
          prev.next = e.next;
        }
        else {
          tab[index] = e.next;
        }
        count--;
        return e.value;
      }
    }
    return null;
  }
  /** Returns the number of keys in this hashtable. */
  int size() {
    return count;
  }
}
