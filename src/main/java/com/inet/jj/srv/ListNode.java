package com.inet.jj.srv;

class ListNode {
    int count;
    Object value;
    ListNode next;

    /**
     * Copies the whole chain recursively but shares the value objects; recursion depth equals the
     * list length.
     */
    protected Object clone() {
        ListNode od = new ListNode();
        od.count = count;
        od.value = value;
        od.next = next != null ? (ListNode)next.clone() : null;
        return od;
    }
}
