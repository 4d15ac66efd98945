/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package matrix.error;

public class MatrixException extends RuntimeException
{
    public MatrixException()
    {
    }

    public MatrixException( String s )
    {
        super(s);
    }
}
