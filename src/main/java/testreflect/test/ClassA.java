/*
 * Returns a fixed greeting prefix joined with the given name.
 */
package testreflect.test;

/**
 * 反射示例中被加载的类
 */
public class ClassA {

	public String sayName(String name) {
		return "我的名字是" + name;
	}
}
