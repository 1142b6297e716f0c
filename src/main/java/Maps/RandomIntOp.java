/*
 * Ignores its input and scales nextFloat by bound; bound defaults to 0, giving 0.
 */
package Maps;

import java.util.Random;

class RandomIntOp implements IntUnaryOp {

	int bound = 0;
	Random random = new Random();

	public final int apply(final int value) {
		return (int) (random.nextFloat() * bound);
	}

}
