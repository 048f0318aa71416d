package test2.milk.com.myapplication;

/**
 * Holds no fields or methods.
 */
public class t_order_list {
}
