/*
 * Single-method contract that maps an input string to a result string and may throw any Exception.
 */
package telmelio.interservice;

public interface SpecInterface {
	public String execData(String jsonstr) throws Exception;
}
