/*
 * Linked node with an int key and an object value.
 */
package com.inet.jj.srv;

class ListNode {
    int key;
    Object value;
    ListNode next;

    protected Object clone() {
        ListNode od = new ListNode();
        od.key = key;
        od.value = value;
        // Clones the rest of the chain recursively; values stay shared.
        od.next = next != null ? (ListNode)next.clone() : null;
        return od;
    }
}
