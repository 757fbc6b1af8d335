/*
 * Declares a public class with no fields, methods or declared constructors.
 */
package veltadex.service;

public class MainService {

		
		

}
