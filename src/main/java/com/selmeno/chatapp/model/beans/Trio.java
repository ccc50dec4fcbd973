/*
 * Three values of any types, read and written through the public fields.
 */
package com.selmeno.chatapp.model.beans;

public class Trio<A, B, C> {
    public A first;
    public B second;
    public C third;

    public Trio() {
    }

    public Trio(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
