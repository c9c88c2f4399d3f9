/*
 * Holds an owner fixed at construction and a mutable value.
 */
package app.parcel;

import F0.d_2;

public final class ResultHolder {
    public q0.b_2 value;
    public final d_2 owner;

    public ResultHolder(d_2 owner) {
        this.owner = owner;
    }
}
