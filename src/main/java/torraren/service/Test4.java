/*
 * An empty class with no members, so it has no behavior.
 */
package torraren.service;

public class Test4 {
}
