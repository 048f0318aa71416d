/*
 * Declares an empty public class with no members.
 */
package test2.milk.com.myapplication;

public class display_list1 {
}
