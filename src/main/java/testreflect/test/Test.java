/*
 * Loads testreflect.test.ClassA by name, creates it through its no-argument constructor, calls its
 * declared sayName(String) method reflectively and prints the string it returns.
 */
package testreflect.test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Test {
	public static void main(String[] args) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException, IllegalArgumentException, InvocationTargetException {
		Class<?> reflectClass = Class.forName("testreflect.test.ClassA");
		Object obj = reflectClass.newInstance();
		Method m = obj.getClass().getDeclaredMethod("sayName",String.class);
		String result = (String) m.invoke(obj, "小白");
		System.out.println(result);
	}
}
