/*
 * A mutable, serializable pair of values whose equality and hash both depend on the two fields,
 * with nulls allowed in either.
 */
package app.common;

import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * A generic pair of objects
 */
public class Pair2<F, S>
	implements Serializable {

	public F first;
	public S second;

	public Pair2(F first, S second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Pair2)) return false;
		final Pair2<?, ?> that = (Pair2<?, ?>) obj;
		return Objects.equal(that.first, this.first) &&
			Objects.equal(that.second, this.second);
	}

	@Override
	public int hashCode() {
		// The hash is 31 * hash(first) + hash(second), with null counting as 0.
		int hash = 0;
		hash = CommonUtils.combineHash(hash, first);
		hash = CommonUtils.combineHash(hash, second);
		return hash;
	}
}
