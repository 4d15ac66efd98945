/*
 * Holds one static Stack of Long timestamps shared across the program.
 */
package app.history;

import java.util.Stack;

public class History {

    public static Stack<Long> timestamps=new Stack();

}
