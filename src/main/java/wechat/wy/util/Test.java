/*
 * Declares an empty public class with no fields or methods.
 */
package wechat.wy.util;

public class Test {
}
