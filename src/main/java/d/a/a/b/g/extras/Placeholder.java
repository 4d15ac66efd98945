/*
 * An empty serializable class with no fields or behaviour of its own.
 */
package d.a.a.b.g.extras;

import java.io.Serializable;

public class Placeholder implements Serializable {
}
