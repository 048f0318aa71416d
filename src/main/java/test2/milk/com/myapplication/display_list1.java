package test2.milk.com.myapplication;

/**
 * Has no members.
 */
public class display_list1 {
}
