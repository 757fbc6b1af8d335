/*
 * Holds no fields or methods; the class body is empty.
 */
package welneria.util;

public class DMLUtil {

}
